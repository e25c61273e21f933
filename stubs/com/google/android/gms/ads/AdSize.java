// Stand-in for AdMob's AdSize (ads are not available here): a width and height in dp.
package com.google.android.gms.ads;

public class AdSize {
    // 320x50 banner.
    public static final AdSize BANNER = new AdSize(320, 50);
    // 320x100 large banner.
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    // 300x250 medium rectangle.
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // Width in dp.
    public int getWidth() {
        return width;
    }

    // Height in dp.
    public int getHeight() {
        return height;
    }
}
