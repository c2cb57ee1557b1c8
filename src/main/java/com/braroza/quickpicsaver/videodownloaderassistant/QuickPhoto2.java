package com.braroza.quickpicsaver.videodownloaderassistant;

/**
 * The API server's answer to /savebyid: the same fields as QuickPhoto.
 */
public class QuickPhoto2 extends QuickPhoto {
}
