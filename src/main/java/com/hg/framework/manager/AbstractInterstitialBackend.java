/*
 * requestInterstitial arms a timeout and then calls the subclass's doRequestInterstitial, and the
 * subclass reports the outcome through onInterstitialRequestSucceeded or
 * onInterstitialRequestFailed. All three paths end in closeRequest, which clears pendingRequest
 * under the object's lock. So whichever comes first reaches InterstitialManager and the rest are
 * dropped. showInterstitial and the debug logs only wrap the subclass calls.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of the interstitial backends. Each request is answered once through InterstitialManager:
 * by the backend's load result, or with INTERSTITIAL_ERROR_TIMEOUT when no result has come within
 * requestTimeout seconds. A result that comes after that is dropped.
 */
public abstract class AbstractInterstitialBackend
{
    /** Counts the request timeouts on a thread of its own, so a busy main thread cannot hold them. */
    private static final Timer requestTimer = new Timer("InterstitialRequestTimeout", true);

    protected final String moduleIdentifier;
    protected String backendName = "AbstractInterstitialBackend";
    protected boolean debugLogs = false;
    /** Seconds a request may wait for its answer. */
    protected float requestTimeout = 30.0f;
    protected boolean initialized = false;

    /** The timeout of the request that waits for its answer, or null when none waits. */
    private TimerTask pendingRequest;

    public AbstractInterstitialBackend(String backendId, HashMap<String, String> properties)
    {
        moduleIdentifier = backendId;
    }

    public void init()
    {
        initialized = true;
    }

    public abstract void dispose();

    public abstract InterstitialManager.InterstitialRequestStatus doRequestInterstitial();

    public abstract boolean doShowInterstitial();

    public abstract boolean hasInterstitialReady();

    public InterstitialManager.InterstitialRequestStatus requestInterstitial()
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug(backendName + "(" + moduleIdentifier + "): requestInterstitial()\n    Timeout: " + requestTimeout + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        TimerTask timeout = new TimerTask()
        {
            @Override
            public void run()
            {
                // The task passes itself, so a timeout whose request was already replaced or
                // answered finds a different or empty pendingRequest and stays quiet.
                if (closeRequest(this))
                {
                    FrameworkWrapper.logError(backendName + "(" + moduleIdentifier + "): request timed out");
                    InterstitialManager.fireOnRequestInterstitialFailure(moduleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_TIMEOUT);
                }
            }
        };
        synchronized (this)
        {
            // A new request replaces one still waiting, and cancelling the old timeout leaves only
            // the newest request able to time out.
            if (pendingRequest != null)
            {
                pendingRequest.cancel();
            }
            pendingRequest = timeout;
        }
        // Scheduled before doRequestInterstitial because an answer given during that call cancels
        // the task, and Timer.schedule throws IllegalStateException for a cancelled task. Seconds
        // become whole milliseconds: 30.0 gives 30000 ms and 2.5 gives 2500 ms, while a negative
        // timeout makes schedule throw IllegalArgumentException.
        requestTimer.schedule(timeout, (long) (requestTimeout * 1000));
        return doRequestInterstitial();
    }

    public boolean showInterstitial()
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug(backendName + "(" + moduleIdentifier + "): showInterstitial()\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        return doShowInterstitial();
    }

    protected void onInterstitialRequestSucceeded()
    {
        // null accepts whichever request waits. Once a timeout has fired, pendingRequest is null
        // and this late success is dropped.
        if (closeRequest(null))
        {
            InterstitialManager.fireOnRequestInterstitialSuccess(moduleIdentifier);
        }
    }

    protected void onInterstitialRequestFailed(InterstitialManager.InterstitialErrors error)
    {
        if (closeRequest(null))
        {
            InterstitialManager.fireOnRequestInterstitialFailure(moduleIdentifier, error);
        }
    }

    /**
     * Ends the waiting request, when it is the given one (null: whichever waits). Returns false
     * when it has been answered already, so the caller drops its answer.
     */
    private synchronized boolean closeRequest(TimerTask request)
    {
        if (pendingRequest == null || (request != null && request != pendingRequest))
        {
            return false;
        }
        // Cancelling the task is harmless when it is the one running now, as on the timeout path.
        pendingRequest.cancel();
        pendingRequest = null;
        return true;
    }
}
