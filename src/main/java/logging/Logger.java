package logging;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Logging of the credential library through android.util.Log.
 */
public class Logger {

    /**
     * Writes an error line. With arguments, the message is a java.text.MessageFormat pattern
     * ("{0}" is the first argument); without, it is written as it is, so braces or quotes in an
     * exception's message need no escaping.
     */
    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, args == null || args.length == 0 ? fmt : MessageFormat.format(fmt, args));
    }
}
