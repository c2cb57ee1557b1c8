package com.braroza.quickpicsaver.videodownloaderassistant;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The app's start: lists the recorded posts, starts the clipboard service and asks the API server
 * for its version. The row actions of PostAdapter land here.
 */
public class MainActivity extends Activity {

    static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    public static QuickVersion quickVersion;

    private static QuicksaveApi api;

    @BindView(R.id.post_list)
    RecyclerView postList;

    final ArrayList<QuickPhoto> photos = new ArrayList<>();

    /**
     * The one API client; its endpoint is the api_endpoint string.
     */
    static synchronized QuicksaveApi getApi(Context context) {
        if (api == null) {
            api = new RestAdapter.Builder().setEndpoint(context.getString(R.string.api_endpoint))
                    .build().create(QuicksaveApi.class);
        }
        return api;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        postList.setLayoutManager(new LinearLayoutManager(this));
        postList.setAdapter(new PostAdapter(this, photos));
        startService(new Intent(this, QuicksaveClipboardService.class));
        getApi(this).getVersion(new Callback<QuickVersion>() {
            @Override
            public void success(QuickVersion version, Response response) {
                quickVersion = version;
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts saved from the clipboard while the screen was away show when it comes back.
        photos.clear();
        photos.addAll(ClipboardSaver.load(this));
        postList.getAdapter().notifyDataSetChanged();
    }

    public boolean checkPermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    public void doDownload(QuickPhoto photo, PostAdapter.ViewHolder holder) {
        new QuickVideoSaver(this, MediaUtils.mediaFileName(photo), MediaUtils.mediaUrl(photo), false).execute();
    }

    /**
     * Opens the author's profile in the site's app, or in the browser when that app is missing.
     */
    public void openInInstagramApp(QuickPhoto photo) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + photo.getAuthorName()));
        intent.setPackage(INSTAGRAM_PACKAGE);
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            intent.setPackage(null);
        }
        startActivity(intent);
    }

    /**
     * Plays a saved file, or streams a remote URL.
     */
    public void playVideo(String path) {
        Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4"));
    }

    /**
     * Saves url as title into the download folder, tells the user whether it did, and with
     * playWhenDone plays the saved file.
     */
    static class QuickVideoSaver extends AsyncTask<Void, Void, Boolean> {
        final MainActivity activity;
        final String title;
        final String url;
        final boolean playWhenDone;

        QuickVideoSaver(MainActivity activity, String title, String url, boolean playWhenDone) {
            this.activity = activity;
            this.title = title;
            this.url = url;
            this.playWhenDone = playWhenDone;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return MediaUtils.saveMedia(activity, title, url);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            Toast.makeText(activity, saved ? R.string.txt_saved : R.string.txt_save_failed, Toast.LENGTH_SHORT).show();
            if (saved && playWhenDone) {
                activity.playVideo(MediaUtils.getDownloadDir(activity) + title);
            }
        }
    }
}
