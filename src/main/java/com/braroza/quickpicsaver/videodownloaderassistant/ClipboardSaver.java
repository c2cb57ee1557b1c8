package com.braroza.quickpicsaver.videodownloaderassistant;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Saves the post behind a copied link: its media into the download folder, and the post into the
 * list that MainActivity shows. Called off the main thread.
 */
public class ClipboardSaver {

    private static final String POSTS = "posts";

    public static void save(final Context context, String text) {
        for (String link : text.split("\\s+")) {
            if (link.toLowerCase().contains(Constants.INSTAGRAM_URL_PART)) {
                QuickPhoto photo = QuicksaveDownloader.getInstaPhoto(link);
                if (photo != null) {
                    store(context, photo);
                } else {
                    // The page could not be read: the API server reads the post by its id instead.
                    MainActivity.getApi(context).fetchMediaInfo(MediaUtils.extractPhotoId(link), new Callback<QuickPhoto2>() {
                        @Override
                        public void success(final QuickPhoto2 answer, Response response) {
                            // Callbacks come on the main thread; the media is saved off it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    store(context, answer);
                                }
                            }).start();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
                return;
            }
        }
    }

    static void store(Context context, QuickPhoto photo) {
        if (photo.getPosts() == null || photo.getPosts().isEmpty()) {
            saveMedia(context, photo);
        } else {
            for (QuickPhoto child : photo.getPosts()) {
                child.setAuthorName(photo.getAuthorName());
                child.setProfilePhoto(photo.getProfilePhoto());
                saveMedia(context, child);
            }
        }
        record(context, photo);
    }

    private static void saveMedia(Context context, QuickPhoto photo) {
        MediaUtils.saveMedia(context, MediaUtils.mediaFileName(photo), MediaUtils.mediaUrl(photo));
    }

    /**
     * The recorded posts, newest first.
     */
    static synchronized ArrayList<QuickPhoto> load(Context context) {
        String json = prefs(context).getString(POSTS, "[]");
        return new Gson().fromJson(json, new TypeToken<ArrayList<QuickPhoto>>() {}.getType());
    }

    static synchronized void record(Context context, QuickPhoto photo) {
        ArrayList<QuickPhoto> posts = load(context);
        posts.add(0, photo);
        prefs(context).edit().putString(POSTS, new Gson().toJson(posts)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(POSTS, Context.MODE_PRIVATE);
    }
}
