/*
 * Checks the trimmed feedback text, adds it and the trimmed contact to the common request fields
 * and posts them as JSON. The reply is read as WWUploadCountRes. On success a thank-you toast
 * shows and the screen closes; otherwise the server's message is toasted. Network and HTTP errors
 * are toasted as they arrive.
 */
package cn.ixdemex.datarecovery.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.example.util.ToastUtils;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.network.Response.WWUploadCountRes;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback: the text and an optional contact go to the server.
 */
public class WWFBActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEdit;
    private EditText contactEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        setTitleBarVisible(true);
        setBackVisible(true);
        setRightVisible(false);
        bindBackFinish(this);
        setTitleText("意见反馈");
        contentEdit = findViewById(R.id.et_content);
        contactEdit = findViewById(R.id.et_contact);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        String content = contentEdit.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected before any request is made.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("请输入反馈内容");
            return;
        }
        JSONObject params = CommonUtils.buildRequestParams(this);
        try {
            params.put("content", content);
            // The contact is optional and is sent even when empty.
            params.put("contact", contactEdit.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkClient.postJsonAsync("https://api.example/api/v1/start-info/send-feed-back", params.toString(), new NetworkClient.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // Parsed on the main thread, where NetworkClient delivers it; only the isSucceed
                // flag and the message are used.
                WWUploadCountRes res = new Gson().fromJson(result.toString(), WWUploadCountRes.class);
                if (res.isSucceed) {
                    ToastUtils.show("反馈成功，感谢您的建议");
                    // The screen closes only after a successful reply, so the typed text stays if
                    // the server rejects it.
                    finish();
                } else {
                    ToastUtils.show(res.message);
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtils.show(msg);
            }
        });
    }
}
