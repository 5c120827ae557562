/*
 * Shows one image full-screen. Depending on the "from" extra, it either adds details and a
 * recovery action for a recoverable image or shows only the picture. Mode 1 receives or builds a
 * WWImgModel, fills the deletion time, pixel size and byte size fields, and keeps the model in
 * imageList. Its recovery button checks login and the remaining count, raises
 * AppConfig.recoverFlag for the main screen, and passes imageList to RecoverController. Modes 2
 * and 3 only display a path with a cross-fade, mode 4 turns the button into a media-scan request
 * for its path, and as a StatusListener the screen also loads a delivered URL into the same view.
 */
package cn.ixdemex.datarecovery.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.dialog.RechargeTipDialog;
import cn.ixdemex.datarecovery.dialog.RepairProgressDialog;
import cn.ixdemex.datarecovery.example.util.ToastUtils;
import cn.ixdemex.datarecovery.model.WWImgModel;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;
import cn.ixdemex.datarecovery.recover.RecoverController;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.image.ImageUtils;
import cn.ixdemex.datarecovery.widget.TouchImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import com.network.base.StatusListener;

import java.io.File;
import java.util.ArrayList;

public class WWPreActivity extends BaseActivity implements View.OnClickListener, StatusListener {
    /**
     * Skips both Glide's memory and disk caches, so every load reads the source again.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.mipmap.pic_loading)
            .error(R.mipmap.pic_load_error)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE);
    private RelativeLayout imageInfoLayout;
    private ImageView waterMarkView;
    private Button recoveryButton;
    private TextView deleteTimeText;
    private TextView fileLengthText;
    private TextView fileSizeText;
    /**
     * A 300 ms cross-fade used by modes 2, 3 and 4 and by onSuccess; mode 1 loads without it.
     */
    private DrawableCrossFadeFactory transitionOptions =
            new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();


    private TouchImageView previewImage;

    /**
     * Holds what the recovery button hands to RecoverController. initView clears it, and mode 1 of
     * initData adds one model.
     */
    private ArrayList<WWImgModel> imageList = new ArrayList<>();

    private boolean isRecovering = false;
    int pageIndex;

    RepairProgressDialog previewLoader;

