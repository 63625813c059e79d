// Stand-in for the Google Mobile Ads SDK: no ad server here, so no ad ever loads.
package com.google.ads.mediation.admob;

// Only its class is used: it names whose extras an AdRequest carries (e.g. "npa").
public class AdMobAdapter {
}
