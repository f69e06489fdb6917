/*
 * Sends one HTTP GET or POST through BetterHttp and reports its progress to an Android Handler.
 * create stores the request settings and calls sendRequest, which posts the start message, builds
 * the request and queues it on ConnectionManager's normal pool. The worker then posts either the
 * decoded response text or the exception. Gzip bodies are unpacked, and upload and download sizes
 * go to QAskTrafficStatsUtils. The returned NetworkFuture lets the caller cancel the queued or
 * running task, and call() is a synchronous variant that runs on the caller's thread.
 */
package com.telvovex.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.github.droidfu.http.BetterHttp;
import com.github.droidfu.http.BetterHttpRequest;
import com.github.droidfu.http.BetterHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

// Handler messages: 0 = started, 1 = failed (obj is the exception), 2 = done (obj is the response text)
public class HttpConnection {

    /**
     * These fields are overwritten by every create call, but each request object is built before
     * its task is queued, so a later call does not change a request already sent; the handler is
     * shared by all of them.
     */
    private String url;
    private HttpEntity entity;
    private Handler handler;
    private int method;// 0=GET,1=POST
    private boolean cached = false;

    /**
     * new Handler() binds to the calling thread's Looper, so this constructor must run on a thread
     * that has one, and the result messages arrive on that thread.
     */
    public HttpConnection() {
        this(new Handler());
    }

    public HttpConnection(Handler handler) {
        this.handler = handler;
    }

    /**
     * Stores the settings and sends at once, so sendRequest always sees the values passed here.
     */
    public NetworkFuture create(int method, final String url,
                                HttpEntity reqParams,
                                boolean cached) {

        this.method = method;
        this.url = url;
        this.entity = reqParams;
        this.cached = cached;
        return sendRequest();
    }

    public NetworkFuture get(String url) {
        return create(DataRequestor.GET, url, null, false);
    }

    public NetworkFuture get(String url, boolean cached) {
        return create(DataRequestor.GET, url, null, cached);
    }

    /**
     * StringEntity(String) encodes the text in its default charset, ISO-8859-1, not UTF-8.
     */
    public NetworkFuture post(String url, String reqParams) throws
            UnsupportedEncodingException {
        return create(DataRequestor.POST, url, new StringEntity(
                reqParams), false);
    }

    public NetworkFuture post(String url, HttpEntity reqParams) {
        return create(DataRequestor.POST, url, reqParams, false);
    }

    /**
     * Returns the body as text and records its size as downloaded traffic for the current network
     * type.
     */
    private String responseDecoding(BetterHttpResponse response) throws IOException {

        byte[] responseData;
        String contentEncoding = response.getHeader("Content-Encoding");
        // contains() also matches values such as "x-gzip".
        if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.contains("gzip")) {

            GZIPInputStream gZipInputStream = new GZIPInputStream(
                    response
                            .getResponseBody());

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Copies the unzipped stream in 1024-byte chunks until read returns -1 at end of
            // stream.
            byte[] buff = new byte[1024];
            int rc = 0;
            try {
                while ((rc = gZipInputStream.read(buff, 0, 1024)) > 0) {
                    out.write(buff, 0, rc);
                }
            } finally {
                // Closing the GZIPInputStream also closes the response body stream it wraps, even
                // when reading fails.
                gZipInputStream.close();
            }
            responseData = out.toByteArray();
        } else {
            responseData = response.getResponseBodyAsBytes();

        }
        // Counts the length after unzipping, so a gzip response is recorded at its uncompressed
        // size.
        QAskTrafficStatsUtils.getInstance().addDownloadBytesByCurrentNetWorkType(responseData.length);

