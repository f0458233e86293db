/*
 * Stand-in for the native game's InterstitialManager functions (JNI): records each call in
 * NativeGame.
 */
package nativegame;

import com.hg.framework.manager.InterstitialManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InterstitialManager.class)
public class ShadowInterstitialManager
{
    @Implementation
    protected static void fireOnRequestInterstitialSuccess(String module)
    {
        NativeGame.record("InterstitialManager.fireOnRequestInterstitialSuccess", module);
    }

    @Implementation
    protected static void fireOnRequestInterstitialFailure(String module, InterstitialManager.InterstitialErrors error)
    {
        NativeGame.record("InterstitialManager.fireOnRequestInterstitialFailure", module, error);
    }

    @Implementation
    protected static void fireOnPresentInterstitial(String module)
    {
        NativeGame.record("InterstitialManager.fireOnPresentInterstitial", module);
    }

    @Implementation
    protected static void fireOnInterstitialDismissed(String module)
    {
        NativeGame.record("InterstitialManager.fireOnInterstitialDismissed", module);
    }
}
