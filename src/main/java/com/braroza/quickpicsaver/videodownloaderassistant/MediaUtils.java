package com.braroza.quickpicsaver.videodownloaderassistant;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class MediaUtils {

    // The download-folder setting: a plain path ending in "/", or a content:// document tree.
    public static final String DOWNLOAD_DIR_KEY = "download_dir";

    public static void loadPhoto(Context context, ImageView view, String url) {
        Picasso.with(context).load(url).into(view);
    }

    public static String getDownloadDir(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(DOWNLOAD_DIR_KEY,
                Environment.getExternalStorageDirectory() + Constants.VIDEO_DIR_PATH);
    }

    /**
     * The post id: what follows "/p/" up to the next "/", "?" or "#"; null when the link has none.
     */
    public static String extractPhotoId(String link) {
        int start = link.indexOf("/p/");
        return start < 0 ? null : link.substring(start + 3).split("[/?#]")[0];
    }

    /**
     * The file a post's media is saved as: <photoId>.jpg for a photo, <photoId>.mp4 for any other type.
     */
    public static String mediaFileName(QuickPhoto photo) {
        return photo.getPhotoId() + (Constants.PHOTO_TYPE_VALUE.equals(photo.getType()) ? ".jpg" : ".mp4");
    }

    /**
     * What is saved of a post: its photo, or its video for any other type.
     */
    public static String mediaUrl(QuickPhoto photo) {
        return Constants.PHOTO_TYPE_VALUE.equals(photo.getType()) ? photo.getUrl() : photo.getVideoUrl();
    }

    /**
     * Saves url as title into the download folder, into the document tree when the setting holds one.
     */
    public static boolean saveMedia(Context context, String title, String url) {
        if (getDownloadDir(context).startsWith("content://")) {
            return QuicksaveDownloader.getInstaVideo(url, title, context);
        }
        return QuicksaveDownloader.downloadVideoFromUrl(url, title, context);
    }
}
