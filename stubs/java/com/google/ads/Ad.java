// Stand-in for the ad service's SDK (com.google.ads), which is not rebuilt here: what an ad is.
package com.google.ads;

public interface Ad {
}
