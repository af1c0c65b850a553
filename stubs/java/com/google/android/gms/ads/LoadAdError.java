// Stand-in for the Google Mobile Ads SDK's load error; this stand-in's loads all fail with no fill.
package com.google.android.gms.ads;

public class LoadAdError {
}
