/*
 * Ties the Android lifecycle to the framework: onCreate publishes this activity through
 * FrameworkWrapper, and each callback passes the matching IActivityLifecycleListener method to
 * PluginRegistry. On the way up, listeners run after the platform's step. On the way down, from
 * onPause on, they run before it, while the activity is still in its earlier state.
 */
package com.hg.framework;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's activity: hands itself to FrameworkWrapper and forwards every lifecycle step to the
 * listeners in PluginRegistry.
 */
public class FrameworkActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the dispatch so each listener's onCreate can already reach the activity
        // through FrameworkWrapper.
        FrameworkWrapper.setActivity(this);
        PluginRegistry.dispatchActivityLifecycle(IActivityLifecycleListener::onCreate);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        PluginRegistry.dispatchActivityLifecycle(IActivityLifecycleListener::onStart);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        PluginRegistry.dispatchActivityLifecycle(IActivityLifecycleListener::onRestart);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        PluginRegistry.dispatchActivityLifecycle(IActivityLifecycleListener::onResume);
    }

    @Override
    protected void onPause()
    {
        PluginRegistry.dispatchActivityLifecycle(IActivityLifecycleListener::onPause);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        PluginRegistry.dispatchActivityLifecycle(IActivityLifecycleListener::onStop);
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        PluginRegistry.dispatchActivityLifecycle(IActivityLifecycleListener::onDestroy);
        super.onDestroy();
    }
}
