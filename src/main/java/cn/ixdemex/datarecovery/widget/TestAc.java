/*
 * Activity that shows the ad_logo image in the layout's TouchImageView, with its maximum zoom set
 * to 10.
 */
package cn.ixdemex.datarecovery.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cn.ixdemex.datarecovery.R;

public class TestAc extends AppCompatActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_test);
		TouchImageView img = findViewById(R.id.touch_img);
		img.setImageResource(R.mipmap.ad_logo);
		img.setMaxZoom(10f);
	}
}
