/*
 * Stand-in for the Google Mobile Ads SDK's banner sizes (not served here). Sizes are in dp.
 */
package com.google.android.gms.ads;

/**
 * An enum, so no custom sizes, unlike the SDK's class.
 */
public enum AdSize
{
    BANNER(320, 50),
    FULL_BANNER(468, 60),
    LEADERBOARD(728, 90);

    private final int width;
    private final int height;

    AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
