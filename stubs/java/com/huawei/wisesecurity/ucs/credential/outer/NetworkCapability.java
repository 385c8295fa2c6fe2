/*
 * Stand-in for Huawei's UCS credential SDK class NetworkCapability (the SDK is not served): the
 * caller's own network layer, which the credential handlers send their request through.
 */
package com.huawei.wisesecurity.ucs.credential.outer;

import java.io.IOException;

public interface NetworkCapability {

    /**
     * Posts a request body (JSON text) to the credential server's apply endpoint, whose address the
     * implementation knows.
     *
     * @return the body of a 2xx answer
     * @throws IOException when the server cannot be reached or answers with any other status (the
     *                     message should carry the status and the server's message)
     */
    String post(String body) throws IOException;
}
