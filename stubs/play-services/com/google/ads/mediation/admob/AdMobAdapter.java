package com.google.ads.mediation.admob;

/** Stand-in for the AdMob mediation adapter: only its class is named, as the key of network extras. */
public final class AdMobAdapter {
}
