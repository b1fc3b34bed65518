// Stand-in for the AdMob SDK's InitializationStatus (an ad service, not rebuilt): the app reads
// nothing from it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
