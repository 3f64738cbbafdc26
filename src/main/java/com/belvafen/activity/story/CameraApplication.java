/*
 * Sets up process-wide state when the app process starts. onCreate stores the instance for
 * getContext, points the recording library's video cache at a folder under external storage, turns
 * its debug output off, initializes it, and initializes the shared image loader with its default
 * configuration. Activities registered through addActivity are kept so exit can finish each one
 * before ending the process.
 */
package com.belvafen.activity.story;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelrira.cameral.VCamera;

import java.util.LinkedList;
import java.util.List;

public class CameraApplication extends Application {
    private List<Activity> mList = new LinkedList<Activity>();
    private static CameraApplication application;
    private static CameraApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this assignment has run.
        application = this;
        //设置视频硬盘缓存路径
        VCamera.setVideoCachePath(Environment.getExternalStorageDirectory() + "/Linki/video/");
        //关闭log输出
        VCamera.setDebugMode(false);
        //初始化拍摄器件
        VCamera.initialize(this);
        // The image loader must be initialized before any loadImage call, such as those in
        // MyPageActivity.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return application;
    }

    public synchronized static CameraApplication getInstance() {
        if (null == instance) {
            instance = new CameraApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    public void exit() {
        try {
            for (Activity activity : mList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if a finish call throws, so the process always ends here.
            System.exit(0);
        }
    }
}
