/*
 * Builds the home screen: three entry images that start WWScanningActivity for a result, a
 * two-column staggered grid of function items, eight number labels in a bold asset font filled
 * with random values, and a banner. The banner image and the entry row's visibility depend on the
 * UMENG_CHANNEL metadata. A tap on any entry first checks the stored login and sends users without
 * an access token to WWLoginActivity. Everything is built once from initView through setupContent.
 */
package cn.ixdemex.datarecovery.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.base.BaseFragment;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.model.RecordInfo;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;
import cn.ixdemex.datarecovery.ui.WWLoginActivity;
import cn.ixdemex.datarecovery.ui.WWScanningActivity;
import cn.ixdemex.datarecovery.ui.adapter.StaggerAdapter;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.widget.SpaceItemDecoration;

import java.util.List;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    private ImageView pictureRecovery;
    private ImageView videoRecovery;
    private ImageView fileRecovery;
    private RecyclerView categoryList;
    private View recoveryTypeLayout;
    private ImageView banner;

    private TextView number1;
    private TextView number2;
    private TextView number3;
    private TextView number4;
    private TextView number5;
    private TextView number6;
    private TextView number7;
    private TextView number8;

    @Override
    public void initView(Bundle savedInstanceState) {
        banner = (ImageView) findViewById(R.id.main_banner);
        recoveryTypeLayout = findViewById(R.id.recovery_type);
        pictureRecovery = (ImageView) findViewById(R.id.picture_recovery);
        videoRecovery = (ImageView) findViewById(R.id.video_recovery);
        fileRecovery = (ImageView) findViewById(R.id.file_recovery);
        pictureRecovery.setOnClickListener(this);
        videoRecovery.setOnClickListener(this);
        fileRecovery.setOnClickListener(this);
        categoryList = (RecyclerView) findViewById(R.id.staggerView);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(8);
        categoryList.addItemDecoration(spaceItemDecoration);
        categoryList.setHasFixedSize(true);
        categoryList.setNestedScrollingEnabled(false);
        setupContent();
    }

    private void setupContent() {
        List<RecordInfo> models = CommonUtils.getFunctionItems();

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        categoryList.setLayoutManager(layoutManager);

        StaggerAdapter staggerAdapter = new StaggerAdapter(getActivity(), models);
        categoryList.setAdapter(staggerAdapter);

        // The number labels are looked up here rather than in initView; setupContent is called
        // only from initView, so the views already exist.
        number1 = (TextView) findViewById(R.id.number_1);
        number2 = (TextView) findViewById(R.id.number_2);
        number3 = (TextView) findViewById(R.id.number_3);
        number4 = (TextView) findViewById(R.id.number_4);
        number5 = (TextView) findViewById(R.id.number_5);
        number6 = (TextView) findViewById(R.id.number_6);
        number7 = (TextView) findViewById(R.id.number_7);
        number8 = (TextView) findViewById(R.id.number_8);
        // The font is created from the asset once and shared by all eight labels.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bold.ttf");

        number1.setTypeface(typeface);
        number2.setTypeface(typeface);
        number3.setTypeface(typeface);
        number4.setTypeface(typeface);
        number5.setTypeface(typeface);
        number6.setTypeface(typeface);
        number7.setTypeface(typeface);
        number8.setTypeface(typeface);

        // Each label gets a random value from its own bounds, so the numbers change every time the
        // view is built.
        number1.setText(CommonUtils.randomIntInRange(1, 4));
        number2.setText(CommonUtils.randomIntInRange(4, 9));
        number3.setText(CommonUtils.randomIntInRange(1, 8));
        number4.setText(CommonUtils.randomIntInRange(2, 7));
        number5.setText(CommonUtils.randomIntInRange(5, 9));
        number6.setText(CommonUtils.randomIntInRange(2, 6));
        number7.setText(CommonUtils.randomIntInRange(2, 8));
        number8.setText(CommonUtils.randomIntInRange(1, 6));

        // Integer.parseInt throws NumberFormatException if the UMENG_CHANNEL metadata is missing
        // or not a whole number, which stops setupContent here.
        int channelId = Integer.parseInt(CommonUtils.getMetaData(getActivity(), "UMENG_CHANNEL"));
        // Channels 10002 and 10003 call CommonUtils.isFunctionHidden with the value 1. When it
        // returns true, the main_banner image is shown and the recovery entry row is hidden;
        // otherwise main_banner_1 and the row are shown. Any other channel gets main_banner_1 and
        // leaves the row's visibility as the layout sets it.
        if ((channelId == 10002) || (channelId == 10003)) {
            if (CommonUtils.isFunctionHidden(getActivity(), 1)) {
                banner.setImageResource(R.drawable.main_banner);
                recoveryTypeLayout.setVisibility(View.GONE);
            } else {
                banner.setImageResource(R.drawable.main_banner_1);
                recoveryTypeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            banner.setImageResource(R.drawable.main_banner_1);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The login check runs before any entry is handled; a missing response or an empty access
        // token opens the login screen and nothing else happens.
        WWWXRes info = UserDataStore.getLoginInfo(getActivity());
        WWWXRes.Response loginResponse = info.data;
        if (loginResponse == null || TextUtils.isEmpty(loginResponse.accessToken)) {
            CommonUtils.startActivity(BaseActivity.getCurrent(), WWLoginActivity.class);
            return;
        }
        Bundle bundle = new Bundle();
        int type;
        // All three entries start WWScanningActivity with request code 1001 and differ only in
        // recoverType: 1 for the picture entry, 3 for video and 2 for file. Any other view id
        // launches nothing.
        switch (v.getId()) {
            case R.id.picture_recovery:
                type = 1;
                bundle.putInt("recoverType", type);
                // The launch goes through the context field inherited from BaseFragment, cast to
                // BaseActivity, while the login redirect uses BaseActivity.getCurrent().
                CommonUtils.startActivityForResultWithBundle((BaseActivity) context, WWScanningActivity.class, 1001, bundle);
                break;
            case R.id.video_recovery:
                type = 3;
                bundle.putInt("recoverType", type);
                CommonUtils.startActivityForResultWithBundle((BaseActivity) context, WWScanningActivity.class, 1001, bundle);
                break;
            case R.id.file_recovery:
                type = 2;
                bundle.putInt("recoverType", type);
                CommonUtils.startActivityForResultWithBundle((BaseActivity) context, WWScanningActivity.class, 1001, bundle);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.include_main;
    }
}
