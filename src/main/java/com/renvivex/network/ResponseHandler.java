package com.renvivex.network;

/**
 * For async sends, both methods run on the thread HttpClient's handler is bound to.
 */
public interface ResponseHandler {

    /**
     * callback method, success
     *
     * @param response client response
     */
    void onResponse(Response response);


    /**
     * callback method, failed
     *
     * @param request   http request
     * @param exception exception
     */
    void onException(Request request, Exception exception);
}
