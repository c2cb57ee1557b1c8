/*
 * Scrapes an Instagram post page into a QuickPhoto and streams video URLs to storage.
 * getInstaPhoto parses the page with Jsoup and fills the object in passes: Open Graph meta tags
 * for image, video, author and caption, then script JSON for the profile picture and caption, then
 * carousel children, then the id from the link. Only the first pass can make the whole call return
 * null; each later pass has its own catch, so a failure keeps what was already set. getInstaVideo
 * writes through a DocumentFile tree URI, downloadVideoFromUrl writes a plain file under external
 * storage, and both return true only after the copy finishes and a media scan broadcast is sent.
 */
package com.braroza.quickpicsaver.videodownloaderassistant;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class QuicksaveDownloader {

    public static QuickPhoto getInstaPhoto(String urlLink) {

        Document doc;

        QuickPhoto photo;
        String authorName;
        try {
            // Fetches and parses with a 10 s timeout; any failure here, including a page with no
            // og:image where first() gives null, returns null.
            doc = Jsoup.parse(new URL(urlLink), 10000);
            photo = new QuickPhoto();
            photo
                    .setUrl(doc.select("meta[property=og:image]").first().attr("content"));
            if (doc.select("meta[property=og:image]") != null) {
                // A page with og:video is marked as a video and keeps og:image as its thumbnail
                // URL; without it the type is not set here.
                Element urlElement = doc.select("meta[property=og:video]").first();
                if (urlElement != null) {
                    String videoUrl = urlElement.attr("content");
                    photo.setType(Constants.VIDEO_TYPE_VALUE);
                    photo.setVideoUrl(videoUrl);
                }
            }
            // Placeholder author, kept in authorName so the script pass can tell whether the
            // description produced a real username.
            authorName = "Instagram User";
            photo.setAuthorName(authorName);
        } catch (Exception e) {
            return null;
        }
        try {
            String description = doc.select("meta[property=og:description]").first().attr("content");
            // For a description like 5 Likes - A (@user_a) on Instagram: “Hi”, the username runs
            // from after the @ to the next space, giving user_a), and the trailing ) is cut to
            // user_a. With no space after the @ the placeholder author stays.
            int index = description.indexOf("@");
            if (index != -1) {
                int spaceIndex = description.indexOf(" ", index + 1);
                if (spaceIndex != -1) {
                    String username = description.substring(index + 1, spaceIndex);
                    if (username.endsWith(")")) {
                        username = username.substring(0, username.lastIndexOf(")"));
                    }
                    photo.setAuthorName(username);
                }
                //Unicode quotes
                description = description.replace("\u201c", "\"")
                        .replace("\u201d", "\"");
                // The caption is the text between the first quote after the @ and the last quote
                // in the description, so the example gives Hi; zero quotes or one leave the
                // caption unset.
                int quoteIndex = description.indexOf("\"", index);
                if (quoteIndex != -1) {
                    int lastQuoteIndex = description.lastIndexOf("\"");
                    if (lastQuoteIndex > quoteIndex) {
                        photo.setCaption(HtmlUnescaper.unescape(description.substring(quoteIndex + 1, lastQuoteIndex)));
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            // Every script mentioning both profile_pic_url and owner is processed, so a later
            // matching script overwrites values set by an earlier one.
            for (Element element : doc.select("script")) {
                String text = element.html();
                if (text.contains("profile_pic_url") && text.contains("owner")) {
                    int profilePhotoIndex = text.indexOf("owner");
                    if (profilePhotoIndex != -1) {
                        profilePhotoIndex = text.indexOf("profile_pic_url", profilePhotoIndex);
                        if (profilePhotoIndex != -1) {
                            profilePhotoIndex = text.indexOf("http", profilePhotoIndex);
                            if (profilePhotoIndex != -1) {
                                int endIndex = text.indexOf("\"", profilePhotoIndex);
                                if (endIndex != -1) {
                                    photo.setProfilePhoto(text.substring(profilePhotoIndex, endIndex));
                                }
                            }

                        }
                        // Runs when MainActivity.quickVersion is null or its
                        // isDefaultProfilePicCrawler is false, and only when the author is no
                        // longer the placeholder, since otherwise there is no name to look for.
                        if (MainActivity.quickVersion == null || !MainActivity.quickVersion.isDefaultProfilePicCrawler()) {
                            if (!authorName.equals(photo.getAuthorName())) {
                                // If profilePhotoIndex is -1 here, indexOf treats the negative
                                // start as 0 and these searches begin at the start of the script.
                                int openBracketIndex = text.indexOf("{", profilePhotoIndex);
                                int closingBracketIndex = text.indexOf("}", profilePhotoIndex);
                                int usernameIndex = text.indexOf("\"" + photo.getAuthorName(), openBracketIndex);
                                //If username is not between owner block
                                if ((usernameIndex == -1) || (usernameIndex > closingBracketIndex)) {
                                    // Falls back to the URL after the last profile_pic_url in the
                                    // script, again cut at the next double quote.
                                    int lastProfilePhotoIndex = text.lastIndexOf("profile_pic_url");
                                    if (lastProfilePhotoIndex != -1) {
                                        lastProfilePhotoIndex = text.indexOf("http", lastProfilePhotoIndex);
                                        if (lastProfilePhotoIndex != -1) {
                                            int lastEndIndex = text.indexOf("\"", lastProfilePhotoIndex);
                                            if (lastEndIndex != -1) {
                                                photo.setProfilePhoto(text.substring(lastProfilePhotoIndex, lastEndIndex));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Only reached in scripts that passed the owner test above; this caption
                    // replaces the one from the description. Searching from 9 characters past the
                    // start of "caption" skips the key, so "caption":"Hi there" yields Hi there.
                    if (text.contains("\"caption\"")) {
                        int captionIdx = text.indexOf("\"caption\"");
                        if (captionIdx > -1) {
                            captionIdx = text.indexOf("\"", captionIdx + 9); //caption":"
                            if (captionIdx > -1) {
                                int endIdx = text.indexOf("\"", captionIdx + 1);
                                if (endIdx > -1) {
                                    photo.setCaption(HtmlUnescaper.unescape(text.substring(captionIdx + 1, endIdx)));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        //Sidecar items
        try {
            // Carousel pass: each loop builds one child by searching from sideCarIndex for
            // __typename, shortcode, display_url and, for videos, video_url, and stops at the
            // first key or quote it cannot find.
            for (Element element : doc.select("script")) {
                String text = element.html();
                if (text.contains("profile_pic_url") && text.contains("owner")
                        && text.contains("edge_sidecar_to_children")) {
                    int sideCarIndex = text.indexOf("edge_sidecar_to_children");
                    // A new list for each matching script, so the last such script decides the
                    // posts; a loop that breaks at once still sets an empty list.
                    ArrayList<QuickPhoto> posts = new ArrayList<>();
                    while (true) {
                        QuickPhoto post = new QuickPhoto();
                        int typeIndex = text.indexOf("__typename", sideCarIndex);
                        if (typeIndex < 0) {
                            break;
                        }
                        String postType;
                        // An item is a video when ideo occurs within 40 characters after
                        // __typename; "__typename":"GraphVideo" puts it 19 characters after, so it
                        // counts as a video.
                        int videoIndex = text.indexOf("ideo", typeIndex);
                        if (videoIndex >= 0 && videoIndex - typeIndex <= 40) {
                            postType = Constants.VIDEO_TYPE_VALUE;
                        } else {
                            postType = Constants.PHOTO_TYPE_VALUE;
                        }
                        post.setType(postType);
                        int shortcodeIndex = text.indexOf("shortcode", sideCarIndex);
                        if (shortcodeIndex < 0) {
                            break;
                        }
                        shortcodeIndex = text.indexOf(":", shortcodeIndex);
                        if (shortcodeIndex < 0) {
                            break;
                        }
                        shortcodeIndex = text.indexOf("\"", shortcodeIndex);
                        if (shortcodeIndex < 0) {
                            break;
                        }
                        int endShortcodeIdx = text.indexOf("\"", shortcodeIndex + 1);
                        if (endShortcodeIdx < 0) {
                            break;
                        }
                        post.setPhotoId(text.substring(shortcodeIndex + 1, endShortcodeIdx));
                        // Fields of one item are searched from the item start; the next item starts after the furthest match
                        int nextIndex;
                        // Takes the larger of the item start and the position after the shortcode:
                        // with sideCarIndex 400 and the closing quote at 520, nextIndex becomes
                        // 521.
                        if (sideCarIndex < endShortcodeIdx + 1) {
                            nextIndex = endShortcodeIdx + 1;
                        } else {
                            nextIndex = sideCarIndex;
                        }
                        // display_url is also searched from the item start, not from after the
                        // shortcode.
                        shortcodeIndex = text.indexOf("display_url", sideCarIndex);
                        if (shortcodeIndex < 0) {
                            break;
                        }
                        shortcodeIndex = text.indexOf(":", shortcodeIndex);
                        if (shortcodeIndex < 0) {
                            break;
                        }
                        shortcodeIndex = text.indexOf("\"", shortcodeIndex);
                        if (shortcodeIndex < 0) {
                            break;
                        }
                        endShortcodeIdx = text.indexOf("\"", shortcodeIndex + 1);
                        if (endShortcodeIdx < 0) {
                            break;
                        }
                        post.setUrl(text.substring(shortcodeIndex + 1, endShortcodeIdx));
                        if (nextIndex < endShortcodeIdx + 1) {
                            nextIndex = endShortcodeIdx + 1;
                        }
                        // For a video, a missing video_url ends the loop and drops this item;
                        // photos skip this search.
                        if (postType.equals(Constants.VIDEO_TYPE_VALUE)) {
                            shortcodeIndex = text.indexOf("video_url", sideCarIndex);
                            if (shortcodeIndex < 0) {
                                break;
                            }
                            shortcodeIndex = text.indexOf(":", shortcodeIndex);
                            if (shortcodeIndex < 0) {
                                break;
                            }
                            shortcodeIndex = text.indexOf("\"", shortcodeIndex);
                            if (shortcodeIndex < 0) {
                                break;
                            }
                            endShortcodeIdx = text.indexOf("\"", shortcodeIndex + 1);
                            if (endShortcodeIdx < 0) {
                                break;
                            }
                            post.setVideoUrl(text.substring(shortcodeIndex + 1, endShortcodeIdx));
                            if (nextIndex < endShortcodeIdx + 1) {
                                nextIndex = endShortcodeIdx + 1;
                            }
                        }
                        posts.add(post);
                        // An item is added only once all its fields were found. nextIndex is
                        // always past sideCarIndex because each closing quote lies after the item
                        // start, so the search moves forward until a key is missing.
                        sideCarIndex = nextIndex;
                    }
                    photo.setPosts(posts);
                }
            }
        } catch (Exception e) {
        }

        try {
            // The id is taken from the link rather than the page; a failure leaves it unset but
            // the photo is still returned.
            photo.setPhotoId(MediaUtils.extractPhotoId(urlLink));
        } catch (Exception e) {
        }


        return photo;
    }

    /**
     * The download dir string is parsed as a tree URI, and the video is written as a new video/mp4
     * document named title.
     */
    public static boolean getInstaVideo(String videoUrl, String title, Context c) {
        boolean isDownload = false;
        try {
            DocumentFile treeFile = DocumentFile.fromTreeUri(c, Uri.parse(MediaUtils.getDownloadDir(c)));
            DocumentFile videoFile;
            // If a file named title exists and is not writable, nothing is written and false is
            // returned.
            if (treeFile.findFile(title) == null || treeFile.findFile(title).canWrite()) {
                videoFile = treeFile.createFile("video/mp4", title);


                OutputStream out = c.getContentResolver().openOutputStream(videoFile.getUri());

                URL url = new URL(videoUrl);

                URLConnection ucon = url.openConnection();
                ucon.setReadTimeout(10000);
                ucon.setConnectTimeout(30000);//30sec

                InputStream is = ucon.getInputStream();
                BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);

                byte[] buff = new byte[5 * 1024];

                int len;
                // finally closes both streams even when a read or write throws; the exception then
                // reaches the outer catch and false is returned.
                try {
                    while ((len = inStream.read(buff)) != -1) {
                        out.write(buff, 0, len);
                    }

                    out.flush();
                } finally {
                    out.close();
                    inStream.close();
                }

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = videoFile.getUri();
                mediaScanIntent.setData(contentUri);
                ThumbnailUtils.createVideoThumbnail(videoFile.getUri().getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                c.sendBroadcast(mediaScanIntent);
                isDownload = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDownload;
    }

    /**
     * Writes to external storage plus VIDEO_DIR_PATH plus title as a plain File, creating the
     * folder first if it is missing.
     */
    public static boolean downloadVideoFromUrl(String url, String title, Context c) {
        boolean isDownload = false;
        try {
            String extStorageDir = Environment.getExternalStorageDirectory().toString();
            // VIDEO_DIR_PATH is appended straight to the storage root path, so it must begin with
            // a separator.
            File extStorageAppDir = new File(extStorageDir + Constants.VIDEO_DIR_PATH);
            if (!extStorageAppDir.isDirectory()) {
                extStorageAppDir.mkdirs();
            }

            File outputFile = new File(extStorageDir + Constants.VIDEO_DIR_PATH,
                    title);

            URL videoUrl = new URL(url);

            URLConnection ucon = videoUrl.openConnection();
            ucon.setReadTimeout(5000);//5sec
            ucon.setConnectTimeout(30000);//30sec

            InputStream is = ucon.getInputStream();
            BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);

            // Opened only after the connection succeeds, so a failed connection leaves no empty
            // file behind.
            OutputStream outputStream = new FileOutputStream(outputFile);

            byte[] buff = new byte[5 * 1024];

            // Read bytes (and store them) until there is nothing more to read(-1)
            int len;
            try {
                while ((len = inStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, len);
                }

                outputStream.flush();
            } finally {
                // clean up, also when a read fails
                outputStream.close();
                inStream.close();
            }

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The scan broadcast carries a file URI of the written file so the media scanner
            // indexes it.
            Uri contentUri = Uri.fromFile(outputFile);
            mediaScanIntent.setData(contentUri);
            ThumbnailUtils.createVideoThumbnail(outputFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            c.sendBroadcast(mediaScanIntent);
            isDownload = true;

        } catch (IOException e) {
            isDownload = false;
        }
        return isDownload;
    }

}
