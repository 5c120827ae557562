/*
 * Runs one photo-repair attempt from the page in view, and the page index held in position decides
 * the title, the seek bar styling, the quota branch and which repair path runs. A tap on a page
 * image goes through onClick, then the storage check on API 23 and up, then checkQuotaAndRepair
 * and pickImage; onActivityResult turns the picked URI into a file path and calls processImage or
 * repairImage. The free first try and pages 5, 7 and 8 are enhanced through ImageUtils with this
 * activity passed as the StatusListener, while the other pages go through upload, status polling
 * and download. Outside the free try, onSuccess hands over to saveToAlbum, which settles the
 * remaining count with the server and closes the screen with result 1002. Shared state that
 * crosses these callbacks is position, imagePath, tempFile, uploadedImageUrl and the free-use flag
 * kept by TokenManager.
 */
package cn.ixdemex.datarecovery.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.api.ApiRequests;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.dialog.FreeTipDialog;
import cn.ixdemex.datarecovery.dialog.PermissionDialog;
import cn.ixdemex.datarecovery.dialog.RepairTypeDialog;
import cn.ixdemex.datarecovery.dialog.VipNotifyDialog;
import cn.ixdemex.datarecovery.example.util.ToastUtils;
import cn.ixdemex.datarecovery.model.WWRepairTypeModel;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.network.Response.WWDownloadRes;
import cn.ixdemex.datarecovery.network.Response.WWQueryRes;
import cn.ixdemex.datarecovery.network.Response.WWUploadCountRes;
import cn.ixdemex.datarecovery.network.Response.WWUploadRes;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;
import cn.ixdemex.datarecovery.ui.adapter.ViewPagerAdapter;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.image.ImageUtils;
import cn.ixdemex.datarecovery.util.TokenManager;
import cn.ixdemex.datarecovery.widget.VerticalViewPager;

import com.google.gson.Gson;
import com.loading.LoadingDialog;
import com.network.base.StatusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows nine repair pages in a vertical pager. Tapping a page image runs permission, quota,
 * picker, then either local enhancement or the upload, poll and download path. Results come back
 * through onSuccess and onFailure.
 */
public class WWDDActivity extends BaseActivity implements View.OnClickListener, StatusListener {

    private TextView titleView;
    /**
     * Index of the page in view, from 0 to 8. It is set from the intent extra, kept in step with
     * the pager by the page listener, and read later by the quota check, the repair choice and the
     * success branch.
     */
    private int position;
    private RelativeLayout pageBackground;
    private VerticalViewPager pager;
    /**
     * First entry of the upload reply's mdf list. It is the body posted to the status endpoint on
     * each poll, including every 3-second retry.
     */
    private String uploadedImageUrl;
    /**
     * Compared against 10002 to decide whether the free-try branches in checkQuotaAndRepair,
     * onActivityResult and onSuccess can apply.
     */
    private int channelId;
    private ArrayList<String> paths;
    private LoadingDialog loadingDialog;
    /**
     * While this is null, repairImage sends repair id 0 with the upload.
     */
    private WWRepairTypeModel repairType;
    /**
     * Compressed copy made by repairImage for pages 5, 7 and 8. onSuccess deletes it on both of
     * its branches.
     */
    private File tempFile;
    /**
     * Request code passed to startActivityForResult by pickImage.
     */
    private final int pickRequestCode = 1000;
    /**
     * The nine inflated page views, indexed by page position. initPages fills the list and shares
     * it with the pager adapter, and setSeekBarDrawable looks views up by index here.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * Main-thread handler that schedules the 3-second status re-polls from pollRepairStatus.
     */
    private Handler handler = new Handler();

    @Override
    protected void initView() {
        CommonUtils.setLightStatusBar(this, true);
    }

    @Override
    protected void initData() {
        // Integer.parseInt throws NumberFormatException if the meta-data value is not a number, so
        // this screen needs a numeric channel entry in the manifest.
        channelId = Integer.parseInt(CommonUtils.getMetaData(this, "UMENG_CHANNEL"));
        findViewById(R.id.deal_back).setOnClickListener(this);
        titleView = findViewById(R.id.title_deal);
        pageBackground = findViewById(R.id.page_bg);
        pager = findViewById(R.id.verticalViewPager);
        // When function 1 is not hidden, the free-use flag is set right away. Each later free-try
        // check requires that flag to be false, so on such builds channel 10002 never reaches the
        // free dialog or the local free enhancement.
        if (!CommonUtils.isFunctionHidden(this, 1)) {
            TokenManager.setFreeUsed(this, true);
        }
        // Runs after the view lookups because applyPageStyle writes to titleView and
        // pageBackground, and setCurrentItem needs pager.
        initPages();
        initLoadingDialog();
    }