    @Override
    protected void initView() {
        imageList.clear();
        setStatusBarLight(true);
        // The title bar's right button is shown only in mode 1; without extras its visibility is
        // left untouched.
        if(getIntent().getExtras() != null){
            if(getIntent().getExtras().getInt("from") == 1){
                setRightVisible(true);
            }else{
                setRightVisible(false);
            }
        }
        bindBackFinish(this);
        setTitleBarVisible(true);
        setTitleText("");
        setBackVisible(true);
        // Clicks on the right button also go to onClick, where the login check runs first.
        setRightButtonText(" ", this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void initData() {
        CommonUtils.setTranslucentStatusBar(this,getResources().getColor(R.color.white));
        previewImage = findViewById(R.id.iv_preview);
        waterMarkView = findViewById(R.id.water);
        recoveryButton = findViewById(R.id.btn_recovery);
        imageInfoLayout = findViewById(R.id.image_info);
        deleteTimeText = findViewById(R.id.deleteTime);
        fileLengthText = findViewById(R.id.fileLength);
        fileSizeText = findViewById(R.id.fileSize);
        recoveryButton.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int from = bundle.getInt("from");
            // Mode 2 hides the info panel and the recovery button. Every other value, including a
            // missing extra that reads as 0, shows them unless a later branch hides them again.
            imageInfoLayout.setVisibility(from==2?View.GONE:View.VISIBLE);
            recoveryButton.setVisibility(from==2?View.GONE:View.VISIBLE);
            if (from == 2) {
                waterMarkView.setVisibility(View.GONE);
                String fileName = bundle.getString("image1");
                Glide.with(this).load(fileName)
                        .apply(requestOptions.override(CommonUtils.screenWidth))
                        .transition(DrawableTransitionOptions.with(transitionOptions))
                        .into(previewImage);
            } else if (from == 1) {
                // Takes a serialized WWImgModel from "image"; when that is absent, one is built
                // from the "imagePath" string by ImageUtils.
                final WWImgModel image = (WWImgModel) bundle.getSerializable("image");
                if (image == null) {
                    String path = bundle.getString("imagePath");
                    WWImgModel imageModel = ImageUtils.createImageModel(path);
                    // A separate bitmap-only load reads the decoded width and height for the size
                    // field; the preview itself is a second load of the same path.
                    Glide.with(this).asBitmap().load(imageModel.getPath())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if(resource != null) {
                                        int width = resource.getWidth();
                                        int height = resource.getHeight();
                                        fileSizeText.setText("" + width + "" + height);
                                    }else{
                                        fileSizeText.setText("未获取到图片信息");
                                    }
                                }
                            });
                    Glide.with(this).load(imageModel.getPath())
                            .apply(requestOptions.override(CommonUtils.screenWidth))
                            .into(previewImage);
                    // The time is formatted as year-month-day hour:minute:second. The length comes
                    // from the file system and is 0 if the path does not exist.
                    String dateString = CommonUtils.formatTime(imageModel.getTime(), "yyyy-MM-dd HH:mm:ss");
                    deleteTimeText.setText("" + dateString);
                    // This model is what the recovery button later sends to RecoverController.
                    imageList.add(imageModel);
                    long length = new File(imageModel.getPath()).length();
                    String fileLength = CommonUtils.formatFileSize(length);
                    fileLengthText.setText("" + fileLength);
                } else {
                    // Same steps as the branch above, for a model that was passed in directly.
                    Glide.with(this).asBitmap().load(image.getPath())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if(resource != null) {
                                        int width = resource.getWidth();
                                        int height = resource.getHeight();
                                        fileSizeText.setText("" + width + "" + height);
                                    }else{
                                        fileSizeText.setText("未获取到图片信息");
                                    }
                                }
                            });
                    Glide.with(this).load(image.getPath())
                            .apply(requestOptions.override(CommonUtils.screenWidth))
                            .into(previewImage);
                    String dateString = CommonUtils.formatTime(image.getTime(), "yyyy-MM-dd HH:mm:ss");
                    deleteTimeText.setText("" + dateString);
                    imageList.add(image);
                    long length = new File(image.getPath()).length();
                    String fileLength = CommonUtils.formatFileSize(length);
                    fileLengthText.setText("" + fileLength);
                }
            } else if (from == 3){
                // Hides all extras explicitly, because the visibility lines above show them for
                // every mode other than 2.
                imageInfoLayout.setVisibility(View.GONE);
                recoveryButton.setVisibility(View.GONE);
                waterMarkView.setVisibility(View.GONE);
                String fileName = bundle.getString("image1");
                Glide.with(this).load(fileName)
                        .apply(requestOptions.override(CommonUtils.screenWidth))
                        .transition(DrawableTransitionOptions.with(transitionOptions))
                        .into(previewImage);
            }else if(from == 4){
                // Mode 4 loads "path" and keeps the recovery button visible, since onClick uses it
                // to request a media scan.
                recoveryButton.setText("");
                waterMarkView.setVisibility(View.GONE);
                imageInfoLayout.setVisibility(View.GONE);
                String path = bundle.getString("path");
                Glide.with(this).load(path)
                        .apply(requestOptions.override(CommonUtils.screenWidth))
                        .transition(DrawableTransitionOptions.with(transitionOptions))
                        .into(previewImage);
            }
        }
    }

    private void showRepairSuccessDialog() {
        RechargeTipDialog tipDialog = new RechargeTipDialog(this);
        tipDialog.setTitleText("");
        tipDialog.setContentText("恭喜你已经完成修复照片,请在相册中查看");
        tipDialog.setSureButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.setCancelButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }


    @Override
    public void onClick(View v) {
        // Every click, the title bar's right button included, first checks login. No login data or
        // an empty access token sends the user to WWLoginActivity and nothing else happens.
        WWWXRes loginInfo = UserDataStore.getLoginInfo(this);
        if(loginInfo.data == null||TextUtils.isEmpty(loginInfo.data.accessToken)){
            CommonUtils.startActivity(this,WWLoginActivity.class);
        }else {
            // Once logged in, only the recovery button does anything.
            if (v.getId() == R.id.btn_recovery) {

                Bundle bundle = getIntent().getExtras();
                // Mode 4 asks the media scanner to index the file at "path" and closes the screen.
                // Any exception, such as a missing path, is printed and the screen stays open.
                if(bundle != null && bundle.getInt("from") == 4){
                    String path = bundle.getString("path");
                    try {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(path);
                        intent.setData(Uri.fromFile(file));
                        BaseActivity.getCurrent().sendBroadcast(intent);
                        ToastUtils.show("");
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else {
                    // Users whose vipType is not 1 need a remaining count of at least 1. Example:
                    // remaining 0 with vipType 0 opens WWVipActivity, while remaining 0 with
                    // vipType 1 goes on to recover.
                    if (UserDataStore.getRemainCount(this) < 1 && UserDataStore.getLoginInfo(this).data.vipType != 1) {
                        CommonUtils.showToast(this, "已无免费次数");
                        CommonUtils.startActivity(this, WWVipActivity.class);
                    } else {
                        // Closes the scanning screen when its static instance is set. It then
                        // raises the flag that WWMainActivity.onActivityResult reads to open the
                        // recovery tab and recount pictures.
                        if (WWScanningActivity.instance != null) {
                            WWScanningActivity.instance.finish();
                        }
                        AppConfig.recoverFlag = 1;
                        RecoverController controller = new RecoverController(this);
                        controller.recoverImages(imageList);
                    }
                }
            }
        }
    }


    private void resetState() {
        pageIndex = 0;
        isRecovering = false;
    }

    private void clearCachedData() {

    }




    private void hideLoadingIndicator() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared flag whenever this screen is destroyed, whether or not recovery ran.
        AppConfig.recoverFlag = 0;
    }

    @Override
    public void onSuccess(String url) {
        hideLoadingIndicator();
        Glide.with(this).load(url)
                .apply(requestOptions.override(CommonUtils.screenWidth))
                .transition(DrawableTransitionOptions.with(transitionOptions))
                .into(previewImage);
    }

    @Override
    public void onFailure() {

        // On failure, the loading state is turned off and a toast is shown.
        setLoading(false);
        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
    }
}
