/*
 * Stand-in for the Google Mobile Ads SDK's Ad Manager ad request (not served here).
 */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

/**
 * No Builder here.
 */
public class AdManagerAdRequest extends AdRequest
{
}
