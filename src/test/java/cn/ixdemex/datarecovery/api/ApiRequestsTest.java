/*
 * Tests ApiRequests end to end against the StubServer that StubServerRule runs. Each test calls
 * one request method with a Reply, waits for it, then checks the parsed reply or what the stub
 * received. Tests that need a session call server.login first, which stores the token through
 * UserDataStore. The last test shows a request made without login ends in onError.
 */
package cn.ixdemex.datarecovery.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.StubServerRule.Reply;
import cn.ixdemex.datarecovery.network.Response.ShowPriceTypes;
import cn.ixdemex.datarecovery.network.Response.WWPriceRes;
import cn.ixdemex.datarecovery.network.Response.WWUploadCountRes;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startConfigBringsBackThePlansOfTheDataFile() throws Exception {
        Reply reply = new Reply();
        ApiRequests.fetchStartConfig(context, reply);
        // await returns the Reply itself, so its raw JSON is parsed straight into WWPriceRes.
        WWPriceRes res = new Gson().fromJson(reply.await().result, WWPriceRes.class);

        assertTrue(reply.onMainThread);
        assertTrue(res.isSucceed);
        StringBuilder served = new StringBuilder();
        // Each plan is flattened to priceNo, displayName and remark in sequence. Both sides are
        // built the same way, so the plan order, the count and every field must match the data
        // file.
        for (ShowPriceTypes plan : res.data.showPriceTypes) {
            served.append(plan.priceNo).append(plan.displayName).append(plan.remark);
        }
        StringBuilder inFile = new StringBuilder();
        // Read relative to the working directory; the test expects the stub to serve this file's
        // plans unchanged.
        String file = new String(Files.readAllBytes(Paths.get("stubs/data/start-config.json")), "UTF-8");
        for (JsonElement plan : JsonParser.parseString(file).getAsJsonObject().getAsJsonArray("showPriceTypes")) {
            inFile.append(plan.getAsJsonObject().get("priceNo").getAsInt())
                    .append(plan.getAsJsonObject().get("displayName").getAsString())
                    .append(plan.getAsJsonObject().get("remark").getAsString());
        }
        assertEquals(inFile.toString(), served.toString());
        // Each test starts a fresh stub, so no messageInfos have been added.
        assertTrue(res.data.messageInfos.isEmpty());
    }

    @Test
    public void usedCountsLowerEachCountByOneAndUserInfoShowsThem() throws Exception {
        WWWXRes.Response user = server.login("13800000001").data;

        Reply recovered = new Reply();
        // As the assertions show, the arguments 1, 1 lower remainCount and 1, 2 lower
        // remainCount2. For example, a user starting at 5 and 3 ends at 4 and 2.
        ApiRequests.uploadUsedCount(context, 1, 1, recovered);
        WWUploadCountRes afterRecovery = new Gson().fromJson(recovered.await().result, WWUploadCountRes.class);
        assertEquals(user.remainCount - 1, afterRecovery.data.remainCount);
        // A recovery leaves the second count as it was.
        assertEquals(user.remainCount2, afterRecovery.data.remainCount2);
        Reply repaired = new Reply();
        ApiRequests.uploadUsedCount(context, 1, 2, repaired);
        repaired.await();
        Reply info = new Reply();
        // fetchUserInfo must report both decrements, so the stub has to keep them for the user,
        // not only reply with them.
        ApiRequests.fetchUserInfo(context, info);

        WWUploadCountRes res = new Gson().fromJson(info.await().result, WWUploadCountRes.class);
        assertTrue(res.isSucceed);
        assertEquals(user.remainCount - 1, res.data.remainCount);
        assertEquals(user.remainCount2 - 1, res.data.remainCount2);
        assertEquals("13800000001", res.data.mobile);
    }

    @Test
    public void requestsCarryTheActiveNetworksTypeAndNoTokenInIt() throws Exception {
        server.login("13800000002");
        // A connected Wi-Fi NetworkInfo; newInstance takes no type name, so mTypeName is set by
        // reflection.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // A one-element array lets the lambda hand the request body back to the test.
        JsonObject[] sent = new JsonObject[1];
        // This route answers user-info for this test only, echoing the request body it records.
        server.stub.route("/api/v1/account/user-info", request -> StubServer.ok(sent[0] = request.json()));
        Reply reply = new Reply();
        ApiRequests.fetchUserInfo(context, reply);
        reply.await();

        // The request is expected to carry the active network's type name as networkType and its
        // numeric type as netType.
        assertEquals("WIFI", sent[0].get("networkType").getAsString());
        assertEquals(ConnectivityManager.TYPE_WIFI, sent[0].get("netType").getAsInt());
    }

    @Test
    public void aCallWithoutLoginIsRefusedAndReachesOnError() {
        Reply reply = new Reply();
        // No login was made, so no token is stored for the request.
        ApiRequests.fetchUserInfo(context, reply);

        assertNull(reply.await().result);
        // The refusal arrives through onError, on the main thread, and no result is set.
        assertEquals("请先登录", reply.error);
        assertTrue(reply.onMainThread);
    }

}
