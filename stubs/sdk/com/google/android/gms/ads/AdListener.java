/*
 * Stand-in for the AdMob SDK's AdListener (not served by any registry here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
