package com.braroza.quickpicsaver.videodownloaderassistant;

public class Constants {

    public static final String PHOTO_TYPE_VALUE = "photo";
    public static final String VIDEO_TYPE_VALUE = "video";
    // Lower case: the copied text is lowercased before it is matched.
    public static final String INSTAGRAM_URL_PART = "instagram.com";
    // Joined to the external storage path; begins and ends with a slash.
    public static final String VIDEO_DIR_PATH = "/QuickSave/";
}
