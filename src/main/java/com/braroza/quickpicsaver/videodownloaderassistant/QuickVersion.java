package com.braroza.quickpicsaver.videodownloaderassistant;

/**
 * The API server's answer to /instasave/check_version.
 */
public class QuickVersion {

    private boolean defaultProfilePicCrawler;

    public boolean isDefaultProfilePicCrawler() {
        return defaultProfilePicCrawler;
    }
}
