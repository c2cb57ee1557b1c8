/*
 * Robolectric tests of QuicksaveDownloader.getInstaPhoto reading post pages served by the local
 * server: the fields of a photo, a video and a carousel page, and null for pages it can't use.
 */
package com.braroza.quickpicsaver.videodownloaderassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuicksaveDownloaderTest extends StubTest {

    @Test
    public void readsPhotoVideoAndCarouselPages() {
        QuickPhoto photo = QuicksaveDownloader.getInstaPhoto(POST + "photo1/");
        assertEquals("photo1", photo.getPhotoId());
        assertEquals(Constants.PHOTO_TYPE_VALUE, photo.getType());
        assertEquals(MEDIA + "photo1.jpg", photo.getUrl());
        assertEquals("alice", photo.getAuthorName());
        assertEquals(MEDIA + "alice.png", photo.getProfilePhoto());
        assertEquals("Sun & sea", photo.getCaption());

        // A query string after the id must not end up in the photo id.
        QuickPhoto video = QuicksaveDownloader.getInstaPhoto(POST + "video1/?utm_source=copy");
        assertEquals("video1", video.getPhotoId());
        assertEquals(Constants.VIDEO_TYPE_VALUE, video.getType());
        assertEquals(MEDIA + "video1.mp4", video.getVideoUrl());
        assertEquals("Waves", video.getCaption());

        QuickPhoto carousel = QuicksaveDownloader.getInstaPhoto(POST + "carousel1/");
        // Each carousel child carries its own id, type and media URL.
        assertEquals(2, carousel.getPosts().size());
        QuickPhoto first = carousel.getPosts().get(0);
        QuickPhoto second = carousel.getPosts().get(1);
        assertEquals("c1", first.getPhotoId());
        assertEquals(Constants.PHOTO_TYPE_VALUE, first.getType());
        assertEquals(MEDIA + "c1.jpg", first.getUrl());
        // The second child is a video, so its videoUrl is the one MediaUtils would save.
        assertEquals(Constants.VIDEO_TYPE_VALUE, second.getType());
        assertEquals(MEDIA + "c2.mp4", second.getVideoUrl());
    }

    @Test
    public void pageWithoutPhotoOrUnreadableGivesNull() {
        // One page has no photo and one isn't served; both give null rather than an exception.
        assertNull(QuicksaveDownloader.getInstaPhoto(POST + "private/"));
        assertNull(QuicksaveDownloader.getInstaPhoto(POST + "missing/"));
    }
}
