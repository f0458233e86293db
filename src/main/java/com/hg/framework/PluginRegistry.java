/*
 * Holds the listeners in one static list guarded by the class lock; FrameworkActivity drives
 * dispatch with one method reference per lifecycle step.
 */
package com.hg.framework;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Keeps the backends that follow the activity's lifecycle and hands each step to them.
 */
public class PluginRegistry
{
    private static final ArrayList<IActivityLifecycleListener> lifecycleListeners = new ArrayList<>();

    public static synchronized void registerActivityLifecycleListener(IActivityLifecycleListener listener)
    {
        // contains uses equals, so registering the same listener twice keeps one entry and it
        // hears each step once.
        if (!lifecycleListeners.contains(listener))
        {
            lifecycleListeners.add(listener);
        }
    }

    public static synchronized void unregisterActivityLifecycleListener(IActivityLifecycleListener listener)
    {
        // Removing a listener that was never registered does nothing.
        lifecycleListeners.remove(listener);
    }

    /**
     * Calls the step on a copy of the list, so a listener may unregister while it is called.
     */
    public static void dispatchActivityLifecycle(Consumer<IActivityLifecycleListener> step)
    {
        ArrayList<IActivityLifecycleListener> listeners;
        synchronized (PluginRegistry.class)
        {
            listeners = new ArrayList<>(lifecycleListeners);
        }
        // Listeners run outside the lock, in registration order, and one removed during dispatch
        // still gets this step.
        for (IActivityLifecycleListener listener : listeners)
        {
            step.accept(listener);
        }
    }
}
