/*
 * Constants shared by the share channels: integer platform ids, plus the string keys and type
 * values read from the params map.
 */
package com.dallalia.mobile.comfunsharesdk;

public class DallaliaSharePlatform {

    public static final int PLATFORM_WHATSAPP = 1;
    public static final int PLATFORM_FACEBOOK = 2;
    public static final int PLATFORM_NATIVE = 3;

    public static final String SHARE_TYPE = "type";
    public static final String SHARE_CONTENT = "content";
    public static final String SHARE_URL = "url";
    /**
     * The key image and the type value image have the same text: one names the map entry that
     * holds a file path, and the other is a value of the type entry.
     */
    public static final String SHARE_IMAGE = "image";
    public static final String SHARE_VIDEO = "video";
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_FORM = "form";

    /**
     * Link, text, image and video are the type values; the native and Facebook channels each
     * accept only a subset and report an error for the rest.
     */
    public static final String SHARE_TYPE_LINK = "link";
    public static final String SHARE_TYPE_TEXT = "text";
    public static final String SHARE_TYPE_IMAGE = "image";
    public static final String SHARE_TYPE_VIDEO = "video";

    /**
     * The invite title and content keys use the same strings as the share keys, so the same
     * entries serve either call.
     */
    public static final String INVITE_TITLE = "title";
    public static final String INVITE_CONTENT = "content";
    public static final String INVITE_DATA = "data";

    /**
     * Read only by the Facebook invite, where the value noFilters matters only when isDev() is
     * true.
     */
    public static final String INVITE_FILTER = "filter";
}
