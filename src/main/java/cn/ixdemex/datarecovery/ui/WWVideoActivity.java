/*
 * Player screen for one recovered video. initData takes the WWVideoModel from the "video" extra,
 * titles the bar with the file's name and starts its path in the VideoView that initView found,
 * with the system play controls attached; leaving the screen pauses playback.
 */
package cn.ixdemex.datarecovery.ui;

import android.widget.MediaController;
import android.widget.VideoView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.model.WWVideoModel;

import java.io.File;

/**
 * Plays the recovered video handed over in the "video" extra (a WWVideoModel) under the title bar.
 */
public class WWVideoActivity extends BaseActivity {
    private VideoView videoView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected void initView() {
        setTitleBarVisible(true);
        setBackVisible(true);
        setRightVisible(false);
        bindBackFinish(this);
        videoView = findViewById(R.id.video_view);
    }

    @Override
    protected void initData() {
        // The extra is required: its path supplies both the title (the last path segment, so
        // ".../a.mp4" gives "a.mp4") and the media source.
        WWVideoModel video = getIntent().getParcelableExtra("video");
        setTitleText(new File(video.path).getName());
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(video.path);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }
}
