/*
 * Checks the trimmed phone and code, posts them with the common request fields and parses the
 * reply as WWWXRes. A reply counts as a login only when isSucceed is true, data is present and it
 * has a non-empty accessToken. Then the whole reply is saved through UserDataStore, the static
 * callback runs, RESULT_OK is set and the screen closes. Otherwise the server's message, or the
 * network error text, is toasted and the screen stays open.
 */
package cn.ixdemex.datarecovery.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.example.util.ToastUtils;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login by phone number and verification code. The reply is saved as the login info; the screen
 * that registered a LoginCallback is told, and the caller gets RESULT_OK.
 */
public class WWLoginActivity extends BaseActivity implements View.OnClickListener {

    public interface LoginCallback {
        void onNetworkRetry();
    }

    /**
     * Static and never cleared in this class, so the last registered callback stays in place
     * across logins until it is set again.
     */
    private static LoginCallback loginCallback;

    private EditText phoneEdit;
    private EditText codeEdit;

    /**
     * A later call replaces the earlier callback; passing null stops the notification.
     */
    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        setTitleBarVisible(true);
        setBackVisible(true);
        setRightVisible(false);
        bindBackFinish(this);
        setTitleText("登录");
        phoneEdit = findViewById(R.id.et_phone);
        codeEdit = findViewById(R.id.et_code);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the login button goes on; any other view wired to this listener is ignored.
        if (v.getId() != R.id.btn_login) {
            return;
        }
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // The phone is checked before the code, so with both empty only the phone prompt shows.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入验证码");
            return;
        }
        login(phone, code);
    }

    private void login(String phone, String code) {
        JSONObject params = CommonUtils.buildRequestParams(this);
        try {
            params.put("mobile", phone);
            params.put("valCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkClient.postJsonAsync("https://api.example/api/v1/account/login-with-val-code", params.toString(), new NetworkClient.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                WWWXRes loginRes = new Gson().fromJson(result.toString(), WWWXRes.class);
                // All three must hold. A success reply with no data or an empty token is treated
                // as a failure, and its message is toasted.
                if (loginRes.isSucceed && loginRes.data != null && !TextUtils.isEmpty(loginRes.data.accessToken)) {
                    UserDataStore.saveLoginInfo(WWLoginActivity.this, loginRes);
                    ToastUtils.show("登录成功");
                    if (loginCallback != null) {
                        // Runs before finish and after the save, so the registered screen can
                        // retry with the new login info already stored.
                        loginCallback.onNetworkRetry();
                    }
                    // Set before finish so that the caller receives RESULT_OK; leaving by the back
                    // button keeps the default result.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.show(loginRes.message);
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.show(msg);
            }
        });
    }
}
