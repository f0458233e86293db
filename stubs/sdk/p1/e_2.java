/*
 * Stand-in for the Google Play Billing Library's consume parameters (not served here), under the
 * name this project calls; the parameters are their own builder: b() starts, b(token) sets the
 * purchase token, a() ends.
 */
package p1;

public class e_2
{
    private String purchaseToken;

    public static e_2 b()
    {
        return new e_2();
    }

    public e_2 b(String token)
    {
        purchaseToken = token;
        return this;
    }

    /**
     * No check for a missing token; the library's build() throws.
     */
    public e_2 a()
    {
        return this;
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }
}
