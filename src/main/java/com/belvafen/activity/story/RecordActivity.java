/*
 * Runs a press-and-hold video recorder for short clips. Holding the record button starts the
 * native recorder into a new subfolder named by the time, a 100 ms timer advances a shared
 * millisecond counter, and the main-thread handler turns that counter into progress-bar and button
 * changes. A take under three seconds is deleted and a dialog is shown. A take of at least three
 * seconds locks the record button and reveals "next", and reaching six seconds stops the take and
 * moves on by itself. Moving on shows a wait dialog, renames the recording to an .mp4 file and
 * opens the playback screen with its path.
 */
package com.belvafen.activity.story;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.test.Constant;
import com.pelrira.R;
import com.pelrira.camera.model.MediaObject;
import com.pelrira.camera.util.DeviceUtils;
import com.pelrira.camera.util.FileUtils;
import com.pelrira.cameral.MediaRecorderBase;
import com.pelrira.cameral.MediaRecorderNative;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends Activity implements View.OnClickListener {
    /**
     * 录制最长时间
     */
    public static final int RECORD_TIME_MAX = 6 * 1000;
    /**
     * 录制最小时间
     */
    public static final int RECORD_TIME_MIN = 3 * 1000;
    /**
     * 调整进度更多
     */
    private static final int HANDLER_PROGRESS = 3;
    /**
     * 切换录制影音画面可见
     */
    private static final int HANDLER_ONLICKVISIBLE = 4;
    /**
     * 切换录制下一步画面可见
     */
    private static final int HANDLER_NONLICKVISIBLE = 5;
    /**
     * 禁用录制按钮
     */
    private static final int HANDLER_DISABLE_CAMERA = 6;
    /**
     * 跳转到回放页面
     */
    private static final int HANDLER_NEXT_ACTIVITY = 7;
    /**
     * 显示切换摄像头按钮
     */
    private static final int HANDLER_START_CLICKED = 61;

    /**
     * 视频保存目录
     */
    private File recordDir;
    private TextView centerText;
    private ImageView leftImg;
    private TextView rightText;
    private ImageView mRecordController;
    private ProgressBar mProgressView;
    private ImageView restartImg;
    private TextView record_stop;
    private SurfaceView mSurfaceView;
    private RelativeLayout mBottomLayout;
    private LinearLayout mLinearLayout;
    /**
     * 定时进度条更新Timer
     */
    private Timer mTimer;
    /**
     * Milliseconds recorded in the current take. The timer thread adds 100 per tick and the
     * handler compares the value against RECORD_TIME_MIN and RECORD_TIME_MAX, so it is written off
     * the main thread and read on it.
     */
    private int progressValue = 0;
    /**
     * 是否正在录制
     */
    private boolean isRecording = false;

    /**
     * 录制类
     */
    private MediaRecorderBase mMediaRecorder;

    /**
     * 视频拼接数据
     */
    private MediaObject mMediaObject;

    /**
     * Checked before each release in onPause and onDestroy, and both methods reset it to false
     * afterwards.
     */
    private volatile boolean mReleased;

    private int mWindowWidth;
    /**
     * 录制按钮触摸回调
     */
    private View.OnTouchListener mOnVideoControllerTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The method returns true only when a recorder exists, so only then does the button go
            // on receiving the rest of the gesture, including the ACTION_UP that stops the take.
            boolean touch = false;
            if (mMediaRecorder != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        System.out.println("=====start");
                        startRecord();
                        break;

                    // Stops only if a take is really running. startRecord leaves isRecording false
                    // when the recorder returns no part, and then lifting the finger does nothing.
                    case MotionEvent.ACTION_UP:
                        if (isRecording) {
                            System.out.println("=====stop");
                            stopRecord(false);
                        }

                        break;
                }
                touch = true;
            }
            return touch;
        }
    };
    private AlertDialog dlg;
    private AlertDialog dlgProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the application object and keeps the display awake so it does
        // not dim during preview or a take.
        CameraApplication.getInstance().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadIntent();
        loadViews();
        initTitle();
    }


    private void loadIntent() {
        mWindowWidth = Constant.getScreenWidth();
    }

    private void loadViews() {
        setContentView(R.layout.activity_story_record);

        mSurfaceView = (SurfaceView) findViewById(R.id.record_preview);
        mProgressView = (ProgressBar) findViewById(R.id.record_progress);
        restartImg = (ImageView) findViewById(R.id.restartImg);
        mRecordController = (ImageView) findViewById(R.id.record_controller);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        record_stop = (TextView) findViewById(R.id.record_stop);
        mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayout);
        restartImg.setOnClickListener(this);
        /* 仅ICS及以上版本支持触摸录制 */
        if (DeviceUtils.hasICS()) {
            // Press-and-hold recording is wired only on ICS and later; on older devices the record
            // button gets no touch listener here.
            mRecordController.setOnTouchListener(mOnVideoControllerTouchListener);
        }
        // The bar's scale is milliseconds, so progressValue is passed to it unchanged and 6000
        // fills it.
        mProgressView.setMax(RECORD_TIME_MAX);

        initSurfaceView();
    }

    /**
     * Sizes the preview to the full screen width at a 3:4 width-to-height ratio and places the
     * overlays by that width. The bottom controls start one screen width down, and mLinearLayout
     * is lifted so its bottom sits 5 px above that line.
     */
    private void initSurfaceView() {
        int w = DeviceUtils.getScreenWidth(this);
        /* 底部距离跟视频尺寸一样 */
        RelativeLayout.LayoutParams mLayoutParams2 = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
        mLayoutParams2.topMargin = w;
        int width = w;
        // For a screen 1080 px wide the preview is 1080 x 1440.
        int height = w * 4 / 3;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The row has not been laid out yet, so it is measured with unconstrained specs to learn
        // its natural height before the margin is computed.
        mLinearLayout.measure(widthSpec, heightSpec);
        int linearHeight = mLinearLayout.getMeasuredHeight();

        mLayoutParams2 = (RelativeLayout.LayoutParams) mLinearLayout.getLayoutParams();
        // Example: a width of 1080 and a measured height of 100 give a top margin of 975, so the
        // row's bottom edge is at 1075.
        mLayoutParams2.topMargin = width - linearHeight - 5;
        layoutParams.width = width;
        layoutParams.height = height;
        mSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Creates the native recorder, makes sure the shared video folder exists, and gives each
     * session its own subfolder named by the current time in milliseconds. recordDir names the
     * same folder passed to the recorder, and the later delete and rename steps rely on that.
     * prepare() is called last, after the output folder and the preview surface are set.
     */
    private void initMediaRecorder() {
        mProgressView.setProgress(0);
        mMediaRecorder = new MediaRecorderNative();
        File f = new File(Environment.getExternalStorageDirectory() + "/Linki/video/");
        if (!FileUtils.checkFile(f)) {
            f.mkdirs();
        }
        String key = String.valueOf(System.currentTimeMillis());
        recordDir = new File(Environment.getExternalStorageDirectory() + "/Linki/video/" + key + "/");
        mMediaObject = mMediaRecorder.setOutputDirectory(key, Environment.getExternalStorageDirectory() + "/Linki/video/" + key);
        mMediaRecorder.setSurfaceHolder(mSurfaceView.getHolder());
        mMediaRecorder.prepare();

    }

    private void initTitle() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("小视频");
        rightText = (TextView) findViewById(R.id.rightText);
        rightText.setText("下一步");
        rightText.setVisibility(View.GONE);
        leftImg = (ImageView) findViewById(R.id.leftImg);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.navigationbar_back_btn_black);
        leftImg.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter parser is freed and created again on every resume, so one left from before a
        // pause is not reused.
        UtilityAdapter.freeFilterParser();
        UtilityAdapter.initFilterParser();
        record_stop.setVisibility(View.GONE);
        // The recorder is built only once; later resumes just prepare it again, because onPause
        // released it.
        if (mMediaRecorder == null) {
            initMediaRecorder();
        } else {
            mMediaRecorder.prepare();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A take still running when the screen is left is stopped without moving on, and the
        // three-second rule in stopRecord applies to it as usual.
        if (isRecording) {
            stopRecord(false);
        }

        UtilityAdapter.freeFilterParser();

        if (!mReleased) {
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
            }
        }
        mReleased = false;
    }


    /**
     * 定时器更新进度条
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The timer thread and the wait thread post here because views may only be changed on
            // the main thread.
            switch (msg.what) {
                case HANDLER_PROGRESS:
                    // From three seconds on, every tick asks for the next button and hides
                    // mLinearLayout. Example: after 30 ticks progressValue is 3000.
                    if (progressValue >= RECORD_TIME_MIN) {
                        mHandler.sendEmptyMessage(HANDLER_NONLICKVISIBLE);
                    }
                    // At six seconds the bar is pinned to full and the take ends with goNext true.
                    // The isRecording check keeps progress messages still queued behind it from
                    // stopping the take a second time.
                    if (progressValue >= RECORD_TIME_MAX) {
                        mProgressView.setProgress(RECORD_TIME_MAX);//进度条
                        if (isRecording) {
                            stopRecord(true);
                        }
                    } else {
                        mProgressView.setProgress(progressValue);
                    }

                    break;

                case HANDLER_ONLICKVISIBLE:
                    rightText.setVisibility(View.GONE);
                    mLinearLayout.setVisibility(View.VISIBLE);
                    break;
                case HANDLER_NONLICKVISIBLE:
                    rightText.setVisibility(View.VISIBLE);
                    mLinearLayout.setVisibility(View.GONE);
                    break;
                case HANDLER_DISABLE_CAMERA:
                    // Disables the button after a valid take, so no second take starts over the kept one.
                    mRecordController.setEnabled(false);
                    mRecordController.setImageResource(R.drawable.peysay_mooddiy_btn_stop);
                    break;

                case HANDLER_NEXT_ACTIVITY:
                    String fileName = "a" + DateFormat.format("yyyyMMddhhmmss", new Date()) + ".mp4";
                    // The file is then looked up at the new path. If nothing is there, a toast is
                    // shown and the playback screen is not opened.
                    FileUtils.renameFile(recordDir.getAbsolutePath(), recordDir.getAbsolutePath() + "/" + fileName);
                    File f = new File(recordDir.getAbsolutePath() + "/" + fileName);
                    if (!f.exists()) {
                        Toast.makeText(RecordActivity.this, "视频不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(RecordActivity.this, VideoActivity.class);
                    intent.putExtra("path", recordDir.getAbsolutePath() + "/" + fileName);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    // Shown as this screen is left; onResume hides it again when the user comes
                    // back.
                    record_stop.setVisibility(View.VISIBLE);
                    break;
                // Messages 61 and 62 swap between the camera-switch button and mLinearLayout:
                // stopping a take shows the switch button and starting one hides it.
                case HANDLER_START_CLICKED:
                    mLinearLayout.setVisibility(View.GONE);
                    restartImg.setVisibility(View.VISIBLE);
                    break;
                case 62:
                    mLinearLayout.setVisibility(View.VISIBLE);
                    restartImg.setVisibility(View.INVISIBLE);
                    break;
                // Messages 91 and 92 are posted by goToNextActivity around its three-second wait.
                case 91:
                    showProgressDialog();
                    break;
                case 92:
                    dismissProgressDialog();
                    break;

            }
        }
    };

    /**
     * 开始拍摄
     */
    private void startRecord() {
        mRecordController.setImageResource(R.drawable.peysay_mooddiy_btn_stop);
        mHandler.sendEmptyMessage(62);

        // The counter is reset before the first progress message, so the bar redraws at 0, and a
        // next button left from an earlier take is hidden again.
        progressValue = 0;
        mHandler.sendEmptyMessage(HANDLER_ONLICKVISIBLE);
        mHandler.sendEmptyMessage(HANDLER_PROGRESS);

        // Fragments of an earlier take in this session's folder are deleted before the new take
        // writes into it.
        FileUtils.deleteDirs(recordDir);// 清理之前录制的碎片

        if (mMediaRecorder != null) {
            MediaObject.MediaPart part = mMediaRecorder.startRecord();
            // If the recorder starts no part, the method returns before the timer is made and
            // before isRecording is set, so the take never counts as running.
            if (part == null) {
                return;
            }

            // The timer ticks every 100 ms from time zero on its own thread. Each tick posts a
            // progress message and then adds 100, and ticks do nothing while isRecording is false.
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isRecording) {
                        mHandler.sendEmptyMessage(HANDLER_PROGRESS);
                        progressValue += 100;
                    }
                }
            }, 0, 100);
        }

        isRecording = true;

    }

    @Override
    public void onBackPressed() {
        // Leaving deletes this session's folder before finishing.
        FileUtils.deleteDir(recordDir);
        finish();
        overridePendingTransition(0, R.anim.close_right_out);
    }

    private void stopRecord(boolean goNext) {
        // Cleared first so that later timer ticks stop counting and queued progress messages
        // cannot trigger another stop.
        isRecording = false;
        mHandler.sendEmptyMessage(HANDLER_START_CLICKED);
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.stopRecord();
        }

        // Example: lifting after 2400 ms resets the bar, shows the three-second dialog and deletes
        // the take's files. Lifting after 4000 ms keeps the take and locks the record button
        // through the handler.
        if (progressValue < RECORD_TIME_MIN) {
            progressValue = 0;
            mProgressView.setProgress(0);
            showDialog();
            FileUtils.deleteDirs(recordDir);
        } else {
            mHandler.sendEmptyMessage(HANDLER_DISABLE_CAMERA);//设置拍摄各个部分不可用
        }
        // true comes only from the automatic stop at the maximum. A manual stop waits for a tap on
        // "next", which is disabled here as a tap disables it, so no second jump follows.
        if (goNext) {
            rightText.setEnabled(false);
            goToNextActivity();
        }

    }

    private boolean isDialogShowing = false;

    /**
     * Shows the three-second minimum notice and puts back the record icon. The dialog cannot be
     * cancelled, so only its OK button closes it.
     */
    public void showDialog() {
        mRecordController.setImageResource(R.drawable.peysay_mooddiy_btn_recoder);
        if (!isDialogShowing) {
            dlg = new AlertDialog.Builder(this).create();
            dlg.setCancelable(false);
            // show() comes before setContentView because AlertDialog installs its own layout when
            // first shown, and that would replace content set earlier.
            dlg.show();
            Window window = dlg.getWindow();
            window.setWindowAnimations(R.style.menu_animstyle);
            window.setContentView(R.layout.dialog_info);

            LinearLayout dialogLinear = (LinearLayout) window.findViewById(R.id.dialogLinear);
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) dialogLinear.getLayoutParams();
            // The box is three quarters of the screen wide and half as tall as it is wide: 810 x
            // 405 on a screen 1080 px wide.
            int w = Constant.getScreenWidth();
            mLayoutParams.width = w * 3 / 4;
            mLayoutParams.height = w * 3 / 8;
            dialogLinear.setLayoutParams(mLayoutParams);

            TextView dialog_context = (TextView) window.findViewById(R.id.dialog_context);
            TextView dialog_ok = (TextView) window.findViewById(R.id.dialog_ok);

            dialog_context.setText("小视频最短录制3秒钟");
            dialog_ok.setText("确定");
            dialog_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    isDialogShowing = false;
                }
            });
        }
    }


    /**
     * A wait dialog that cannot be cancelled, shown for the three seconds goToNextActivity waits.
     * dismissProgressDialog closes the latest one and does nothing if none was ever created.
     */
    public void showProgressDialog() {
        dlgProgress = new AlertDialog.Builder(this).create();
        dlgProgress.setCancelable(false);
        dlgProgress.show();
        dlgProgress.getWindow().setContentView(R.layout.dialog_story_video);
    }

    public void dismissProgressDialog() {
        if (dlgProgress != null)
            dlgProgress.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.restartImg:
                if (mMediaRecorder != null) {
                    // The camera is switched only when the device reports a front camera;
                    // otherwise a toast says it is not supported.
                    if (MediaRecorderBase.isSupportFrontCamera()) {
                        mMediaRecorder.switchCamera();
                    } else {
                        Toast.makeText(RecordActivity.this, "不支持前置摄像头", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.leftImg:
                FileUtils.deleteDir(recordDir);
                finish();
                overridePendingTransition(0, R.anim.close_right_out);
                break;
            case R.id.rightText:
                // Disabled before moving on, so repeated taps start no further wait threads.
                rightText.setEnabled(false);
                goToNextActivity();
                break;
        }

    }

    /**
     * 显示处理进度框，3秒后跳转到回放页面
     */
    private void goToNextActivity() {
        // The wait runs on its own thread so the main thread stays free to draw the dialog. Its
        // three messages reach the handler in the order sent: show the dialog, dismiss it after
        // 3000 ms, then rename the file and open playback.
        new Thread() {
            public void run() {
                try {
                    mHandler.sendEmptyMessage(91);
                    sleep(3000);
                    mHandler.sendEmptyMessage(92);
                    mHandler.sendEmptyMessage(HANDLER_NEXT_ACTIVITY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Repeats the cleanup done in onPause.
        UtilityAdapter.freeFilterParser();

        if (!mReleased) {
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
            }
        }
        mReleased = false;
    }


}
