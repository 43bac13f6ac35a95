/*
 * Gives every test its own BackendServer and sends each request through the app's own HttpConnect,
 * so the real request building and reply parsing are exercised. post, upload and sgis each build a
 * connection, hand it a fresh Reply and block in Reply.await until a callback fires on the HTTP
 * thread. URLs are built from AppData.HOST or AppData.SGIS_API_URL at call time, which is after
 * startServer has run pointAppData.
 */
package com.garvilix.santamaria.server;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvilix.santamaria.data.AppData;
import com.garvilix.santamaria.linkage.HttpCallback;
import com.garvilix.santamaria.linkage.HttpConnect;
import com.garvilix.santamaria.linkage.XmlMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A fresh BackendServer for each test, reached through the app's HttpConnect, whose callbacks
 * arrive on OkHttp's thread.
 */
public abstract class BackendTestBase {
    protected BackendServer server;
    protected final XmlMessage xmlMessage = new XmlMessage();

    @Before
    public void startServer() throws IOException {
        // A new server per test keeps one test's writes from reaching the next.
        server = BackendServer.start(0);
        server.pointAppData();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Blocks the test thread until the reply arrives or 10 seconds pass. It returns the raw reply
     * body for a recv method to parse.
     */
    protected String post(String request, StringWriter body) throws InterruptedException {
        HttpConnect connect = connect(AppData.HOST + request);
        connect.setParams(body);
        Reply reply = new Reply();
        connect.connectXmlPost(reply);
        return reply.await();
    }

    protected String upload(String userSeq, String licenseType, String filePath, String mimeType, String fileName) throws InterruptedException {
        Reply reply = new Reply();
        // Sends the file at filePath along with the user, licence type, MIME type and file name.
        // The file must exist when this is called.
        connect(AppData.HOST + XmlMessage.UploadLicenseImage).connectPost(reply, userSeq, licenseType, filePath, mimeType, fileName);
        return reply.await();
    }

    /**
     * Waits the same way as post, but for a GET whose body must be JSON. A non-JSON body makes the
     * JSONObject constructor throw.
     */
    protected JSONObject sgis(String pathAndQuery) throws Exception {
        Reply reply = new Reply();
        connect(AppData.SGIS_API_URL + pathAndQuery).connectGet(reply);
        return new JSONObject(reply.await());
    }

    private static HttpConnect connect(String url) {
        HttpConnect connect = new HttpConnect();
        connect.setConnectUrl(url);
        return connect;
    }

    /**
     * Bridges HttpConnect's callbacks to a blocking wait. A latch of one opens on either outcome,
     * and the volatile fields carry the body or the error from the HTTP thread to the waiting test
     * thread.
     */
    private static class Reply implements HttpCallback {
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile String body;
        private volatile String error;

        @Override
        public void onResponse(String response) {
            body = response;
            latch.countDown();
        }

        @Override
        public void onFailure(String error) {
            this.error = error;
            latch.countDown();
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            error = errorMsg;
            latch.countDown();
        }

        String await() throws InterruptedException {
            // If no callback arrives within 10 seconds, the test fails with "no reply".
            assertTrue("no reply", latch.await(10, TimeUnit.SECONDS));
            // Any failure callback fails the test, with its message as the assertion text. On
            // success the error is null and the body is returned.
            assertNull(error, error);
            return body;
        }
    }
}
