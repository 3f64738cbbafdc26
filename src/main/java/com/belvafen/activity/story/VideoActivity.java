/*
 * Plays back a recorded clip whose file path arrives in the "path" extra, in a square area as wide
 * as the screen, with a thumbnail as preview. One button toggles play and pause, and while the
 * clip plays a 100 ms timer copies the player's duration and position into the progress bar.
 * Leaving by back or by the left button deletes the file and returns to PublishStoryActivity. The
 * "使用" button returns there instead and hands over flag "2" and the path.
 */
package com.belvafen.activity.story;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelrira.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * video 视频回放
 */
public class VideoActivity extends Activity {

    private TextView centerText;
    private ImageView leftImg;
    private TextView rightText;
    private VideoView videoview;
    private ProgressBar mProgressBar;
    private ImageView previewImg;
    private ImageView video_button;
    private Timer mTimer;
    private FrameLayout mframelayout;
    private RelativeLayout mBottomLayout;
    /**
     * Screen width in pixels, set in initView and read again in initVideo to size the thumbnail.
     */
    int width;
    /**
     * True while the clip plays. The play branch, the pause branch and the completion listener
     * each set it together with the matching button icon.
     */
    private boolean isRunning = false;
    private String path = null;
    /**
     * Set only when a delete is attempted.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_video);
        Intent intent = getIntent();
        // Requires the launching intent to carry extras, as the one built by RecordActivity does.
        path = intent.getExtras().getString("path");
        initTitle();
        // initView runs before initVideo because it sets width, which sizes the thumbnail.
        initView();
        initVideo();
    }

    private void initTitle() {
        rightText = (TextView) findViewById(R.id.rightText);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("使用");

        leftImg = (ImageView) findViewById(R.id.leftImg);
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("回放");

        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.navigationbar_back_btn_black);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip is deleted before leaving, so backing out discards the recording. A
                // null path or a missing file simply skips the delete.
                if (path != null) {
                    file = new File(path);
                }
                if (file != null && file.exists()) {
                    file.delete();
                }
                Intent intent = new Intent(VideoActivity.this, PublishStoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(0, R.anim.close_right_out);
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag "2" together with the path hands the kept clip to PublishStoryActivity,
                // while the file is left in place.
                Intent intent = new Intent(VideoActivity.this, PublishStoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bunde = new Bundle();
                bunde.putString("flag", "2");
                bunde.putString("path", path);
                intent.putExtras(bunde);
                startActivity(intent);
                finish();
                overridePendingTransition(0, R.anim.close_right_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same discard-and-return step as the left button.
        if (path != null) {
            file = new File(path);
        }
        if (file != null && file.exists()) {
            file.delete();
        }
        Intent intent = new Intent(VideoActivity.this, PublishStoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        /**
         * FLAG_ACTIVITY_CLEAR_TOP:如果要加Activity入栈的Activity已经存在栈里面了，就把Activity的Class之前所有的Activity都踢出栈，并把这个Class的Activity抛到前台来。
         * 比如：ABCD,加入C后：ABC.
         * **/
        startActivity(intent);
        finish();
        overridePendingTransition(0, R.anim.close_right_out);

    }

    /**
     * 初始化View
     */
    private void initView() {
        video_button = (ImageView) findViewById(R.id.video_button);
        videoview = (VideoView) findViewById(R.id.videoview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        previewImg = (ImageView) findViewById(R.id.previewImg);
        mframelayout = (FrameLayout) findViewById(R.id.camera_layout);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);

        WindowManager wm = this.getWindowManager();
        // The frame, the video view and the preview image all get this width as both width and
        // height, so the clip is shown in a square.
        width = wm.getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mframelayout.getLayoutParams();
        linearParams.height = width;
        linearParams.width = width;
        /* 底部距离跟视频尺寸一样 */
        RelativeLayout.LayoutParams mLayoutParams2 = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
        mLayoutParams2.topMargin = width;
        mframelayout.setLayoutParams(linearParams);
        FrameLayout.LayoutParams linearParams2 = (FrameLayout.LayoutParams) videoview.getLayoutParams();
        linearParams2.height = width;
        linearParams2.width = width;
        videoview.setLayoutParams(linearParams2);
        // The preview image reuses the video view's params object, so both take width x width.
        previewImg.setLayoutParams(linearParams2);
    }

    /**
     * 初始化Video
     */
    public void initVideo() {
        // Nothing is set up for a null or empty path, and the play button then gets no listener.
        if (path != null && !path.equals("")) {
            Uri uri = Uri.parse(path);
            // The controller is attached and then removed, so playback shows no system controls
            // and is driven only by video_button.
            videoview.setMediaController(new MediaController(this));
            videoview.setVideoURI(uri);
            videoview.setMediaController(null);

            // 获取视频缩略图作为预览
            Bitmap bm = getVideoThumbnail(path, width, width,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            previewImg.setImageBitmap(bm);
            // 点击播放
            video_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果播放结束，再次点击可以重头播放;按钮显示暂停图片
                    // 如果正在播放，点击暂停;按钮显示播放图片
                    // 如果暂停，点击，继续播放;按钮显示暂停图片
                    if (isRunning) {
                        videoview.pause();
                        isRunning = false;
                        video_button.setImageResource(R.drawable.storyadd_video_play_btn_n);
                        mTimer.cancel();
                    } else {
                        // The video view is made visible on each play, and the bar starts from the
                        // current position, so a resumed play continues where it paused.
                        videoview.setVisibility(View.VISIBLE);
                        videoview.start();
                        isRunning = true;
                        video_button.setImageResource(R.drawable.storyadd_video_pause_btn_n);
                        mProgressBar.setProgress(videoview.getCurrentPosition());
                        mTimer = new Timer();
                        // Runs off the main thread every 100 ms. The max is refreshed on each tick
                        // from the player's duration.
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mProgressBar.setMax(videoview.getDuration());
                                mProgressBar.setProgress(videoview.getCurrentPosition());
                            }
                        }, 0, 100);
                    }
                }
            });
            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the flag, bar, timer and icon return to their idle state, so
                    // the next tap takes the play branch.
                    isRunning = false;
                    mProgressBar.setProgress(0);
                    mTimer.cancel();
                    video_button.setImageResource(R.drawable.storyadd_video_play_btn_n);
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after the first play, hence the null check.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * @param videoPath 文件路径
     * @param width     宽度
     * @param height    高度
     * @param kind      缩略图类型
     * @return Bitmap
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                     int kind)  {
        // Takes a frame at MINI_KIND size and then centre-crops it to width x height.
        // OPTIONS_RECYCLE_INPUT recycles the first bitmap once the crop is made.
        Bitmap bitmap = null;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

}
