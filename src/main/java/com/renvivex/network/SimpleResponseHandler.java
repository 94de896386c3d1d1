package com.renvivex.network;

import com.renvivex.log.L;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Routes 2xx responses to onSuccess, and other statuses or an unreadable body to onFailure.
 * Transport errors are dispatched by exception type. Every hook except onSuccess and onFailure does nothing by default.
 */
@SuppressWarnings("unused")
public abstract class SimpleResponseHandler<T> implements ResponseHandler {
    /**
     * the logging tag
     */
    private final static String TAG = SimpleResponseHandler.class.getName();

    @Override
    public void onResponse(Response response) {
        // T must match the type the request's decoder returns; the cast is not checked. A null
        // result means the body could not be read or decoded, which is reported as a failure.
        if (response.isSuccessful() && response.getResult() != null) {
            //noinspection unchecked
            onSuccess((T) response.getResult());
        } else {
            // For a non-2xx status, the result is the body read as a String; an unread body gives
            // an empty desc.
            onFailure(response.getCode(), response.getResult() == null ? "" : response.getResult().toString());
        }
    }

    @Override
    public void onException(Request request, Exception exception) {
        // Every exception is logged at error level before it is dispatched, even when a subclass
        // handles it.
        L.e(TAG, "", exception);

        // These three exception types are unrelated, so the order of the checks does not change
        // which hook runs.
        if (exception instanceof SocketTimeoutException) {
            onTimeout(request, (SocketTimeoutException) exception);
        } else if (exception instanceof UnknownHostException) {
            onUnknownHost(request, (UnknownHostException) exception);
        } else if (exception instanceof ConnectException) {
            onConnectException(request, (ConnectException) exception);
        } else {
            onOtherException(request, exception);
        }
    }

    /**
     * callback method, failed
     *
     * @param statusCode http response code
     * @param desc       the response body as a string
     */
    public abstract void onFailure(int statusCode, String desc);

    /**
     * callback method, success
     *
     * @param result the result
     */
    public abstract void onSuccess(T result);

    /**
     * callback method, java.net.SocketTimeoutException
     *
     * @param request   http request
     * @param exception exception
     */
    public void onTimeout(Request request, SocketTimeoutException exception) {
    }

    /**
     * callback method, java.net.UnknownHostException
     *
     * @param request   http request
     * @param exception exception
     */
    public void onUnknownHost(Request request, UnknownHostException exception) {
    }

    /**
     * callback method, java.net.ConnectException
     *
     * @param request   http request
     * @param exception exception
     */
    public void onConnectException(Request request, ConnectException exception) {
    }

    /**
     * callback method, OtherException
     *
     * @param request   http request
     * @param exception exception
     */
    public void onOtherException(Request request, Exception exception) {
    }
}
