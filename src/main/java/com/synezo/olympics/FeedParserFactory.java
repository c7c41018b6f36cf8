/*
 * Creates feed parsers bound to the URL in feedUrl; the no-argument getParser picks ANDROID_SAX.
 */
package com.synezo.olympics;

public abstract class FeedParserFactory {
    /**
     * Static and not final, so a change affects only parsers created afterwards.
     */
    static String feedUrl = "http://www.nbcolympics.com/rss/topstories.xml";

    public static FeedParser getParser() {
        return getParser(ParserType.ANDROID_SAX);
    }

    public static FeedParser getParser(ParserType type) {
        AndroidSaxFeedParser androidSaxFeedParser = null;
        // Only ANDROID_SAX builds a parser; any other type returns null.
        switch (type) {
            case ANDROID_SAX:
                androidSaxFeedParser = new AndroidSaxFeedParser(feedUrl);
                break;
            default:
                break;
        }
        return androidSaxFeedParser;
    }
}
