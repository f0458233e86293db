/*
 * Stand-in for the Google Mobile Ads SDK's AdMob ad request (not served here).
 */
package com.google.android.gms.ads;

public class AdRequest
{
}
