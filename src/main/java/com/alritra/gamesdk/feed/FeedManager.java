package com.alritra.gamesdk.feed;

/**
 * Holds no state beyond the singleton, so init has no effect.
 */
public class FeedManager {

    private static FeedManager instance = null;

    public static FeedManager getInstance() {
        if (instance == null) {
            instance = new FeedManager();
        }
        return instance;
    }

    /** Nothing reads from the feed in this program; safe to call repeatedly. */
    public void init() {
    }
}
