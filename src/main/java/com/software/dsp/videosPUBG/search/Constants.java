/*
 * Holds the app-wide request settings. The API address, key, locale parts and search queries are
 * read each time a request URL is built, so changing a non-final field affects only later
 * requests. The tests rely on this when they swap the address or the key.
 */
package com.software.dsp.videosPUBG.search;

/**
 * Keys, queries and addresses the app uses.
 */
public final class Constants {

    /* address of the YouTube Data API; runs and tests here point it at the stand-in server */
    public static String apiUrl = "https://www.googleapis.com/youtube/v3/";

    /* placeholder: no real key is written here */
    public static String apiKey = "PLACEHOLDER_API_KEY";
    /* pattern removed from the key at start */
    public static final String keyFragment = "\\s+";
    public static final String apostropheReplacement = "";

    /* defaults, replaced by the device's locale when it has both parts */
    public static String language = "en";
    public static String region = "US";

    /**
     * Used as the raw q value; LiveSearchTask appends its query without URL encoding, so the
     * &eventType=live suffix of searchLivePubgKey reaches the API as a parameter of its own.
     */
    public static final String searchPubgKey = "PUBG";
    /* the same query restricted to live broadcasts */
    public static final String searchLivePubgKey = searchPubgKey + "&eventType=live";

    public static final String channelUrlPrefix = "https://www.youtube.com/channel/";
    public static final String appStoreUrl = "https://play.google.com/store/apps/details?id=com.software.dsp.videosPUBG";
    /**
     * The same store page as appStoreUrl, in the market: scheme that store apps handle.
     */
    public static final String marketUrl = "market://details?id=com.software.dsp.videosPUBG";
    /* placeholders: the other app's id is not known here */
    public static final String otherAppStoreUrl = "https://play.google.com/store/apps/details?id=com.example.otherapp";
    public static final String otherMarketUrl = "market://details?id=com.example.otherapp";
}
