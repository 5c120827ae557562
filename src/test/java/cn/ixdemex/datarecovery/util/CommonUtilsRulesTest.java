/*
 * Checks three app rules against Robolectric's per-test application storage. The rules are which
 * images each time-span label of filterImages keeps, when isFunctionHidden hides functions 1 and
 * 3, and how UserDataStore keeps the login record and its two remaining counts. image() stamps
 * each image relative to now, and paths() turns results into lists that compare by path and order.
 */
package cn.ixdemex.datarecovery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.model.SelectableItem;
import cn.ixdemex.datarecovery.model.WWImgModel;
import cn.ixdemex.datarecovery.network.Response.WWData;
import cn.ixdemex.datarecovery.network.Response.WWPriceRes;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsRulesTest {
    /**
     * One day in milliseconds, so image(path, 7) is stamped 604,800,000 ms before now.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    private static WWImgModel image(String path, long ageDays) {
        WWImgModel model = new WWImgModel();
        model.setPath(path);
        model.setTime(System.currentTimeMillis() - ageDays * DAY);
        return model;
    }

    private static List<String> paths(List<WWImgModel> images) {
        List<String> paths = new ArrayList<>();
        for (WWImgModel image : images) {
            paths.add(image.getPath());
        }
        return paths;
    }

    @Test
    public void filterImagesKeepsTheLabelsTimeSpan() {
        List<WWImgModel> images = List.of(image("week", 7), image("fourMonths", 120), image("threeYears", 1100));
        // The images are 7, 120 and 1100 days old. The first label keeps only the 7-day image, so
        // its span ends before 120 days. The second keeps only the 1100-day one, so 120 days is
        // too recent for it. The third keeps all three in input order.
        assertEquals(List.of("week"), paths(CommonUtils.filterImages(new SelectableItem("近一个月", false, false), images)));
        assertEquals(List.of("threeYears"), paths(CommonUtils.filterImages(new SelectableItem("两年前", false, false), images)));
        assertEquals(List.of("week", "fourMonths", "threeYears"),
                paths(CommonUtils.filterImages(new SelectableItem("全部时间", false, false), images)));
    }

    @Test
    public void functionsHideByTheSavedStartConfigAndTheAdClick() {
        // With nothing saved yet, neither function is hidden.
        assertFalse(CommonUtils.isFunctionHidden(context, 1));
        assertFalse(CommonUtils.isFunctionHidden(context, 3));

        WWPriceRes price = new WWPriceRes();
        price.data = new WWData();
        price.data.startBizInfo = "1";
        UserDataStore.savePrice(context, price);
        // A saved start config with startBizInfo "1" hides function 1 only; function 3 stays shown
        // until the ad-click flag is set.
        assertTrue(CommonUtils.isFunctionHidden(context, 1));
        assertFalse(CommonUtils.isFunctionHidden(context, 3));

        TokenManager.setAdClicked(context, true);
        assertTrue(CommonUtils.isFunctionHidden(context, 3));
    }

    @Test
    public void loginAndCountsSurviveANewReadAndRemainCountGoesByType() {
        assertFalse(TokenManager.isLoggedIn(context));
        WWWXRes login = new WWWXRes();
        // Response is an inner class of WWWXRes, so creating it needs an enclosing instance.
        login.data = login.new Response();
        login.data.accessToken = "token-1";
        login.data.remainCount = 4;
        login.data.remainCount2 = 6;
        UserDataStore.saveLoginInfo(context, login);

        // Type 1 sets remainCount and leaves remainCount2 at the saved 6. Type 2 then sets
        // remainCount2 to 9, and a fresh getLoginInfo shows both values along with the token.
        UserDataStore.setRemainCount(context, 1, 1);
        assertEquals(1, UserDataStore.getRemainCount(context));
        assertEquals(6, UserDataStore.getRemainCount2(context));
        UserDataStore.setRemainCount(context, 9, 2);

        WWWXRes read = UserDataStore.getLoginInfo(context);
        assertEquals("token-1", read.data.accessToken);
        assertEquals(1, read.data.remainCount);
        assertEquals(9, read.data.remainCount2);
        assertTrue(TokenManager.isLoggedIn(context));
    }
}
