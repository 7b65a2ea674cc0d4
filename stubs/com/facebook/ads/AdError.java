/*
 * Stand-in for the Audience Network SDK's ad error (an ad service, not rebuilt here).
 */
package com.facebook.ads;

public class AdError
{
    /**
     * Has no code or message here, unlike the SDK's NO_FILL.
     */
    public static final AdError NO_FILL = new AdError();
}
