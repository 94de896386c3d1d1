package com.renvivex.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.renvivex.log.L;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one OkHttpClient. MyHandler is built with the no-argument Handler constructor when this
 * class is loaded, so the loading thread must have a Looper. Async results are then delivered on
 * that thread.
 */
@SuppressWarnings("unused")
public class HttpClient {
    /**
     * timeout in milliseconds when opening a connection
     */
    private static final int CONNECTTIMEOUT = 5000;
    /**
     * timeout in milliseconds when reading data
     */
    private static final int READTIMEOUT = 10000;
    /**
     * timeout in milliseconds when writing data
     */
    private static final int WRITETIMEOUT = 10000;

    /**
     * logging tag
     */
    private static final String TAG = HttpClient.class.getName();
    /**
     * delivers async results
     */
    private static final MyHandler handler = new MyHandler();
    /**
     * http client
     */
    private OkHttpClient client = null;
    /**
     * debug mode
     */
    private boolean debug = false;


    /**
     * create a new http client
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public HttpClient() {
        client = new OkHttpClient();
        client.setConnectTimeout(CONNECTTIMEOUT, TimeUnit.MILLISECONDS);
        client.setReadTimeout(READTIMEOUT, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(WRITETIMEOUT, TimeUnit.MILLISECONDS);
        // Passing null as the store gives CookieManager its default in-memory store.
        // ACCEPT_ORIGINAL_SERVER rejects cookies whose domain does not match the host that sent
        // them.
        client.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
    }


    /**
     * use for the clone()
     *
     * @param client HttpClient
     */
    private HttpClient(HttpClient client) {
        // Copies the OkHttp client configuration and the debug flag.
        this.client = client.client.clone();
        this.debug = client.debug;
    }

    /**
     * create a new http client
     *
     * @param context context
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressWarnings("Convert2streamapi")
    public HttpClient(Context context, String cacheDir) {
        // Runs the default setup first, so timeouts and cookies are set before the cache is added.
        this();

        File cacheDirFile = context.getCacheDir();
        // The cache sits in a subdirectory of the app cache dir. For example, cacheDir "http"
        // gives "<app cache dir>/http".
        File file = new File(cacheDirFile.getPath() + "/" + cacheDir);
        if (!file.exists()) {
            boolean success = file.mkdirs();
            // A failed mkdirs is only logged; the Cache below is still created for this path and
            // set.
            if (!success) {
                L.w(TAG, "cache create failed, no cache used");
            }
        }

        //20M cache
        Cache cache = new Cache(file, 20 * 1024 * 1024);
        // The limit is 20 * 1024 * 1024 = 20,971,520 bytes.
        client.setCache(cache);
    }

    /**
     * send a request to the server
     *
     * @param request the http request
     */
    public void send(Request request) {
        com.squareup.okhttp.Request rawRequest = request.build();
        printRequest(rawRequest);

        Call call = client.newCall(rawRequest);
        // The callback runs on an OkHttp worker thread and posts its outcome to the shared
        // handler.
        call.enqueue(new MyCallback(request));
    }


    /**
     * send a request synchronously to the server
     *
     * @param request the http request
     * @return the http response
     * @throws IOException in/out exception
     */
    public Response sendSync(Request request) throws IOException {
        com.squareup.okhttp.Request rawRequest = request.build();
        printRequest(rawRequest);

        Call call = client.newCall(rawRequest);
        // Blocks the calling thread. The Response constructor below also reads and decodes the
        // body on this same thread.
        com.squareup.okhttp.Response rawResponse = call.execute();

        Response response = new Response(rawResponse, request);
        printResponse(response);

        return response;
    }

    /**
     * send a copy of the request that may only be answered from the cache
     *
     * @param request the http request
     * @return the http response, null on exception
     */
    public Response sendForCache(Request request) {
        // Works on a copy so the caller's request keeps its own cache control. With FORCE_CACHE,
        // OkHttp answers a request that is not in the cache with a 504 response, not an exception.
        // Null is returned only on IOException.
        Request cloned = new Request(request).cacheControl(CacheControl.FORCE_CACHE);

        Response response = null;
        try {
            response = sendSync(cloned);
        } catch (IOException e) {
            L.w(TAG, "", e);
        }

        return response;
    }


