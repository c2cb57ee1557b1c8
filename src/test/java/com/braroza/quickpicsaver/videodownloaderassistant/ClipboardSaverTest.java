/*
 * Robolectric tests of the clipboard path: with the clipboard service created, each test copies
 * text, polls the recorded post list, and checks which media files reached the download folder
 * from the local server on port 18080.
 */
package com.braroza.quickpicsaver.videodownloaderassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardSaverTest extends StubTest {

    Context app;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(QuicksaveClipboardService.class);
    }

    void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    File saved(String name) {
        return new File(MediaUtils.getDownloadDir(app) + name);
    }

    @Test
    public void copiedLinksSavePhotoAndEachCarouselChild() throws Exception {
        // The link sits among words, and the whitespace split still finds it.
        copy("Look at this " + POST + "photo1/");
        waitFor(() -> ClipboardSaver.load(app).size() == 1);
        assertTrue(saved("photo1.jpg").length() > 0);

        // A capitalised host checks that matching ignores case.
        copy(POST.replace("instagram", "Instagram") + "carousel1/");
        waitFor(() -> ClipboardSaver.load(app).size() == 2);
        QuickPhoto carousel = ClipboardSaver.load(app).get(0);
        // Index 1 is a carousel child, which carries the parent's author.
        assertEquals("carol", carousel.getPosts().get(1).getAuthorName());
        assertTrue(saved("c1.jpg").length() > 0);
        assertTrue(saved("c2.mp4").length() > 0);
    }

    @Test
    public void serviceStoppedAndCreatedAgainSavesACopyOnce() throws Exception {
        // A second service instance is created and destroyed first; the copy must still be
        // recorded once, and the extra 500 ms lets any duplicate land.
        Robolectric.buildService(QuicksaveClipboardService.class).create().destroy();
        copy(POST + "photo1/");
        waitFor(() -> ClipboardSaver.load(app).size() == 1);
        Thread.sleep(500);
        assertEquals(1, ClipboardSaver.load(app).size());
    }

    @Test
    public void unreadablePageIsSavedFromServerAnswer() throws Exception {
        // The page read fails on port 1, so the post comes from the API server by its id.
        copy("http://localhost:1/instagram.com/p/video1/");
        waitFor(() -> ClipboardSaver.load(app).size() == 1);
        assertEquals("bob", ClipboardSaver.load(app).get(0).getAuthorName());
        assertTrue(saved("video1.mp4").length() > 0);
    }

    @Test
    public void otherTextAndUnknownPostsSaveNothing() throws Exception {
        copy(MEDIA + "photo1.jpg");
        // Both the page read and the by-id request fail for this id, so nothing may be recorded.
        copy("http://localhost:1/instagram.com/p/private/");
        Thread.sleep(1000);
        // Delivers any pending Retrofit callback before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ClipboardSaver.load(app).isEmpty());
        assertFalse(new File(MediaUtils.getDownloadDir(app)).exists());
    }
}
