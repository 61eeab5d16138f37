package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ResultCallback (no registry here serves Tag Manager).
 */
public interface ResultCallback<R> {

    void onResult(R result);
}
