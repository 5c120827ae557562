/*
 * Keeps one static interstitial slot shared by all screens; destroyInterstitial only drops that
 * reference.
 */
package cn.ixdemex.datarecovery.ad;

/**
 * The interstitial ad of the main screen. Nothing in the app loads one, so destroying releases
 * whatever is held and does no more.
 */
public class AdManager {
    private static Object interstitial;

    public static void destroyInterstitial() {
        interstitial = null;
    }
}
