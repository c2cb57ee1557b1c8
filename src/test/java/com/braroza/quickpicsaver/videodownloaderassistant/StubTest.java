package com.braroza.quickpicsaver.videodownloaderassistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;

import stubs.QuickStub;

/**
 * Runs the stand-in server of stubs/ on the port that the api_endpoint string and its pages name.
 */
public abstract class StubTest {

    static final String POST = "http://127.0.0.1:18080/instagram.com/p/";
    static final String MEDIA = "http://127.0.0.1:18080/media/";

    @BeforeClass
    public static void startStub() throws IOException {
        try {
            QuickStub.start(18080, Path.of("stubs/data"));
        } catch (BindException alreadyRunning) {
        }
    }

    /** Runs the main looper (Retrofit callbacks, AsyncTask results, Picasso) until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
