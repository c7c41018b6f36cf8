package com.google.ads;

/**
 * Stand-in for AdMob's ad sizes (ads are a service that is not rebuilt here): the banner's size
 * in dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
