/*
 * Screen that shows one image whose address comes from the "path" intent extra and saves it when
 * the download button is pressed. The file goes into AppConfig.imageDir under a timestamp name.
 * Once the file is written, onFileReady asks the media scanner to index it, then importToGallery
 * reports the use to the server and updates the remaining count kept in UserDataStore. Both the
 * success and the failure branch of that report close the screen, except when the server answers
 * without isSucceed. onDestroy resets the shared AppConfig.repairState to 0.
 */
package cn.ixdemex.datarecovery.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.api.ApiRequests;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.dialog.TipDialog;
import cn.ixdemex.datarecovery.model.WWImgModel;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.network.Response.WWUploadCountRes;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.widget.TouchImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.gson.Gson;
import com.loading.LoadingDialog;
import com.network.base.DownloadHelper;
import com.network.base.ProgressListener;

import java.io.File;
import java.util.ArrayList;

public class WWDownloadActivity extends BaseActivity implements View.OnClickListener {

    LoadingDialog loadingDialog;
    private Button downloadButton;
    private TouchImageView photoView;
    private RelativeLayout rootLayout;
    /**
     * Shows a placeholder while loading and an error image on failure, and skips both the memory
     * and the disk cache, so each display loads the image again.
     */
    private RequestOptions displayOptions = new RequestOptions().placeholder(R.mipmap.pic_loading)
            .error(R.mipmap.pic_load_error)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * Cross-fades from the placeholder to the loaded image over 300 ms.
     */
    private DrawableCrossFadeFactory transitionOptions = new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();
    private ArrayList<WWImgModel> imageList = new ArrayList<>();
    private boolean isProcessing = false;

    /**
     * Sets the pending counter back to 0 and clears the busy flag.
     */
    private void resetState() {
        pendingCount = 0;
        isProcessing = false;
    }

    /**
     * Both buttons only dismiss the dialog; the cancel button is given an empty label.
     */
    private void showSuccessDialog(){
        final TipDialog dialog = new TipDialog(this);
        dialog.setTitleText("已完成");
        dialog.setContentText("恭喜你已经完成修复照片,请在相册中查看");
        dialog.setSureButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    int pendingCount;
    /**
     * The two outcomes of the usage report are handled differently: a network error still counts
     * the use locally, while a success takes the remaining count from the server.
     */
    private void importToGallery(String imagePath) {
        ApiRequests.uploadUsedCount(this,  1, 2, new NetworkClient.ResultListener() {
            @Override
            public void onError(String errorMsg) {
                showLoading(false);
                // Even after the report fails, the user is told the image was imported whenever a
                // path was passed in.
                if (imagePath != null) {
                    Toast.makeText(WWDownloadActivity.this, "已导入相册，请在相册中查看", Toast.LENGTH_SHORT).show();
                }

                // Lowers the stored count by one without going below zero: 3 becomes 2, and 0
                // stays 0.
                int count_total = UserDataStore.getRemainCount2(WWDownloadActivity.this);
                if(count_total > 0){
                    count_total  -= 1;
                } else {
                    count_total = 0;
                }
                UserDataStore.setRemainCount(WWDownloadActivity.this, count_total, 2);
                finish();
            }

            @Override
            public void onSuccess(Object response) {
                // Parses the response text into a WWUploadCountRes, reading it with toString().
                WWUploadCountRes count = new Gson().fromJson(response.toString(), WWUploadCountRes.class);
                showLoading(false);
                // If the server returns isSucceed false, the loading indicator is hidden but
                // nothing is shown and the screen stays open.
                if (count.isSucceed) {
                    Toast.makeText(WWDownloadActivity.this, "已导入相册，请在相册中查看", Toast.LENGTH_SHORT).show();
                    UserDataStore.setRemainCount(WWDownloadActivity.this, count.data.remainCount2, 2);
                    finish();
                }
            }
        });
    }

    /**
     * Receives a percentage from 0 to 100 from the download listener; it does nothing with it.
     */
    public void onProgress(int progress) {

    }

    /**
     * Called with -1 when the download fails; it hides the loading indicator and shows a failure
     * toast.
     */
    public void onError(int errorCode) {
        showLoading(false);
        Toast.makeText(this, "修复失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs after the download finishes, with the path of the saved file.
     */
    public void onFileReady(String path) {
        try {
            // Make the saved file visible in the gallery
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                CommonUtils.scanVideoFile(this, new File(path));
            } else {
                Intent scanIntent = new Intent(
                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                Uri fileUri = Uri.fromFile(new File(path));
                scanIntent.setData(fileUri);
                getAppContext().sendBroadcast(scanIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        importToGallery(path);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initView() {
        CommonUtils.setStatusBarColor(this, getResources().getColor(R.color.download_status_bar));
        photoView = findViewById(R.id.iv_photo);
        downloadButton = findViewById(R.id.btn_download);
        rootLayout = findViewById(R.id.rl_root);

        downloadButton.setOnClickListener(this);

        // Without extras no image is loaded, and the download button then does nothing either.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String url = bundle.getString("path");
            Glide.with(this)
                    .load(url)
                    .apply(displayOptions.override(CommonUtils.DEFAULT_IMAGE_OPTION))
                    .transition(DrawableTransitionOptions.with(transitionOptions))
                    .into(photoView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_download) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                try {
                    String url = bundle.getString("path");
                    // Names the file by the current time in milliseconds, for example 12345.jpg,
                    // and creates the folder if it is missing.
                    File file = new File(AppConfig.imageDir, System.currentTimeMillis() + ".jpg");
                    file.getParentFile().mkdirs();
                    DownloadHelper.download(url, file.getPath(), new ProgressListener() {
                        @Override
                        public void onFinish() {
                            onFileReady(file.getPath());
                        }

                        @Override
                        public void onError(Throwable t) {
                            WWDownloadActivity.this.onError(-1);
                        }

                        @Override
                        public void onProgress(long bytesRead, long totalSize) {
                            // Turns bytes into a percentage: 512 of 2048 bytes gives 25. An
                            // unknown or zero total gives 0, which avoids division by zero.
                            WWDownloadActivity.this.onProgress(totalSize > 0 ? (int) (bytesRead * 100 / totalSize) : 0);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.repairState = 0;
    }

    @Override
    protected void initData() {
        imageList.clear();
        setTitleBarVisible(true);

        if (getIntent().getExtras() != null) {
            // Opened with extras, the screen hides its back button.
            setBackVisible(false);
        }

        // The left and right title-bar buttons are routed to onClick, which acts only on the
        // download button's id, so taps on them reach it but trigger nothing.
        setLeftClickListener(this);
        setTitleVisible(true);
        setTitleText("照片处理结果");

        setRightVisible(true);
        setRightButton(" ", this);
    }
}
