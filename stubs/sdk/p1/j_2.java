/*
 * Stand-in for the Google Play Billing Library's purchase query parameters (not served here), under
 * the name this project calls: a() the builder, its b() the product type, its a() the parameters.
 * Every product here is of the in-app type, so the type is not kept.
 */
package p1;

public class j_2
{
    public static Builder a()
    {
        return new Builder();
    }

    public static class Builder
    {
        public Builder b(String productType)
        {
            // Type dropped, never required; the library's build() throws without one.
            return this;
        }

        public j_2 a()
        {
            return new j_2();
        }
    }
}
