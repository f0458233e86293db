/*
 * Methods run in the order FrameworkActivity receives its own callbacks, each through
 * PluginRegistry.dispatchActivityLifecycle.
 */
package com.hg.framework;

/**
 * Hears each lifecycle step of FrameworkActivity once registered with PluginRegistry.
 */
public interface IActivityLifecycleListener
{
    void onCreate();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
