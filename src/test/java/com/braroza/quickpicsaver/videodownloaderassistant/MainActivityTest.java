/*
 * Robolectric tests of the main screen against the local server: start records two posts and
 * builds the activity, then the tests tap rows and check the started service and activities, the
 * permission request, the toasts and the files saved.
 */
package com.braroza.quickpicsaver.videodownloaderassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StubTest {

    ActivityController<MainActivity> controller;

    /** Records the video post, then the photo post, and starts the app: the photo row comes first. */
    MainActivity start() throws Exception {
        // record puts each post first, so recording video1 then photo1 makes photo1 row 0 and
        // video1 row 1.
        ClipboardSaver.record(RuntimeEnvironment.getApplication(), QuicksaveDownloader.getInstaPhoto(POST + "video1/"));
        ClipboardSaver.record(RuntimeEnvironment.getApplication(), QuicksaveDownloader.getInstaPhoto(POST + "photo1/"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Row holders exist only after the adapter has been filled and laid out.
        waitFor(() -> row(activity, 1) != null);
        return activity;
    }

    /**
     * Null while the row at that position is not laid out.
     */
    PostAdapter.ViewHolder row(MainActivity activity, int position) {
        return (PostAdapter.ViewHolder) activity.postList.findViewHolderForAdapterPosition(position);
    }

    Intent waitForStartedActivity(MainActivity activity) throws Exception {
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda keep the Intent it polled.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    void grantStorage() {
        // Grants storage to the application, so checkPermission returns true from then on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startListsRecordedPostsStartsServiceAndAsksVersion() throws Exception {
        // quickVersion is static, so a value from an earlier test must be cleared first.
        MainActivity.quickVersion = null;
        MainActivity activity = start();
        assertEquals(2, activity.postList.getAdapter().getItemCount());
        // onCreate starts QuicksaveClipboardService, and the shadow records that start.
        assertEquals(QuicksaveClipboardService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        waitFor(() -> MainActivity.quickVersion != null);
        assertFalse(MainActivity.quickVersion.isDefaultProfilePicCrawler());

        // A post saved while the screen was away shows when it comes back.
        ClipboardSaver.record(activity, QuicksaveDownloader.getInstaPhoto(POST + "carousel1/"));
        // Pausing and resuming reruns onResume, which reloads the list from ClipboardSaver.
        controller.pause().resume();
        assertEquals(3, activity.postList.getAdapter().getItemCount());
    }

    @Test
    public void rowsShowNamesAndPlayIconForVideosOnly() throws Exception {
        MainActivity activity = start();
        PostAdapter.ViewHolder photoRow = row(activity, 0);
        PostAdapter.ViewHolder videoRow = row(activity, 1);
        assertEquals(View.GONE, photoRow.playIcon.getVisibility());
        assertEquals(View.VISIBLE, videoRow.playIcon.getVisibility());
        assertEquals("alice", photoRow.username.getText().toString());
        assertEquals("alice", photoRow.repostUsername.getText().toString());
        assertEquals("bob", videoRow.username.getText().toString());
    }

    @Test
    public void downloadSavesOnlyWithPermission() throws Exception {
        MainActivity activity = start();
        // photo1.jpg is the name MediaUtils.mediaFileName gives the photo post.
        File saved = new File(MediaUtils.getDownloadDir(activity) + "photo1.jpg");
        // Without the permission the tap only requests it, so no file appears.
        row(activity, 0).downloadBtn.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(saved.exists());

        grantStorage();
        // Once granted, the same tap saves the file in the background, so the test polls its
        // length.
        row(activity, 0).downloadBtn.performClick();
        waitFor(() -> saved.length() > 0);
    }

    @Test
    public void downloadGoesToTheDocumentTreeThatTheSettingHolds() throws Exception {
        MainActivity activity = start();
        grantStorage();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(MediaUtils.DOWNLOAD_DIR_KEY, "content://com.android.externalstorage.documents/tree/primary%3AQuickSave").commit();
        row(activity, 0).downloadBtn.performClick();
        // No documents provider runs here, so the tree refuses the file; the plain folder gets none.
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.txt_save_failed)));
        // Nothing may fall back to the default folder.
        assertFalse(new File(Environment.getExternalStorageDirectory() + Constants.VIDEO_DIR_PATH + "photo1.jpg").exists());
    }

    @Test
    public void avatarOrNameTapOpensProfileInAppElseBrowser() throws Exception {
        MainActivity activity = start();
        // No resolve info is registered yet, so the package is cleared and the browser is
        // targeted.
        row(activity, 0).username.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.instagram.com/alice", browser.getDataString());
        assertNull(browser.getPackage());

        Intent app = new Intent(browser).setPackage(MainActivity.INSTAGRAM_PACKAGE);
        // Registering the app's resolve info lets resolveActivity find it, so the Intent keeps the
        // package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(app, new ResolveInfo());
        row(activity, 0).userPhoto.performClick();
        assertEquals(MainActivity.INSTAGRAM_PACKAGE, shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void playTapStreamsOrSavesThenPlays() throws Exception {
        MainActivity activity = start();
        grantStorage();
        Uri saved = Uri.fromFile(new File(MediaUtils.getDownloadDir(activity) + "video1.mp4"));

        row(activity, 1).playIcon.performClick();
        // The negative button streams the remote video URL without saving it.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MEDIA + "video1.mp4", waitForStartedActivity(activity).getDataString());

        row(activity, 1).playIcon.performClick();
        // The positive button saves video1.mp4 first, then plays the local file.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(saved, waitForStartedActivity(activity).getData());

        // Once saved, the tap plays the file without asking.
        ShadowAlertDialog.reset();
        // With the dialog record reset, this tap on a saved video must open no dialog and start
        // the player at once.
        row(activity, 1).playIcon.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No polling here: the play starts within the click.
        assertEquals(saved, shadowOf(activity).getNextStartedActivity().getData());
    }

    void clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails at once if no dialog is showing.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
    }
}
