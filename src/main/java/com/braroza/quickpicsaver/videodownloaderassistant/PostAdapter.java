/*
 * Binds a list of QuickPhoto posts to RecyclerView rows, each showing the post image, the author's
 * round avatar and name in both a main and a repost header, and a play icon for non-photo posts.
 * onCreateViewHolder inflates main_listview_item into a ButterKnife-bound ViewHolder, and
 * onBindViewHolder fills it and attaches new click listeners for the post at that position. Every
 * action goes to the MainActivity given to the constructor: opening the author, a
 * permission-checked download, and video playback or a download-first prompt.
 */
package com.braroza.quickpicsaver.videodownloaderassistant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {

    /**
     * Held by reference, so the caller and the adapter share one list; onBindViewHolder and
     * getItemCount read it on every call.
     */
    ArrayList<QuickPhoto> photos;
    /**
     * Typed as MainActivity because the listeners call its permission, download, playback and
     * open-author methods.
     */
    MainActivity mContext;
    public static ViewHolder holder;

    public PostAdapter(MainActivity context, ArrayList<QuickPhoto> photos) {
        this.mContext = context;
        this.photos = photos;
    }

    @Override
    public PostAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row root's layout params are resolved.
        View view = inflater.inflate(R.layout.main_listview_item, viewGroup, false);
        return new ViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(PostAdapter.ViewHolder viewHolder, int position) {
        final QuickPhoto post = this.photos.get(position);

        MediaUtils.loadPhoto(mContext, viewHolder.photo, post.getUrl());
        // An exception while setting up the avatar request is ignored, so the rest of the row
        // still binds. An empty URL goes as null, so the placeholder replaces a recycled row's avatar.
        String profilePhoto = TextUtils.isEmpty(post.getProfilePhoto()) ? null : post.getProfilePhoto();
        try {
            Picasso.with(mContext)
                    .load(profilePhoto)
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.user_image_background)
                    .error(R.drawable.user_image_background)
                    .into(viewHolder.userPhoto);
        } catch (Exception e) {}
        // Same request for the repost header, in its own try so a failure on one avatar does not
        // stop the other.
        try {
            Picasso.with(mContext)
                    .load(profilePhoto)
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.user_image_background)
                    .error(R.drawable.user_image_background)
                    .into(viewHolder.repostUserPhoto);
        } catch (Exception e) {}
        viewHolder.username.setText(post.getAuthorName().trim());
        viewHolder.repostUsername.setText(post.getAuthorName().trim());
        // Listeners are created on every bind because holders are recycled across positions; one
        // made once would keep acting on the first post it was given.
        viewHolder.downloadBtn.setOnClickListener(new DownloadClickListener(post, viewHolder));
        viewHolder.userPhoto.setOnClickListener(new UserPhotoClickListener(post));
        // Tapping the name fires the avatar's current listener through performClick, so both open
        // the same author.
        viewHolder.username.setOnClickListener(new UserNameClickListener(viewHolder));

        // Only PHOTO_TYPE_VALUE hides the icon; any other type, null included, shows it. Both
        // branches set visibility because a recycled row keeps its last state.
        if (Constants.PHOTO_TYPE_VALUE.equals(post.getType())) {
            viewHolder.playIcon.setVisibility(View.GONE);
        } else {
            viewHolder.playIcon.setVisibility(View.VISIBLE);
        }
        viewHolder.playIcon.setOnClickListener(new PlayIconClickListener(post));
    }

    @Override
    public int getItemCount() {
        return this.photos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.insta_photo)
        public ImageView photo;

        @BindView(R.id.download_btn)
        ImageView downloadBtn;

        @BindView(R.id.share_btn)
        ImageView shareBtn;

        @BindView(R.id.repost_btn)
        ImageView repostBtn;

        @BindView(R.id.video_play_icon)
        ImageView playIcon;

        @BindView(R.id.user_photo)
        ImageView userPhoto;

        @BindView(R.id.user_name)
        TextView username;

        @BindView(R.id.repost_user_photo)
        ImageView repostUserPhoto;

        @BindView(R.id.repost_user_name)
        TextView repostUsername;

        @BindView(R.id.repost_user_layout)
        public LinearLayout repostLayout;

        final PostAdapter adapter;

        public ViewHolder(PostAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            ButterKnife.bind(this, view);
        }

    }

    class UserPhotoClickListener implements View.OnClickListener {
        final QuickPhoto photo;

        UserPhotoClickListener(QuickPhoto photo) {
            this.photo = photo;
        }

        @Override
        public void onClick(View v) {
            PostAdapter.this.mContext.openInInstagramApp(photo);
        }
    }

    /**
     * Holds the holder rather than the post, so the tap goes to whatever listener the avatar has
     * at that moment.
     */
    class UserNameClickListener implements View.OnClickListener {
        final ViewHolder viewHolder;

        UserNameClickListener(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            viewHolder.userPhoto.performClick();
        }
    }

    class DownloadClickListener implements View.OnClickListener {
        final QuickPhoto photo;

        final ViewHolder viewHolder;

        DownloadClickListener(QuickPhoto photo, ViewHolder viewHolder) {
            this.photo = photo;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // Nothing happens when checkPermission returns false; otherwise the post and its
            // holder go to doDownload.
            if (PostAdapter.this.mContext.checkPermission()) {
                PostAdapter.this.mContext.doDownload(photo, viewHolder);
            }
        }
    }

    /**
     * For a non-photo post, plays a saved copy if one exists, otherwise asks whether to download
     * first (OK) or stream the remote URL (Cancel).
     */
    class PlayIconClickListener implements View.OnClickListener {
        final QuickPhoto photo;

        PlayIconClickListener(QuickPhoto photo) {
            this.photo = photo;
        }

        @Override
        public void onClick(View v) {
            if (!Constants.PHOTO_TYPE_VALUE.equals(photo.getType())) {
                // The id is appended straight to the download dir, so a dir of /x/Q/ and id ABC
                // give /x/Q/ABC.mp4, the same name ConfirmDownloadListener saves under.
                String filePath = MediaUtils.getDownloadDir(PostAdapter.this.mContext) + photo.getPhotoId() + ".mp4";
                if (new File(filePath).exists()) {
                    PostAdapter.this.mContext.playVideo(filePath);
                } else {
                    new AlertDialog.Builder(PostAdapter.this.mContext).setIcon(R.drawable.ic_launcher).setMessage(R.string.download_before_notice)
                            .setPositiveButton(R.string.txt_ok, new ConfirmDownloadListener(this))
                            .setNegativeButton(R.string.txt_cancel, new StreamVideoListener(this)).show();
                }

                // Runs on every non-photo tap, right after playVideo is called or the dialog is
                // shown, without waiting for the user's choice.
                AdManager.getInstance(PostAdapter.this.mContext).showAd();
            }
        }

        /**
         * Starts MainActivity.QuickVideoSaver for photoId.mp4 from the post's video URL, only if
         * checkPermission passes; photo is the enclosing listener's post.
         */
        class ConfirmDownloadListener
                implements DialogInterface.OnClickListener {
            final PlayIconClickListener parent;

            ConfirmDownloadListener(PlayIconClickListener parent) {
                this.parent = parent;
            }

            public void onClick(DialogInterface dialogInterface, int which) {
                if (PostAdapter.this.mContext.checkPermission()) {
                    new MainActivity.QuickVideoSaver(PostAdapter.this.mContext, photo
                            .getPhotoId() + ".mp4", photo
                            .getVideoUrl(), true).execute();
                }
            }
        }

        /**
         * Passes the remote video URL to the same playVideo that receives a local path above.
         */
        class StreamVideoListener
                implements DialogInterface.OnClickListener {
            final PlayIconClickListener parent;

            StreamVideoListener(PlayIconClickListener parent) {
                this.parent = parent;
            }

            public void onClick(DialogInterface dialogInterface, int which) {
                PostAdapter.this.mContext.playVideo(photo
                        .getVideoUrl());
            }
        }
    }

}
