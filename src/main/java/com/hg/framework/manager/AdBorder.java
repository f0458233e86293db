/*
 * Builds its view tree once, at construction: the outer frame, an ad slot of the ad's pixel size
 * centred in it, an optional offline-banner block inside the slot and an optional remove-ad button
 * at the frame's end. Sizes given in dp become pixels through the screen density. The backend then
 * swaps ads in with setAdView, toggles the offline banner with adFailed and adReceived, and shows
 * or hides the frame. removeFromSuperView takes it off the activity.
 */
package com.hg.framework.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The frame a banner sits in, added to the activity's content at the anchor and hidden until
 * setVisible(true). Without a border it has the ad's size; with one it spans the screen's width,
 * is the border taller than the ad, is painted in the border colour and holds the ad centred.
 * When the ad fails and an offline banner URL is set, a plain block that opens the URL takes the
 * ad's place. The remove-ad button, when enabled, sits in the border; a tap on it, or on the border
 * unless border clicks are disabled, tells AdManager.
 */
public class AdBorder extends FrameLayout
{
    private final FrameLayout adSlot;
    private final TextView offlineBanner;
    private final Button removeAdButton;
    private View adView;

    /**
     * @param adSize the ad's size in dp
     * @param anchor words top, bottom, left, right and center joined by '|'
     * @param borderColor the border's colour as ARGB hex, such as FF000000
     * @param borderSize the border in dp, 0 for none
     * @param offlineBannerUrl the URL the offline banner opens, or null for no offline banner
     */
    public AdBorder(Activity activity, Point adSize, String anchor, String borderColor, int borderSize,
                    String offlineBannerUrl, String module, boolean removeAdButtonEnabled,
                    boolean removeAdBorderClickDisabled)
    {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        // Example at density 2: a 320 x 50 dp ad gives 640 x 100 px, and the cast drops any
        // fraction.
        int adWidth = (int) (adSize.x * density);
        int adHeight = (int) (adSize.y * density);
        int width = adWidth;
        int height = adHeight;
        if (borderSize > 0)
        {
            // Color.parseColor throws IllegalArgumentException for text it cannot read, so a bad
            // colour fails only when a border is drawn.
            setBackgroundColor(Color.parseColor("#" + borderColor));
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The border adds only height: 16 dp on a 50 dp ad makes the frame 66 dp tall, and the
            // centred slot leaves 8 dp above and below.
            height = (int) ((adSize.y + borderSize) * density);
        }

        adSlot = new FrameLayout(activity);
        // Holds the ad and the offline banner together, so the offline banner covers exactly the
        // ad's area.
        addView(adSlot, new LayoutParams(adWidth, adHeight, Gravity.CENTER));

        offlineBanner = (offlineBannerUrl == null) ? null : new TextView(activity);
        if (offlineBanner != null)
        {
            offlineBanner.setText("Visit");
            offlineBanner.setGravity(Gravity.CENTER);
            offlineBanner.setTextColor(Color.BLACK);
            offlineBanner.setBackgroundColor(0xFFFFB300);
            offlineBanner.setVisibility(GONE);
            // Each tap parses the URL again and starts a new ACTION_VIEW activity.
            offlineBanner.setOnClickListener(view -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offlineBannerUrl))));
            adSlot.addView(offlineBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        removeAdButton = removeAdButtonEnabled ? new Button(activity) : null;
        if (removeAdButton != null)
        {
            removeAdButton.setText("Remove ads");
            removeAdButton.setOnClickListener(view -> AdManager.fireOnRemoveAdButtonClicked(module));
            // Added after the slot, so it is drawn over the slot where both reach the frame's end.
            addView(removeAdButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
            // Frame taps are wired only when the button exists, so disabling the button also stops
            // border taps.
            if (!removeAdBorderClickDisabled)
            {
                setOnClickListener(view -> AdManager.fireOnRemoveAdButtonClicked(module));
            }
        }

        setVisibility(GONE);
        activity.addContentView(this, new LayoutParams(width, height, toGravity(anchor)));
    }

    private static int toGravity(String anchor)
    {
        // Words are trimmed and unknown ones add nothing, so "bottom | right" gives BOTTOM | RIGHT
        // and "middle" gives 0.
        int gravity = 0;
        for (String word : anchor.split("\\|"))
        {
            switch (word.trim())
            {
                case "top":
                    gravity |= Gravity.TOP;
                    break;
                case "bottom":
                    gravity |= Gravity.BOTTOM;
                    break;
                case "left":
                    gravity |= Gravity.LEFT;
                    break;
                case "right":
                    gravity |= Gravity.RIGHT;
                    break;
                case "center":
                    gravity |= Gravity.CENTER;
                    break;
                default:
                    break;
            }
        }
        return gravity;
    }

    /** Puts the ad in its slot, under the offline banner; null empties the slot. */
    public void setAdView(View view)
    {
        if (adView != null)
        {
            // Only one ad sits in the slot at a time, so the previous one is taken out first.
            adSlot.removeView(adView);
        }
        adView = view;
        if (view != null)
        {
            // Index 0 puts the ad before the offline banner in drawing order, so a visible offline
            // banner covers it.
            adSlot.addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setVisible(boolean visible)
    {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isVisible()
    {
        return getVisibility() == VISIBLE;
    }

    /** Shows the offline banner, when there is one, in place of the ad. */
    public void adFailed()
    {
        if (offlineBanner != null)
        {
            offlineBanner.setVisibility(VISIBLE);
        }
    }

    /** Shows the ad again. */
    public void adReceived()
    {
        if (offlineBanner != null)
        {
            offlineBanner.setVisibility(GONE);
        }
    }

    /** Disables the remove-ad button and lets it blink until the animation is stopped. */
    public void startRemoveAdButtonAnimation()
    {
        if (removeAdButton != null)
        {
            // Disabled while it blinks, so further taps are ignored until
            // stopRemoveAdButtonAnimation re-enables it.
            removeAdButton.setEnabled(false);
            AlphaAnimation blink = new AlphaAnimation(1.0f, 0.3f);
            // Fades from full to 30 percent over 500 ms and back again, so one blink takes a
            // second and it repeats without end.
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            removeAdButton.startAnimation(blink);
        }
    }

    public void stopRemoveAdButtonAnimation(boolean reenableButton)
    {
        if (removeAdButton != null)
        {
            // Clearing the animation ends the blink, and the button stays disabled unless
            // reenableButton is true.
            removeAdButton.clearAnimation();
            if (reenableButton)
            {
                removeAdButton.setEnabled(true);
            }
        }
    }

    public void removeFromSuperView()
    {
        // Does nothing when the frame is not attached, so calling it twice is harmless.
        if (getParent() != null)
        {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
