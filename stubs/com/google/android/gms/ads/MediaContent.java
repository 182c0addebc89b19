// Stand-in for the Google Mobile Ads SDK: a native ad's media, which the stand-in's ads lack.
package com.google.android.gms.ads;

public interface MediaContent {
}
