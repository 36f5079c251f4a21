// Stand-in for the Audience Network SDK's error (an ad service, not rebuilt here).
package com.facebook.ads;

public interface AdError {
    String getErrorMessage();
}
