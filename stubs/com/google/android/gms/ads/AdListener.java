/*
 * Stand-in for Google Play services' AdListener: told when a full-screen ad closes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
