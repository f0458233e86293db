/*
 * Stand-in for the Google Mobile Ads SDK's request configuration (not served here), under the name
 * this project calls: the test devices that MobileAds is given.
 */
package ads;

import java.util.ArrayList;
import java.util.List;

public class Request
{
    private final List<String> testDeviceIds;

    private Request(List<String> testDeviceIds)
    {
        this.testDeviceIds = testDeviceIds;
    }

    public List<String> getTestDeviceIds()
    {
        return testDeviceIds;
    }

    public static class Builder
    {
        private List<String> testDeviceIds = new ArrayList<>();

        public Builder setTestDeviceIds(List<String> ids)
        {
            testDeviceIds = new ArrayList<>(ids);
            return this;
        }

        public Request build()
        {
            return new Request(testDeviceIds);
        }
    }
}