    private void initPages() {
        // getExtras() is dereferenced directly, so the launching intent must carry extras. A
        // missing "position" key reads as 0, the first page.
        position = getIntent().getExtras().getInt("position");
        // Builds nine pages to match cases 0 to 8 in applyPageStyle and styleSeekBar. The image on
        // each page routes its click to onClick, and every seek bar is styled by its index before
        // the view is stored.
        for (int i = 0; i < 9; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.repair_layout_item, null);
            ImageView svipFlagIv = view.findViewById(R.id.img_svip_flag);
            TextView repairTv = view.findViewById(R.id.repair_tv);
            view.findViewById(R.id.repair_img).setOnClickListener(this);
            SeekBar seekBar = view.findViewById(R.id.seekBar);
            styleSeekBar(i, seekBar);
            pageViews.add(view);
        }
        pager.setAdapter(new ViewPagerAdapter(pageViews));
        // The starting page is styled directly because the change listener is added only after
        // setCurrentItem, so that listener does not cover the first page shown.
        applyPageStyle(position);
        pager.setCurrentItem(position);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The parameter shadows the field, so the outer instance is named explicitly.
                // Later taps and success handling read this stored value.
                WWDDActivity.this.position = position;
                applyPageStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void pickImage() {
        // Opens the gallery for images only. The chosen item comes back to onActivityResult as a
        // URI that is either a content URI or a bare file path.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, pickRequestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deal_back:
                finish();
                break;
            case R.id.repair_img:
                // On API 23 and up the runtime storage check comes first. Older versions grant
                // storage at install time and go straight to the quota check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();
                } else {
                    checkQuotaAndRepair();
                }
                break;
        }
    }

    private void checkQuotaAndRepair() {
        WWWXRes.Response loginData = UserDataStore.getLoginInfo(this).data;
        boolean isVip = TokenManager.isFreeUsed(this);
        // A null login record skips the quota gate and opens the picker. When remainCount2 is 0,
        // channel 10002 on page 0 with the free-use flag unset gets the free-try dialog, and every
        // other case gets the VIP notice. For example, a count of 2 opens the picker, and a count
        // of 0 on page 3 shows the VIP notice.
        if (loginData != null && loginData.remainCount2 == 0) {
            if (channelId == 10002 && position == 0 && !isVip) {
                FreeTipDialog.show(this);
            } else {
                VipNotifyDialog.show(this);
            }
        } else {
            pickImage();
        }
    }

    private void showRepairTypeDialog() {
        RepairTypeDialog repairTypeDialog = RepairTypeDialog.show(this);
        repairTypeDialog.setClickListener(repairTypeModel ->
                onRepairTypeSelected(repairTypeDialog, repairTypeModel));
    }

    private void onRepairTypeSelected(RepairTypeDialog repairTypeDialog, WWRepairTypeModel repairTypeModel) {
        repairTypeDialog.dismiss();
        repairType = repairTypeModel;
        pickImage();
    }

    private void requestStoragePermission() {
        try {
            String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
            String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
            String[] permissions = new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
            // Only the write permission is checked here, but both storage permissions are
            // requested together under code 1024, which onRequestPermissionsResult matches.
            if (ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1024);
            } else {
                checkQuotaAndRepair();
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the tap then does nothing further.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permissions are checked again through checkSelfPermission rather than read from
        // grantResults. If either is missing, the repair does not continue. Instead a dialog is
        // shown whose confirm button opens this app's details page in system settings.
        if (requestCode == 1024) {
            if (ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                // 有存储权限
                checkQuotaAndRepair();
            } else {
                // 没有存储权限
                final PermissionDialog askPermissionDialog = new PermissionDialog(this);
                askPermissionDialog.setConfirmListener(view -> {
                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(settingsIntent);
                });
                askPermissionDialog.show();
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deal;
    }

    protected void initLoadingDialog() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(this);
        builder.setShowMessage(true);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.loading));
        builder.setCancelOutside(false);
        builder.setCancelOutside(true);
        loadingDialog = builder.create();
    }

    /**
     * Checks for null and for the current showing state, so a repeated show or hide has no effect.
     * Before initLoadingDialog has run, the method does nothing.
     */
    public void showLoading(boolean isShow) {
        if (loadingDialog != null && isShow && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else if (loadingDialog != null && !isShow && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Path of the last picked image. onActivityResult sets it and passes it to processImage or
     * repairImage.
     */
    private String imagePath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    Cursor cursor = this.getContentResolver().query(uri,
                            new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    // A null cursor ends the result handling with a not-found toast before the
                    // loading dialog is shown.
                    if (null == cursor) {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cursor.moveToFirst();
                    imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                } else {
                    imagePath = uri.getPath();
                }
            }
            // The loading dialog stays up until onSuccess, onFailure or one of the error branches
            // hides it.
            showLoading(true);
            boolean isVip = TokenManager.isFreeUsed(this);
            int curCount = UserDataStore.getRemainCount2(this);
            // Free-try condition: channel 10002, the free-use flag unset, page 0, and a remaining
            // count of 0 read from UserDataStore. When all hold, the uncompressed image goes to
            // local enhancement. Otherwise repairImage chooses between compression and upload by
            // page.
            if (channelId == 10002 && !isVip && position == 0 && curCount == 0) {
                processImage(imagePath);
            } else {
                repairImage(position, new File(imagePath));
            }
        } else if (requestCode == pickRequestCode && resultCode == 1000) {
            initPages();
        }
    }

    @Override
    public void onSuccess(String path) {
        showLoading(false);
        boolean isVip = TokenManager.isFreeUsed(this);
        // Same free-try test as onActivityResult, without the count check. Setting the flag here
        // uses up the free try. That branch skips the server count update and leaves the screen
        // open.
        if (channelId == 10002 && !isVip && position == 0) {
            TokenManager.setFreeUsed(this, true);
            if (tempFile != null) {
                tempFile.delete();
            }
            Toast.makeText(this, "修复成功，请在相册中查看", Toast.LENGTH_SHORT).show();
        } else {
            if (tempFile != null) {
                tempFile.delete();
            }
            // The path is passed on only to decide whether the album toast appears.
            saveToAlbum(path);
        }
    }

    private void saveToAlbum(String path) {
        // Reports a use to the server with arguments 1 and 2. The 2 matches the count type written
        // back through setRemainCount. A parsed reply whose isSucceed is false produces no toast,
        // no count change and no finish.
        ApiRequests.uploadUsedCount(WWDDActivity.this, 1, 2,
                new NetworkClient.ResultListener() {
                    @Override
                    public void onSuccess(Object object) {
                        WWUploadCountRes usedCountRes = new Gson().fromJson(object.toString(), WWUploadCountRes.class);
                        showLoadingDialog(false);
                        if (usedCountRes.isSucceed) {
                            // A null path means no album toast is shown, but the count is still
                            // updated.
                            if (path != null) {
                                Toast.makeText(WWDDActivity.this,
                                        "已导入相册，请在相册中查看", Toast.LENGTH_SHORT).show();
                            }
                            // The server's remainCount2 replaces the locally stored value.
                            UserDataStore.setRemainCount(WWDDActivity.this,
                                    usedCountRes.data.remainCount2, 2);
                            finishWithResult();
                        }
                    }

                    @Override
                    public void onError(String errorBody) {
                        showLoadingDialog(false);
                        if (path != null) {
                            Toast.makeText(WWDDActivity.this,
                                    "已导入相册，请在相册中查看", Toast.LENGTH_SHORT).show();
                        }
                        final int curCount = UserDataStore.getRemainCount2(WWDDActivity.this);
                        // When the report fails, the local count drops by one and is clamped at
                        // zero. For example, 3 becomes 2 and 0 stays 0. The screen still closes.
                        final int cutCount = curCount > 0 ? curCount - 1 : 0;
                        UserDataStore.setRemainCount(WWDDActivity.this, cutCount, 2);
                        finishWithResult();
                    }
                });
    }

    private void finishWithResult() {
        // Resets the global repairState, then returns result code 1002 to the launching screen and
        // closes.
        AppConfig.repairState = 0;
        setResult(1002);
        finish();
    }

    @Override
    public void onFailure() {
        // Hides loading and keeps the screen open, so the user can tap the image again to retry.
        Toast.makeText(this, "修复失败!", Toast.LENGTH_SHORT).show();
        showLoading(false);
    }

    private void applyPageStyle(int position) {
        // Maps the page index to a title and a background color. Pages 1, 7 and 8 share color6. An
        // index outside 0 to 8 leaves the previous title and color in place.
        switch (position) {
            case 0:
                pageBackground.setBackgroundColor(getResources().getColor(R.color.color1));
                titleView.setText("照片模糊修复");
                break;
            case 1:
                titleView.setText("图像清晰度增强");
                pageBackground.setBackgroundColor(getResources().getColor(R.color.color6));
                break;
            case 2:
                titleView.setText("照片无损放大");
                pageBackground.setBackgroundColor(getResources().getColor(R.color.color4));
                break;
            case 3:
                titleView.setText("照片去划痕");
                pageBackground.setBackgroundColor(getResources().getColor(R.color.color5));
                break;
            case 4:
                titleView.setText("老照片上色");
                pageBackground.setBackgroundColor(getResources().getColor(R.color.color2));
                break;
            case 5:
                titleView.setText("照片去雾化");
                pageBackground.setBackgroundColor(getResources().getColor(R.color.color3));
                break;
            case 6:
                titleView.setText("图片背景模糊");
                pageBackground.setBackgroundColor(getResources().getColor(R.color.color7));
                break;
            case 7:
                titleView.setText("人像动漫画");
                pageBackground.setBackgroundColor(getResources().getColor(R.color.color6));
                break;
            case 8:
                titleView.setText("图像对比度增强");
                pageBackground.setBackgroundColor(getResources().getColor(R.color.color6));
                break;
            default:
                break;
        }
    }

    private void setSeekBarDrawable(int drawableId, int position) {
        View view = pageViews.get(position);
        SeekBar seekBar = view.findViewById(R.id.seekBar);
        seekBar.invalidate();
        Resources resource = getResources();
        // Loads the drawable, sets fixed bounds on it and installs it on the seek bar of the page
        // stored at that index in pageViews.
        Drawable drawable = resource.getDrawable(drawableId);
        drawable.setBounds(0, 5, 806, 30);
        seekBar.setProgressDrawable(drawable);
    }

    private void applyProgressDrawable(int resId, SeekBar seekBar, int position) {
        seekBar.invalidate();
        // Loads the resource and sets fixed bounds of 0,5 to 806,30 before installing it as the
        // progress drawable of the given seek bar.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 5, 806, 30);
        seekBar.setProgressDrawable(drawable);
    }

    public BitmapDrawable createScaledDrawable(int resId, int w, int h) {
        // Decodes the resource and stretches it with filtering to exactly w by h pixels. If the
        // result carries no density, the drawable's target density is set from the display
        // metrics.
        Bitmap source = BitmapFactory.decodeResource(getResources(), resId);
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        BitmapDrawable bmpDrawable = new BitmapDrawable(scaled);
        if (bmpDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE)
            bmpDrawable.setTargetDensity(getResources().getDisplayMetrics());
        return bmpDrawable;
    }

    private void styleSeekBar(int position, SeekBar seekBar) {
        // Pages 4, 5, 6 and 8 get the same extra treatment: a 270-pixel-wide thumb whose height is
        // the udesk_800 dimension, and a seek bar udesk_300 high with udesk_30 side margins and a
        // udesk_50 top margin. Pages 0 to 3 and 7 get a progress drawable only. Drawable numbers
        // do not follow page numbers; for example, page 0 uses seek_2_progress.
        switch (position) {
            case 0:
                applyProgressDrawable(R.drawable.seek_2_progress, seekBar, position);
                break;
            case 1:
                applyProgressDrawable(R.drawable.seek_5_progress, seekBar, position);
                break;
            case 2:
                applyProgressDrawable(R.drawable.seek_4_progress, seekBar, position);
                break;
            case 3:
                applyProgressDrawable(R.drawable.seek_7_progress, seekBar, position);
                break;
            case 4:
                // getDimension returns a float in pixels, which the cast truncates. The width 270
                // is passed as a raw pixel count.
                seekBar.setThumb(createScaledDrawable(R.drawable.ico_switch, 270
                        , (int) getResources().getDimension(R.dimen.udesk_800)));
                // Declared once in case 4 and reused by cases 5, 6 and 8, because all switch cases
                // share one scope. Each case assigns it before use.
                RelativeLayout.LayoutParams params;
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = (int) getResources().getDimension(R.dimen.udesk_300);
                params.setMargins((int) getResources().getDimension(R.dimen.udesk_30),
                        (int) getResources().getDimension(R.dimen.udesk_50),
                        (int) getResources().getDimension(R.dimen.udesk_30), 0);
                seekBar.setLayoutParams(params);
                applyProgressDrawable(R.drawable.seek_bar_progress, seekBar, position);
                break;
            case 5:
                seekBar.setThumb(createScaledDrawable(R.drawable.ico_switch, 270
                        , (int) getResources().getDimension(R.dimen.udesk_800)));
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = (int) getResources().getDimension(R.dimen.udesk_300);
                params.setMargins((int) getResources().getDimension(R.dimen.udesk_30),
                        (int) getResources().getDimension(R.dimen.udesk_50),
                        (int) getResources().getDimension(R.dimen.udesk_30), 0);
                seekBar.setLayoutParams(params);
                applyProgressDrawable(R.drawable.seek_8_progress, seekBar, position);
                break;
            case 6:
                seekBar.setThumb(createScaledDrawable(R.drawable.ico_switch, 270
                        , (int) getResources().getDimension(R.dimen.udesk_800)));
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = (int) getResources().getDimension(R.dimen.udesk_300);
                params.setMargins((int) getResources().getDimension(R.dimen.udesk_30),
                        (int) getResources().getDimension(R.dimen.udesk_50),
                        (int) getResources().getDimension(R.dimen.udesk_30), 0);
                seekBar.setLayoutParams(params);
                applyProgressDrawable(R.drawable.seek_9_progress, seekBar, position);
                break;
            case 7:
                applyProgressDrawable(R.drawable.seek_3_progress, seekBar, position);
                break;
            case 8:
                seekBar.setThumb(createScaledDrawable(R.drawable.ico_switch, 270
                        , (int) getResources().getDimension(R.dimen.udesk_800)));
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = (int) getResources().getDimension(R.dimen.udesk_300);
                params.setMargins((int) getResources().getDimension(R.dimen.udesk_30),
                        (int) getResources().getDimension(R.dimen.udesk_50),
                        (int) getResources().getDimension(R.dimen.udesk_30), 0);
                seekBar.setLayoutParams(params);
                applyProgressDrawable(R.drawable.seek_6_progress, seekBar, position);
                break;
            default:
                break;
        }
    }

    private void processImage(String imagePath) {
        // A null token stops here with a toast and starts fetchAccessTokenAsync, so the user must
        // pick the image again after the token arrives. With a token, the picked file is enhanced
        // for the current page, with this activity as the listener.
        String token = TokenManager.getToken(this);
        if (token == null) {
            showLoading(false);
            ToastUtils.show("处理失败，请重新选择图片");
            CommonUtils.fetchAccessTokenAsync(new Handler());
        } else {
            ImageUtils.enhanceImageAsync(this, imagePath, position, this);
        }
    }

    private void repairImage(final int position, File file) {
        // Pages 5, 7 and 8 are compressed and enhanced locally and need a token. Every other index
        // goes to the upload endpoint.
        if (position == 5 || position == 7 || position == 8) {
            String token = TokenManager.getToken(this);
            if (token == null) {
                showLoading(false);
                ToastUtils.show("处理失败，请重新选择图片");
                CommonUtils.fetchAccessTokenAsync(new Handler());
            } else {
                // 先压缩到 1440*1080 再处理
                tempFile = ImageUtils.compressImageFile(file.getAbsolutePath(), 1440, 1080);
                // The compressor returns null on failure. The file is kept in tempFile so
                // onSuccess can delete it.
                if (tempFile != null) {
                    ImageUtils.enhanceImageAsync(this, tempFile.getAbsolutePath(), position, this);
                } else {
                    showLoading(false);
                    ToastUtils.show("处理失败，请重新选择图片或检查是否打开存储权限");
                }
            }
        } else {
            // Repair id 0 is sent when no repair type has been chosen.
            int repairId = 0;
            if (repairType != null) {
                repairId = repairType.repairType;
            }
            // The upload carries the file, the repair id and the page index. Its reply feeds
            // uploadedImageUrl and starts polling.
            NetworkClient.uploadImage("https://sdkphoto.example/api/third/uploads", file, repairId
                    , position, new NetworkClient.ResultListener() {
                        @Override
                        public void onSuccess(Object object) {
                            try {
                                WWUploadRes uploadResponse = new Gson().fromJson(object.toString(), WWUploadRes.class);
                                // On code 200 the first mdf entry is taken. A missing data object
                                // or an empty list throws inside the try and is reported like a
                                // failed upload.
                                if (uploadResponse.code == 200) {
                                    uploadedImageUrl = uploadResponse.data.mdf.get(0);
                                    pollRepairStatus();
                                } else {
                                    showLoading(false);
                                    ToastUtils.show("图片上传失败，请重新选择图片");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showLoading(false);
                                ToastUtils.show("图片上传失败，请重新选择图片");
                            }
                        }

                        @Override
                        public void onError(String errorBody) {
                            showLoading(false);
                            // The server's error body is shown directly as the toast text.
                            ToastUtils.show(errorBody);
                        }
                    });
        }
    }

    /**
     * Polls the repair status. Item code 1 means finished and moves on to download. Code 0 means
     * still processing and re-polls after 3 s, with no upper limit while the screen is open. Any
     * other code ends with a re-upload prompt.
     */
    private void pollRepairStatus() {
        // The reply is parsed twice: first as a JSONObject to read the outer code, then with Gson
        // into WWQueryRes for the nested fields.
        NetworkClient.postMultipart("https://sdkphoto.example/api/third/status", uploadedImageUrl,
                new NetworkClient.ResultListener() {
                    @Override
                    public void onSuccess(Object object) {
                        try {
                            JSONObject jsonObject = new JSONObject(object.toString());
                            int code = jsonObject.getInt("code");
                            // Only an outer code of 200 is acted on. Other codes end with a
                            // re-upload prompt.
                            if (code == 200) {
                                WWQueryRes queryResponse = new Gson().fromJson(object.toString()
                                        , WWQueryRes.class);
                                // All three levels must pass: outer code 200, then data.status
                                // 200, then the first mdfs entry's code. For example, a reply with
                                // code 200, status 200 and an mdfs code of 0 schedules another
                                // poll.
                                if (queryResponse.code == 200) {
                                    if (queryResponse.data.status == 200) {
                                        WWQueryRes.Mdfs mdfs = queryResponse.data.mdfs.get(0);
                                        if (mdfs.code == 1) {
                                            String id = mdfs.mdf;
                                            Log.d("1---", mdfs.wmk_url);
                                            // The mdf id, not uploadedImageUrl, selects the
                                            // finished image to download.
                                            downloadRepairedImage(id);
                                        } else if (mdfs.code == 0) {
                                            // 仍在处理中，3 秒后再次查询（页面关闭后不再查询）
                                            if (!isFinishing()) {
                                                handler.postDelayed(() -> retryPollStatus(), 3000);
                                            }
                                        } else {
                                            showLoading(false);
                                            ToastUtils.show("请重新上传图片");
                                        }
                                    } else {
                                        showLoading(false);
                                        ToastUtils.show("请重新上传图片");
                                    }
                                } else {
                                    showLoading(false);
                                    // When the code inside the parsed reply is not 200, the
                                    // message inside data is shown as the toast.
                                    ToastUtils.show(queryResponse.data.msg);
                                }
                            } else {
                                showLoading(false);
                                ToastUtils.show("请重新上传图片");
                            }
                            // Logs the raw reply after whichever branch ran, including the re-poll
                            // branch.
                            Log.d("----", jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    private void retryPollStatus() {
                        // Shows the loading dialog again, which showLoading skips if it is already
                        // visible, then starts a new poll with a fresh listener.
                        showLoading(true);
                        pollRepairStatus();
                    }

                    @Override
                    public void onError(String errorBody) {
                        // A network error ends polling. No retry is scheduled, and the error body
                        // is shown.
                        showLoading(false);
                        ToastUtils.show(errorBody);
                    }
                });
    }

    /**
     * The parameter carries the mdf id from the status reply, not the uploadedImageUrl field. The
     * returned URL is handed to ImageUtils.showRemoteImage together with this activity.
     */
    private void downloadRepairedImage(String mdfId) {
        NetworkClient.postMultipart("https://sdkphoto.example/api/third/download", mdfId,
                new NetworkClient.ResultListener() {
                    @Override
                    public void onSuccess(Object object) {
                        WWDownloadRes downloadResponse = new Gson().fromJson(object.toString(), WWDownloadRes.class);
                        // Any code other than 200, or a network error, hides loading and asks for
                        // a new upload. On 200 the loading dialog is left showing when the URL is
                        // handed to ImageUtils.showRemoteImage.
                        if (downloadResponse.code == 200) {
                            Log.d("2---", downloadResponse.data.url);
                            ImageUtils.showRemoteImage(downloadResponse.data.url, WWDDActivity.this);
                        } else {
                            showLoading(false);
                            ToastUtils.show("请重新上传照片");
                        }
                    }

                    @Override
                    public void onError(String errorBody) {
                        showLoading(false);
                        ToastUtils.show("请重新上传照片");
                    }
                });
    }

}