    /**
     * cancel the requests with the given tag
     *
     * @param tag the tag
     */
    public void cancel(Object tag) {
        // Cancels queued and running calls whose tag was set through Request.setTag.
        client.cancel(tag);
    }

    /**
     * clear cache, then set a new empty cache in the same directory.<br />
     */
    public void clearCache() {
        Cache cache = client.getCache();
        // Nothing happens when no cache was set, as with the no-argument constructor.
        if (cache != null) {
            File directory = cache.getDirectory();
            try {
                // If the delete fails it is only logged, and a new cache is still installed on the
                // same directory.
                cache.delete();
            } catch (IOException e) {
                L.w(TAG, "", e);
            }

            // The new cache keeps the old one's limit, 20 MB when set in the constructor.
            Cache newCache = new Cache(directory, cache.getMaxSize());
            client.setCache(newCache);
        }
    }

    /**
     * get current cache size.
     *
     * @return the size in bytes
     */
    public long getCacheSize() {
        long size = 0;

        Cache cache = client.getCache();
        if (cache != null) {
            try {
                // A read error is logged and 0 is returned, the same value as having no cache.
                size = cache.getSize();
            } catch (IOException e) {
                L.e(TAG, "", e);
            }
        }

        return size;
    }

    /**
     * get max cache size
     *
     * @return size in bytes
     */
    public long getCacheMaxSize() {
        long maxSize = 0;

        Cache cache = client.getCache();
        if (cache != null) {
            maxSize = cache.getMaxSize();
        }

        return maxSize;
    }

    /**
     * Sets the default connect timeout for new connections. A value of 0 means no timeout.
     *
     * @param timeout int
     * @param unit    TimeUnit
     */
    public final void setConnectTimeout(long timeout, TimeUnit unit) {
        client.setConnectTimeout(timeout, unit);
    }

    /**
     * Default connect timeout (in milliseconds).
     */
    final public int getConnectTimeout() {
        return client.getConnectTimeout();
    }

    /**
     * Sets the default read timeout for new connections. A value of 0 means no timeout.
     *
     * @param timeout int
     * @param unit    TimeUnit
     */
    public final void setReadTimeout(long timeout, TimeUnit unit) {
        client.setReadTimeout(timeout, unit);
    }

    /**
     * Default read timeout (in milliseconds).
     */
    public final int getReadTimeout() {
        return client.getReadTimeout();
    }

    /**
     * Sets the default write timeout for new connections. A value of 0 means no timeout.
     *
     * @param timeout int
     * @param unit    TimeUnit
     */
    public final void setWriteTimeout(long timeout, TimeUnit unit) {
        client.setWriteTimeout(timeout, unit);
    }

    /**
     * Default write timeout (in milliseconds).
     */
    public final int getWriteTimeout() {
        return client.getWriteTimeout();
    }


    /**
     * Configure this client to follow redirects. If unset, redirects will be followed.
     *
     * @param followRedirects set whether follow redirects
     */
    public void setFollowRedirects(boolean followRedirects) {
        client.setFollowRedirects(followRedirects);
    }

    /**
     * Returns true if this client follows redirects.
     *
     * @return true if this client follows redirects.
     */
    public boolean getFollowRedirects() {
        return client.getFollowRedirects();
    }

    /**
     * set CookieHandler
     *
     * @param cookieHandler cookieHandler
     * @return HttpClient
     */
    public HttpClient setCookieHandler(CookieHandler cookieHandler) {
        client.setCookieHandler(cookieHandler);
        return this;
    }

    /**
     * Returns the cookie handler used to read outgoing cookies and write incoming cookies.
     *
     * @return CookieHandler
     */
    public CookieHandler getCookieHandler() {
        return client.getCookieHandler();
    }


