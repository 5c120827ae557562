/*
 * Lets the user attach a screenshot and submit it through submitGoodComment. pickImage opens the
 * gallery, and onActivityResult decodes the picked image, rotates it by its EXIF angle, keeps it
 * in imageBase64 as a data URI and inserts it inline into editMessage. Commit needs both an image
 * and non-blank text, sends imageBase64, and on an accepted reply refreshes the user's counts
 * through fetchUserInfo before finishing.
 */
package cn.ixdemex.datarecovery.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.api.ApiRequests;
import cn.ixdemex.datarecovery.example.util.ToastUtils;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.image.ImageUtils;
import cn.ixdemex.datarecovery.network.Response.WWAdResponse;
import cn.ixdemex.datarecovery.network.Response.WWUploadCountRes;
import cn.ixdemex.datarecovery.network.NetworkClient;

import com.google.gson.Gson;

import java.io.File;

public class WWScoreSActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText editMessage;
    /**
     * Matches the code pickImage starts the picker with; onActivityResult's parameter of the same
     * name hides this field.
     */
    private final int requestCode = 1000;
    /**
     * Null until a pick succeeds; each later pick overwrites it, so only the latest image is sent.
     */
    private String imageBase64;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setStatusBarColor(this, getResources().getColor(R.color.white), 2);
        setContentView(R.layout.activity_upscore);
        initViews();
    }

    protected void initViews() {
        this.findViewById(R.id.linear_add).setOnClickListener(this);
        this.findViewById(R.id.bt_commit).setOnClickListener(this);
        this.findViewById(R.id.back).setOnClickListener(this);
        this.editMessage = this.findViewById(R.id.edit_message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_commit:
                // Both an image and non-blank message text are required; either one missing gives
                // the same toast.
                if (this.imageBase64 == null || TextUtils.isEmpty(this.editMessage.getText().toString().trim()) || TextUtils.equals("", this.editMessage.getText().toString().trim())) {
                    Toast.makeText(this, "请添加截图作为凭证", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Only imageBase64 is passed; the message text is not sent.
                ApiRequests.submitGoodComment(this, this.imageBase64, new NetworkClient.ResultListener() {
                    @Override
                    public void onSuccess(Object response) {
                        WWAdResponse adResponse = new Gson().fromJson(response.toString(), WWAdResponse.class);
                        // The reply must both succeed and carry status 1, otherwise its message is
                        // shown; errors reach the empty onError and show nothing.
                        if (adResponse.isSucceed && adResponse.data.status == 1) {
                            WWScoreSActivity.this.refreshUploadCount();
                        } else {
                            ToastUtils.show(adResponse.dataMessage());
                        }
                    }

                    @Override
                    public void onError(String msg) {
                    }
                });
                break;
            case R.id.linear_add:
                pickImage();
                break;
            default:
                break;
        }
    }

    /**
     * Runs only after an accepted submission; counts are stored through
     * CommonUtils.updateUserCounts before the screen closes, and a failed reply leaves the screen
     * open.
     */
    private void refreshUploadCount() {
        ApiRequests.fetchUserInfo(this, new NetworkClient.ResultListener() {
            @Override
            public void onSuccess(Object response) {
                WWUploadCountRes uploadCountRes = new Gson().fromJson(response.toString(), WWUploadCountRes.class);
                if (uploadCountRes.isSucceed) {
                    ToastUtils.show("评论成功");
                    CommonUtils.updateUserCounts(WWScoreSActivity.this, uploadCountRes);
                    WWScoreSActivity.this.finish();
                } else {
                    ToastUtils.show("请求用户信息失败！请重新登录");
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    public void pickImage() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any successful result is treated as
        // a picked image.
        if (resultCode == RESULT_OK) {
            // If no data or Uri comes back, imageFile stays null and a later step throws; the
            // catch swallows it, and because imageBase64 is set only after decoding and rotating,
            // any failure keeps its earlier value.
            File imageFile = null;
            try {
                if (data != null && data.getData() != null) {
                    imageFile = ImageUtils.getFileFromUri(this, data.getData());
                }
                final Uri imageUri = Uri.fromFile(imageFile);
                Bitmap bitmap = ImageUtils.decodeSampledBitmap(this, imageUri);
                bitmap = ImageUtils.rotateBitmap(bitmap, ImageUtils.getExifRotation(imageFile.getAbsolutePath()));
                this.imageBase64 = ImageUtils.bitmapToDataUri(bitmap);
                String htmlTagFormat = "<img src=\"" + imageFile.getAbsolutePath() + "\"/>";
                SpannableString spannableString = ImageUtils.createImageSpan(htmlTagFormat, this, bitmap);
                insertImage(spannableString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the span at the cursor and moves the cursor past it: cursor 5 and a span of length
     * 30 leave the cursor at 35.
     */
    private void insertImage(SpannableString spannableString) {
        Editable editable = this.editMessage.getText();
        int cursorPosition = this.editMessage.getSelectionStart();
        editable.insert(cursorPosition, spannableString);
        this.editMessage.setText(editable);
        this.editMessage.setSelection(cursorPosition + spannableString.length());
        this.editMessage.setFocusableInTouchMode(true);
        this.editMessage.setFocusable(true);
    }
}
