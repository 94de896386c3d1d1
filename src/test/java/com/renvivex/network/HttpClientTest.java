/*
 * Drives HttpClient against a real HTTP server that each test starts on a free local port. The
 * tests check asynchronous delivery on the main looper, status and UTF-8 body handling, the
 * response cache, and how SimpleResponseHandler sorts answers into success and failure. Each
 * server is stopped in finally, so a failed assertion does not leave it listening.
 */
package com.renvivex.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {

    @Test
    public void postReachesServerAndTextResultArrivesOnMainThread() throws Exception {
        // Echoes the posted body; a query string turns the answer into a 500.
        HttpServer server = serve(exchange -> {
            // The reply is the posted body prefixed with "收到:", encoded as UTF-8. Its length is
            // counted in bytes because Content-Length needs bytes, not characters.
            byte[] reply = ("收到:" + new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            // The second argument fixes Content-Length at the reply's byte count. Any query
            // string, such as "?fail", turns the status into 500.
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery() == null ? 200 : 500, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        // The port is whatever the OS bound for port 0 in serve().
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/order";
        try {
            final List<Response> responses = new ArrayList<>();
            final List<Looper> loopers = new ArrayList<>();
            Request request = new Request(url)
                    .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), "订单"))
                    .setResponseHandler(new ResponseHandler() {
                        @Override
                        public void onResponse(Response response) {
                            // Records which looper ran the callback, so the test can prove
                            // delivery on the main thread.
                            loopers.add(Looper.myLooper());
                            responses.add(response);
                        }

                        @Override
                        public void onException(Request request, Exception exception) {
                            // Any exception reported for this request fails the test.
                            throw new AssertionError(exception);
                        }
                    });
            HttpClient client = new HttpClient();
            // send returns at once; the answer reaches the handler later through the main looper.
            client.send(request);
            // Polls for at most about 5 seconds (500 rounds × 10 ms). Each round idles the main
            // looper so callbacks queued there run, and the loop stops as soon as one response
            // arrives.
            for (int i = 0; i < 500 && responses.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(1, responses.size());
            assertSame(Looper.getMainLooper(), loopers.get(0));
            assertEquals(200, responses.get(0).getCode());
            // The Chinese text survives both directions, request and reply, so both are encoded
            // and decoded as UTF-8.
            assertEquals("收到:订单", responses.get(0).getResult());

            // sendSync blocks and returns the Response on this thread, so no looper idling is
            // needed.
            Response failed = client.sendSync(new Request(url + "?fail"));
            assertFalse(failed.isSuccessful());
            // A 500 is not successful, yet its body is still read. The request carries no body, so
            // the echo is only the prefix.
            assertEquals("收到:", failed.getResult());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cacheServesAnswersAndKeepsItsLimitWhenCleared() throws Exception {
        HttpServer server = serve(exchange -> {
            // max-age=600 lets the answer be stored and served as fresh for ten minutes, which the
            // later cache-only request needs.
            exchange.getResponseHeaders().set("Cache-Control", "max-age=600");
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(UTF_8));
            exchange.close();
        });
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/banner";
        try {
            // Built with a context and "http". The cache assertions below depend on this client
            // having a response cache.
            HttpClient client = new HttpClient(RuntimeEnvironment.getApplication(), "http");
            Response first = client.sendSync(new Request(url));
            assertFalse(first.isCache());
            // Neither the response nor its network part claims to be cached, so the first answer
            // came over the network.
            assertFalse(first.getNetworkResponse().isCache());
            Response cached = client.sendForCache(new Request(url));
            assertTrue(cached.isCache());
            assertEquals("ok", cached.getResult());

            client.clearCache();
            // After clearing, a request that may be answered only from cache gets 504, OkHttp's
            // code when nothing stored can satisfy it.
            assertEquals(504, client.sendForCache(new Request(url)).getCode());
            // 20 × 1024 × 1024 = 20971520 bytes; clearing must keep the configured size limit.
            assertEquals(20 * 1024 * 1024, client.getCacheMaxSize());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreadableBodyIsReportedAsFailure() throws Exception {
        // Promises 100 bytes, sends 2 and closes; "/fail" answers 500.
        HttpServer server = serve(exchange -> {
            // Content-Length promises 100 bytes, but only 2 are written before close, so the
            // client sees the body end early.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, 100);
            exchange.getResponseBody().write("ok".getBytes(UTF_8));
            exchange.close();
        });
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            final List<String> calls = new ArrayList<>();
            SimpleResponseHandler<String> handler = new SimpleResponseHandler<String>() {
                @Override
                public void onFailure(int statusCode, String desc) {
                    calls.add(statusCode + desc);
                }

                @Override
                public void onSuccess(String result) {
                    calls.add(result);
                }
            };
            HttpClient client = new HttpClient();
            // onResponse is called directly on this thread with the synchronous result, so no
            // looper is involved.
            handler.onResponse(client.sendSync(new Request(url + "/ok")));
            handler.onResponse(client.sendSync(new Request(url + "/fail")));
            // Both entries are bare status codes, with desc adding nothing. The truncated 200 body
            // therefore goes to onFailure, not onSuccess, just as the 500 does.
            assertEquals(Arrays.asList("200", "500"), calls);
        } finally {
            server.stop(0);
        }
    }

    /** A local HTTP server, started, answering every path with handler. */
    private static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 lets the OS choose a free port. A backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }
}