    /**
     * get debug status
     *
     * @return true/false
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * set debug status
     *
     * @param debug true/false
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public HttpClient clone() {
        return new HttpClient(this);
    }

    /**
     * get headers in String Format
     *
     * @param headers Headers
     * @return String
     */
    private String getHeaderString(Headers headers) {
        StringBuilder sb = new StringBuilder();
        int size = headers.size();
        for (int i = 0; i < size; i++) {
            sb.append(headers.name(i)).append(": ").append(headers.value(i)).append("\t");
        }

        return sb.toString();
    }

    /**
     * print Request
     *
     * @param request request
     */
    private void printRequest(com.squareup.okhttp.Request request) {
        if (debug) {
            L.ws(TAG);
            L.w(TAG, String.format("request: (%s) %s", request.method(), request.urlString()));
            L.w(TAG, "header: " + getHeaderString(request.headers()));

            if (request.body() != null) {
                // The body is written into a recording sink just for logging. Writes other than
                // ByteString and byte ranges show up only as bracketed method names.
                DebugBufferedSink sink = new DebugBufferedSink();
                try {
                    request.body().writeTo(sink);
                    L.w(TAG, "body: " + sink.getContent());
                } catch (IOException e) {
                    // A failure while writing the body for logging is logged and does not stop the
                    // request.
                    L.i(TAG, "", e);
                }
            }
        }
    }

    /**
     * print Response
     *
     * @param response response
     */
    private void printResponse(Response response) {
        if (debug) {
            com.squareup.okhttp.Response rawResponse = response.getRawResponse();

            L.ws(TAG);
            L.w(TAG, String.format("response: %d (%s) %s", rawResponse.code(), rawResponse.request().method(), rawResponse.request().url()));
            L.w(TAG, String.format("header: %s", getHeaderString(rawResponse.headers())));

            // The result is null when there was no body or it could not be read, and then no
            // result line is written.
            if (response.getResult() != null) {
                L.w(TAG, String.format("result: %s", response.desc()));
            }
        }
    }

    /**
     * callback handler for async request
     */
    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // what == 1 carries a Response. Any other value carries an Object[] holding {Request,
            // Exception}, so the senders must keep that layout.
            switch (msg.what) {
                default:
                    Object[] objs = (Object[]) msg.obj;
                    Request failureRequest = (Request) objs[0];
                    Exception exception = (Exception) objs[1];

                    // With no handler set on the request, the outcome is dropped.
                    if (failureRequest.getResponseHandler() != null) {
                        failureRequest.getResponseHandler().onException(failureRequest, exception);
                    }
                    break;

                case 1:
                    Response response = (Response) msg.obj;
                    Request successRequest = response.getRequest();

                    // OkHttp reports every HTTP status as a response, so this branch also receives
                    // non-2xx codes.
                    if (successRequest.getResponseHandler() != null) {
                        successRequest.getResponseHandler().onResponse(response);
                    }
                    break;
            }
        }
    }

    /**
     * async request callback
     */
    private class MyCallback implements com.squareup.okhttp.Callback {
        /**
         * request
         */
        private Request request = null;

        /**
         * create a new callback
         *
         * @param request request
         */
        public MyCallback(Request request) {
            this.request = request;
        }

        @Override
        public void onFailure(com.squareup.okhttp.Request rawRequest, IOException exception) {
            // Runs on the OkHttp worker thread.
            if (debug) {
                L.ws(TAG);
                L.w(TAG, String.format("response: error (%s) %s", rawRequest.method(), rawRequest.urlString()));
            }

            Object[] objs = new Object[2];
            objs[0] = request;
            objs[1] = exception;
            // The array order must match what MyHandler reads: index 0 is the Request, index 1 is
            // the Exception.
            handler.obtainMessage(0, objs).sendToTarget();
        }

        @Override
        public void onResponse(com.squareup.okhttp.Response rawResponse) throws IOException {
            // The body is read and decoded here on the worker thread, so the handler thread only
            // runs the callback.
            Response response = new Response(rawResponse, request);
            printResponse(response);

            handler.obtainMessage(1, response).sendToTarget();
        }
    }
}
