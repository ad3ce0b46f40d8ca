/*
 * Application subclass that keeps a static reference to itself, starts several libraries at launch
 * and hands out working directory paths. MultiDex is installed in attachBaseContext, before
 * onCreate runs. The static instance is set before any library initializer runs, so getInstance
 * returns null until onCreate begins. Each directory getter builds a path and asks FileUtils to
 * create it before returning it.
 */
package com.nornerix.assistant.helper;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.nornerix.assistant.helper.util.FileUtils;
import com.nornerix.assistant.helper.utils.AppInitializer;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;

import androidx.multidex.MultiDex;
import com.hjq.permissions.XXPermissions;

import java.io.File;

import org.litepal.LitePal;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    /**
     * Prefers the external cache directory, but only if it is non-null and already exists on disk;
     * otherwise it falls back to the internal cache, which is always available.
     */
    public String getCachePath() {
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir != null && externalCacheDir.exists()) {
            return externalCacheDir.getAbsolutePath();
        } else {
            File internalCacheDir = getCacheDir();
            return internalCacheDir.getAbsolutePath();
        }
    }

    public String getTempDir() {
        // The directory is created on every call, not once, so it is recreated if something
        // deletes it in between.
        String dir = getCachePath() + "/temp";
        FileUtils.createDir(dir);
        return dir;
    }

    public String getPicturesDir() {
        // The path is the shared public Pictures folder plus a subfolder named after the app's
        // name resource.
        String dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getText(R.string.app_name);
        FileUtils.createDir(dir);
        return dir;
    }

    public String getMoviesDir() {
        String dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + getText(R.string.app_name);
        FileUtils.createDir(dir);
        return dir;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so that classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        XXPermissions.setScopedStorage(true);
        QMUISwipeBackActivityManager.init(this);
        AppInitializer.init(this);
        LitePal.initialize(this);

    }
}