        // Always decodes as UTF-8, whatever charset the response declares.
        return new String(responseData, "utf-8");
    }

    private NetworkFuture sendRequest() {
        // Sent on the calling thread before the task is queued, so the handler gets the start
        // message before success or error.
        handler.sendMessage(Message.obtain(handler, DataRequestor.DID_START));
        NetworkFuture networkFuture = null;
        if (method == DataRequestor.GET) {
            final BetterHttpRequest getRequest = BetterHttp.get(url, cached);
            getRequest.retries(5);
            // Without a priority flag, ConnectionManager puts the task on its three-thread normal
            // pool.
            Future<?> future = ConnectionManager.getInstance().push(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                BetterHttpResponse response =
                                        getRequest.send();
                                // responseDecoding runs here on the worker thread, so an unzip or
                                // decode failure also ends in the catch and becomes an error
                                // message.
                                handler.sendMessage(Message.obtain(
                                        handler,
                                        DataRequestor.DID_SUCCEED,
                                        responseDecoding(response)));
                            } catch (Exception e) {
                                handler.sendMessage(Message
                                        .obtain(handler,
                                                DataRequestor.DID_ERROR,
                                                e));
                            }
                        }
                    });

            // Keeps the underlying HttpUriRequest next to the task's Future.
            networkFuture = new NetworkFuture(future, getRequest
                    .unwrap());

        } else {
            // Upload size is counted when the request is queued, using the entity's declared
            // length, so it is recorded even if the send later fails.
            QAskTrafficStatsUtils.getInstance().addUploadBytesSizeByCurrentNetWorkType(entity.getContentLength());
            final BetterHttpRequest postRequest =
                    BetterHttp.post(url, entity);
            postRequest.retries(5);
            Future<?> future = ConnectionManager.getInstance().push(
                    new Runnable() {
                        @Override
                        public void run() {

                            try {
                                BetterHttpResponse response =
                                        postRequest.send();

                                handler.sendMessage(Message.obtain(
                                        handler,
                                        DataRequestor.DID_SUCCEED,
                                        responseDecoding(response)));
                            } catch (Exception e) {
                                handler.sendMessage(Message
                                        .obtain(handler,
                                                DataRequestor.DID_ERROR,
                                                e));
                            }
                        }
                    });
            networkFuture = new NetworkFuture(future, postRequest
                    .unwrap());
        }
        return networkFuture;
    }

    /**
     * Handle returned to the caller for stopping a queued or running request.
     */
    public static class NetworkFuture {
        Future<?> future;
        HttpUriRequest request;

        public NetworkFuture(Future<?> future, HttpUriRequest request) {
            this.future = future;
            this.request = request;
        }

        /**
         * cancel(true) removes a queued task or interrupts a running one; the guard makes the call
         * do nothing once the task has finished or been cancelled.
         */
        public void cancel() {
            if (future != null && !future.isDone() && !future.isCancelled()) {
                future.cancel(true);
            }
        }

        /**
         * Behaves exactly like cancel().
         */
        public void removeFromQueue() {
            if (future != null && !future.isDone() && !future.isCancelled()) {
                future.cancel(true);
            }
        }
    }

    /**
     * Blocking variant: it sends on the current thread, with no retries for GET and five for POST.
     * The body comes from getResponseBodyAsString, so there is no gzip handling and no traffic
     * counting. It returns false after posting the error.
     */
    public Boolean call() throws Exception {
        handler.sendMessage(Message.obtain(handler, DataRequestor.DID_START));

        BetterHttpResponse response = null;
        BetterHttpRequest request = null;
        try {
            switch (method) {
                case DataRequestor.GET:
                    request = BetterHttp.get(url, cached);
                    request.retries(0);
                    response = request.send();
                    break;
                case DataRequestor.POST:
                    Log.d("Test", "send");
                    request = BetterHttp.post(url, entity);
                    request.retries(5);
                    Log.d("Test", "before sending...........");
                    response = request.send();
                    break;
            }
            handler.sendMessage(Message.obtain(handler,
                    DataRequestor.DID_SUCCEED,
                    response.getResponseBodyAsString()));
        } catch (Exception e) {
            handler.sendMessage(Message.obtain(handler,
                    DataRequestor.DID_ERROR, e));
            return false;
        }
        return true;
    }
}
