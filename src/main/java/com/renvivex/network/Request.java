package com.renvivex.network;

import com.renvivex.network.decoder.Decoder;
import com.renvivex.network.decoder.TextDecoder;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.RequestBody;

import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Holds an OkHttp request builder plus the async response handler and the decoder. The decoder
 * defaults to TextDecoder.
 */
public class Request {
    /**
     * default cache control: max age of 5 seconds
     */
    public static CacheControl DefaultCacheControl = new CacheControl.Builder().maxAge(5, TimeUnit.SECONDS).build();

    /**
     * request builder
     */
    protected com.squareup.okhttp.Request.Builder builder = null;
    /**
     * the async request response handler
     */
    protected ResponseHandler responseHandler = null;
    /**
     * the raw request
     */
    protected com.squareup.okhttp.Request rawRequest = null;
    /**
     * decoder
     */
    protected Decoder decoder = new TextDecoder();

    /**
     * create a new request
     *
     * @param request Request
     */
    public Request(Request request) {
        builder = new com.squareup.okhttp.Request.Builder();

        // Builds the source request once so its settings can be copied into a fresh builder. Later
        // changes to this copy leave the original's builder alone.
        com.squareup.okhttp.Request rawRequest = request.builder.build();
        builder.url(rawRequest.url());
        // The RequestBody instance is shared with the original, not copied.
        builder.method(rawRequest.method(), rawRequest.body());
        builder.tag(rawRequest.tag());
        builder.headers(rawRequest.headers());
        // Must come after headers(), which replaces every header, including Cache-Control.
        builder.cacheControl(rawRequest.cacheControl());

        // The handler and decoder are shared by reference.
        responseHandler = request.responseHandler;
        decoder = request.decoder;
    }

    /**
     * create a new request, default to GET method, always from the network
     *
     * @param url url
     */
    public Request(String url) {
        builder = new com.squareup.okhttp.Request.Builder();
        builder.url(url);
        // New requests bypass the cache. Call cacheControl() to allow cached answers.
        builder.cacheControl(CacheControl.FORCE_NETWORK);
    }


    /**
     * set url
     *
     * @param url url
     * @return Request
     */
    public Request setUrl(String url) {
        builder.url(url);
        return this;
    }

    /**
     * set url
     *
     * @param url url
     * @return Request
     */
    public Request setUrl(URL url) {
        builder.url(url);
        return this;
    }

    /**
     * set header
     *
     * @param name  name
     * @param value value
     * @return Request
     */
    public Request header(String name, String value) {
        // Replaces all existing values for this name, whereas addHeader keeps them.
        builder.header(name, value);
        return this;
    }

    /**
     * add header
     *
     * @param name  name
     * @param value value
     * @return Request
     */
    public Request addHeader(String name, String value) {
        builder.addHeader(name, value);
        return this;
    }

    /**
     * remove header
     *
     * @param name name
     * @return Request
     */
    public Request removeHeader(String name) {
        builder.removeHeader(name);
        return this;
    }

    /**
     * set headers
     *
     * @param headers Headers
     * @return Request
     */
    public Request headers(Headers headers) {
        // Replaces every header, which also drops the Cache-Control set by the constructor or
        // cacheControl().
        builder.headers(headers);
        return this;
    }

    /**
     * Sets the cache control directive for this request. This overrides the
     * cache's default conditional get behavior.
     *
     * @param cacheControl CacheControl
     * @return Request
     */
    public Request cacheControl(CacheControl cacheControl) {
        // Stored as the Cache-Control header, so a later header() or headers() call can override
        // it.
        builder.cacheControl(cacheControl);
        return this;
    }

    /**
     * set request method to GET
     *
     * @return Request
     */
    public Request get() {
        builder.get();
        return this;
    }

    /**
     * set request method to HEAD
     *
     * @return Request
     */
    public Request head() {
        builder.head();
        return this;
    }

    /**
     * set request method to POST
     *
     * @param requestBody RequestBody
     * @return Request
     */
    public Request post(RequestBody requestBody) {
        builder.post(requestBody);
        return this;
    }

    /**
     * set request method to DELETE
     *
     * @return Request
     */
    public Request delete() {
        builder.delete();
        return this;
    }

    /**
     * set request method to DELETE
     *
     * @param requestBody RequestBody
     * @return Request
     */
    public Request delete(RequestBody requestBody) {
        builder.delete(requestBody);
        return this;
    }

    /**
     * set request method to PUT
     *
     * @param requestBody RequestBody
     * @return Request
     */
    public Request put(RequestBody requestBody) {
        builder.put(requestBody);
        return this;
    }

    /**
     * set request method to PATCH
     *
     * @param requestBody RequestBody
     * @return Request
     */
    public Request patch(RequestBody requestBody) {
        builder.patch(requestBody);
        return this;
    }

    /**
     * set tag
     *
     * @param tag tag
     * @return Request
     */
    public Request setTag(Object tag) {
        builder.tag(tag);
        return this;
    }

    /**
     * set response handler
     *
     * @param handler ResponseHandler
     * @return Request
     */
    public Request setResponseHandler(ResponseHandler handler) {
        this.responseHandler = handler;
        return this;
    }

    /**
     * get response handler
     */
    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    /**
     * get decoder
     *
     * @return decoder
     */
    public Decoder getDecoder() {
        return decoder;
    }

    /**
     * set decoder
     *
     * @param decoder decoder
     * @return Request
     */
    public Request setDecoder(Decoder decoder) {
        this.decoder = decoder;
        return this;
    }

    /**
     * build the request
     *
     * @return Request
     */
    public com.squareup.okhttp.Request build() {
        // Each call snapshots the builder as it is now. HttpClient calls this on every send.
        rawRequest = builder.build();
        return rawRequest;
    }

    /**
     * get Raw Request
     *
     * @return com.squareup.okhttp.Request
     */
    public com.squareup.okhttp.Request getRawRequest() {
        // Null until build() has been called, and otherwise the most recently built request.
        return rawRequest;
    }

    @Override
    protected Request clone() throws CloneNotSupportedException {
        // Copies through the copy constructor; Object.clone is not used.
        return new Request(this);
    }
}
