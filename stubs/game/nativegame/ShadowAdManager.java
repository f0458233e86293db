/*
 * Stand-in for the native game's AdManager functions (JNI): records each call in NativeGame.
 */
package nativegame;

import com.hg.framework.manager.AdError;
import com.hg.framework.manager.AdManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdManager.class)
public class ShadowAdManager
{
    @Implementation
    protected static void fireOnRequestAdSuccess(String module)
    {
        NativeGame.record("AdManager.fireOnRequestAdSuccess", module);
    }

    @Implementation
    protected static void fireOnRequestAdFailure(String module, AdError error)
    {
        NativeGame.record("AdManager.fireOnRequestAdFailure", module, error);
    }

    @Implementation
    protected static void fireOnPresentAd(String module)
    {
        NativeGame.record("AdManager.fireOnPresentAd", module);
    }

    @Implementation
    protected static void fireOnDismissAd(String module)
    {
        NativeGame.record("AdManager.fireOnDismissAd", module);
    }

    @Implementation
    protected static void fireOnRemoveAdButtonClicked(String module)
    {
        NativeGame.record("AdManager.fireOnRemoveAdButtonClicked", module);
    }
}
