package com.zallelio.bageafooddeliverypartner;

import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend stand-in (stubs/server) at the app's base address with a test's own records,
 * signs the partner in, and runs the main looper while the app waits for the backend's answers.
 */
public abstract class BackendTestCase {

    protected BackendServer backend;

    protected void startBackend(String data) throws IOException, JSONException {
        backend = BackendServer.start(URI.create(ConstantsUrl.BASE_URL).getPort(), new JSONObject(data));
        PrefManager prefManager = new PrefManager(RuntimeEnvironment.getApplication());
        prefManager.setUserToken("partner-token");
        prefManager.setBearerToken("partner-token");
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Runs the main looper, where Volley hands its answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the backend's answer");
            }
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
    }
}
