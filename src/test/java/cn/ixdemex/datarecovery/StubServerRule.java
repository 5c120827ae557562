/*
 * JUnit rule that gives each test a fresh StubServer and the matching AppConfig.serverUrl, plus
 * helpers for waiting on asynchronous work. Robolectric runs posted callbacks only when the main
 * looper is idled. So await spins the looper in 10 ms steps until a condition holds, and Reply
 * records a NetworkClient callback and waits through that same await. login chains the two to get
 * a session and store it.
 */
package cn.ixdemex.datarecovery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Test helper for Robolectric tests: runs the stand-in server (stubs/) on a free port for each
 * test and points the app at it (AppConfig.serverUrl), then stops it and clears the setting.
 * <pre>
 * &#64;Rule public final StubServerRule server = new StubServerRule();
 * ... server.stub.users.byPhone(..), server.login("13800000000"), StubServerRule.await(() -> ...)
 * </pre>
 */
public class StubServerRule extends ExternalResource {
    /** The running stand-in server: users, messageInfos, url(). */
    public StubServer stub;

    @Override
    protected void before() throws Exception {
        stub = StubServer.start(0);
        AppConfig.serverUrl = stub.url();
        // FileProvider keeps the roots it read first in a static cache, but every Robolectric test
        // has storage folders of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so reflection is needed. Clearing it makes FileProvider
        // rebuild its roots from this test's folders instead of reusing paths cached by an earlier
        // test.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Override
    protected void after() {
        // ExternalResource calls after even when the test fails, so the static URL never outlives
        // the server it pointed at.
        stub.stop();
        AppConfig.serverUrl = null;
    }

    /**
     * Signs phone in through the stub's login-with-val-code and saves the reply with
     * UserDataStore.saveLoginInfo, as the login screen does: CommonUtils.hasAccessToken is then true.
     */
    public WWWXRes login(String phone) throws Exception {
        Reply reply = new Reply();
        // The code 1234 must be accepted by the stub's login route, or the assertion below fails
        // with the reported error.
        NetworkClient.postJsonAsync("https://api.example/api/v1/account/login-with-val-code",
                new JSONObject().put("mobile", phone).put("valCode", "1234").toString(), reply);
        // await idles until either field is set; a refusal puts its error text into the failure
        // message.
        assertTrue("login refused: " + reply.await().error, reply.result != null);
        WWWXRes res = new Gson().fromJson(reply.result, WWWXRes.class);
        UserDataStore.saveLoginInfo(RuntimeEnvironment.getApplication(), res);
        return res;
    }

    /** Idles the main looper until condition holds; fails the test after 10 s. */
    public static void await(BooleanSupplier condition) {
        // The condition is checked before each idle, so one that already holds returns without
        // idling the looper at all.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns the checked interrupt into a test failure, so await needs no throws
                // clause.
                throw new AssertionError(e);
            }
        }
        // Checks once more after the loop, so a condition that became true on the last idle still
        // passes.
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** A ResultListener that keeps what it was told (and whether on the main thread); await() waits for it. */
    public static class Reply implements NetworkClient.ResultListener {
        public String result;
        public String error;
        public boolean onMainThread;

        @Override
        public void onSuccess(Object result) {
            this.result = result.toString();
            // Records the delivering thread; tests assert that callbacks arrive on the main
            // looper.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onError(String message) {
            error = message;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        public Reply await() {
            // Ends on whichever callback comes first; since onSuccess stores result.toString(),
            // even an empty payload counts as a result.
            StubServerRule.await(() -> result != null || error != null);
            return this;
        }
    }
}
