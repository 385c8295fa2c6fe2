package com.oblazo.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the calls file named by -Dcalls (one JS call a line) against the server
 * stand-in and prints every callback and event as one line of JSON.
 * mvn -q test -Dtest=ExampleHost -Dcalls=example/calls.jsonl
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Host host = Host.start();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.jsonl")))) {
                if (line.trim().isEmpty()) continue;
                for (String printed : host.call(line)) {
                    System.out.println(printed);
                }
            }
        } finally {
            host.close();
        }
    }
}
