/*
 * Gson-mapped data for one post, built from read pages, from API answers and from the saved post
 * list; MediaUtils picks its file name and URL from photoId and type.
 */
package com.braroza.quickpicsaver.videodownloaderassistant;

import java.util.ArrayList;

/**
 * One post: its photo, its video when it is one, its author and, for a carousel, its children.
 */
public class QuickPhoto {

    private String photoId;
    private String url;
    private String videoUrl;
    /**
     * Starts as photo, so Gson leaves it photo when the JSON has no type field; MediaUtils treats
     * any other value as a video and saves videoUrl.
     */
    private String type = Constants.PHOTO_TYPE_VALUE;
    private String authorName;
    private String profilePhoto;
    private String caption;
    /**
     * Carousel children, null or empty for a single post; ClipboardSaver.store copies the author
     * and avatar onto each child before saving it.
     */
    private ArrayList<QuickPhoto> posts;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = profilePhoto;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public ArrayList<QuickPhoto> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<QuickPhoto> posts) {
        this.posts = posts;
    }
}
