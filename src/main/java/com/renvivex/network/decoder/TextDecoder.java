/*
 * Decodes a response body as text and describes a result by its toString.
 */
package com.renvivex.network.decoder;

import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

/**
 * The body as a String, in the charset of its Content-Type (UTF-8 when none is given).
 */
public class TextDecoder implements Decoder {
    @Override
    public Object decode(ResponseBody body) throws IOException {
        // Reads the whole body into memory and closes it, so the body can be read only once.
        return body.string();
    }

    @Override
    public String desc(Object result) {
        return result.toString();
    }
}
