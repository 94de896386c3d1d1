package com.renvivex.network.decoder;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

/**
 * Turns a successful response body into the result a Response holds.
 */
public interface Decoder {
    /**
     * Reads the whole body; called once, on the thread that received the response.
     */
    Object decode(ResponseBody body) throws IOException;

    /**
     * A text form of a result this decoder returned, for logging.
     */
    String desc(Object result);
}
