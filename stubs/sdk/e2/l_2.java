/*
 * Stand-in for the Google Mobile Ads SDK's full-screen content callback (not served here), under
 * the name this project calls: b() the ad was dismissed, e() the ad showed.
 */
package e2;

public abstract class l_2
{
    public void b()
    {
    }

    public void e()
    {
    }
}
