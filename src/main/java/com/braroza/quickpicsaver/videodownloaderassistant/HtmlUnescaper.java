/*
 * Decodes HTML entities in text through jsoup, as outside an attribute.
 */
package com.braroza.quickpicsaver.videodownloaderassistant;

import org.jsoup.parser.Parser;

public class HtmlUnescaper {

    public static String unescape(String text) {
        return Parser.unescapeEntities(text, false);
    }
}
