/*
 * Stand-in for the Google Mobile Ads SDK's banner sizes (not served here), under the name this
 * project calls. Sizes are in dp.
 */
package ads;

public enum AdSizeType
{
    BANNER(320, 50),
    TABLET(468, 60),
    LEADERBOARD(728, 90);

    private final int width;
    private final int height;

    AdSizeType(int width, int height)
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
