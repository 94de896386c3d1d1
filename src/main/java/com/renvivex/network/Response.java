package com.renvivex.network;

import com.renvivex.log.L;
import com.renvivex.network.decoder.Decoder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.List;

/**
 * Wraps an OkHttp response. The body is read and decoded once, in the constructor.
 */
public class Response {
    /**
     * logging tag
     */
    private static final String TAG = Response.class.getName();
    /**
     * the request of this response
     */
    private Request request = null;
    /**
     * the raw response
     */
    private com.squareup.okhttp.Response rawResponse = null;
    /**
     * the response if this is for network
     */
    private Response networkResponse = null;
    /**
     * the response if this is for cache
     */
    private Response cacheResponse = null;
    /**
     * the decoded result, or the body string if the request failed; null on exception
     */
    private Object result = null;

    /**
     * create a new response
     *
     * @param response response
     */
    public Response(com.squareup.okhttp.Response response, Request request) {
        // Reading the body here consumes it, so the raw response's body cannot be read again
        // through getRawResponse().
        this.rawResponse = response;
        this.request = request;

        // decode the result
        result = getResponseResult(response, request.getDecoder());

        // The nested responses reuse the same request and decoder. Their result is null whenever
        // their raw body is null.
        if (response.networkResponse() != null) {
            networkResponse = new Response(response.networkResponse(), request);
            // The network response is its own network response, so its isCache is false.
            networkResponse.networkResponse = networkResponse;
        }

        if (response.cacheResponse() != null) {
            cacheResponse = new Response(response.cacheResponse(), request);
        }
    }

    /**
     * get the request for this response
     *
     * @return Request
     */
    public Request getRequest() {
        return request;
    }


    /**
     * Returns the HTTP status code.
     *
     * @return int
     */
    public int getCode() {
        return rawResponse.code();
    }

    /**
     * Returns true if the code is in [200..300), which means the request was successful.
     *
     * @return true if successful
     */
    public boolean isSuccessful() {
        return rawResponse.isSuccessful();
    }

    /**
     * Returns the HTTP status message.
     *
     * @return the status message
     */
    public String getMessage() {
        return rawResponse.message();
    }

    /**
     * Returns all values of the header with the specified field name.
     *
     * @param name field name
     * @return the values
     */
    public List<String> getHeaders(String name) {
        return rawResponse.headers(name);
    }


    /**
     * Returns the header value with the specified field name.
     *
     * @param name field name
     * @return null if there is no such field.
     */
    public String getHeader(String name) {
        return getHeader(name, null);
    }

    /**
     * Returns the header value with the specified field name.
     *
     * @param name         field name
     * @param defaultValue defaultValue
     * @return defaultValue if there is no such field
     */
    public String getHeader(String name, String defaultValue) {
        return rawResponse.header(name, defaultValue);
    }

    /**
     * Returns the headers of this response.
     *
     * @return Headers
     */
    public Headers getHeaders() {
        return rawResponse.headers();
    }

    /**
     * Returns the result of this response
     *
     * @return the decoded result, the body string for a failed request, <b>null</b> when exception happened
     */
    public Object getResult() {
        return result;
    }

    /**
     * Returns the network response of this response, it also has a result.
     *
     * @return may be null
     */
    public Response getNetworkResponse() {
        return networkResponse;
    }

    /**
     * Returns the cache response of this response, it also has a result.
     *
     * @return may be null
     */
    public Response getCacheResponse() {
        return cacheResponse;
    }

    /**
     * Returns true if the request was redirected.
     */
    public boolean isRedirect() {
        return rawResponse.isRedirect();
    }

    /**
     * Returns true if is for cache
     *
     * @return true or false
     */
    public boolean isCache() {
        // A conditional request answered from the cache after checking with the server still
        // reports false, because a network response exists.
        return networkResponse == null;
    }

    @Override
    public String toString() {
        return rawResponse.toString();
    }

    /**
     * Returns the origin response.
     *
     * @return com.squareup.okhttp.Response
     */
    public com.squareup.okhttp.Response getRawResponse() {
        return rawResponse;
    }

    public String desc() {
        if (result != null) {
            // Uses the decoder's own description when one is set, otherwise toString(). An empty
            // string means there is no result.
            if (request != null && request.getDecoder() != null) {
                return request.getDecoder().desc(result);
            }

            return result.toString();
        }

        return "";
    }

    /**
     * decode the body with the decoder on success, otherwise read it as a string
     *
     * @param response the http client response
     * @param decoder  Decoder
     * @return the result, null if there is no body or on exception
     */
    private Object getResponseResult(com.squareup.okhttp.Response response, Decoder decoder) {
        Object result = null;
        if (response != null) {
            ResponseBody body = response.body();
            if (body != null) {
                // Only 2xx bodies go through the decoder; other statuses yield the body as a
                // String. The type of getResult therefore depends on the status code.
                if (response.isSuccessful()) {
                    try {
                        // Needs a non-null decoder on the request.
                        result = decoder.decode(body);
                    } catch (IOException e) {
                        // On a read or decode error the result stays null.
                        L.w(TAG, "", e);
                    }
                } else {
                    try {
                        //if response failed, return string
                        result = body.string();
                    } catch (IOException e) {
                        L.w(TAG, "", e);
                    }
                }
            }
        }

        return result;
    }
}
