/*
 * Holds four ad identifier strings as public static fields that are not final, so any code may
 * reassign them.
 */
package obdelor.info.sxhdvideoplayer;

public class AdConfig {
    public static String adUnitId = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    public static String bannerAdUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static String nativeAdPlacementId = "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID";
    public static String bannerPlacementId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
}
