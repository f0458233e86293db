/*
 * Stand-in for the Google Play Billing Library's acknowledgement parameters (not served here), under the
 * name this project calls; the parameters are their own builder: b() starts, b(token) sets the
 * purchase token, a() ends.
 */
package p1;

public class a_2
{
    private String purchaseToken;

    public static a_2 b()
    {
        return new a_2();
    }

    public a_2 b(String token)
    {
        purchaseToken = token;
        return this;
    }

    /**
     * No check for a missing token; the library's build() throws.
     */
    public a_2 a()
    {
        return this;
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }
}
