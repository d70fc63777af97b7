package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' banner sizes: the one size the app asks for. */
public final class AdSize {
    /**
     * Public fields here; Google's AdSize has getWidth and getHeight instead.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
