/*
 * Stand-in for the ads SDK (not rebuilt here): the status handed to the initialisation callback.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
