// Stand-in for XXPermissions (com.hjq.permissions), not served by any registry reachable here:
// checks with ContextCompat.checkSelfPermission and asks through the activity's own
// ActivityResultRegistry (Android's permission dialog). Storage names are adapted to the device:
// MANAGE_EXTERNAL_STORAGE is granted only on its settings page (startPermissionActivity) on API 30+
// and stands for READ and WRITE_EXTERNAL_STORAGE below it; READ_EXTERNAL_STORAGE is asked as
// READ_MEDIA_IMAGES and READ_MEDIA_VIDEO on API 33+; WRITE_EXTERNAL_STORAGE needs nothing on API 30+
// once the app has said it uses scoped storage.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {

    private static final AtomicInteger sNextKey = new AtomicInteger();
    private static boolean sScopedStorage;

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();
    private ActivityResultLauncher<String[]> mLauncher;

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    /** Tells that the app is adapted to scoped storage, so WRITE_EXTERNAL_STORAGE is not needed on API 30+. */
    public static void setScopedStorage(boolean scopedStorage) {
        sScopedStorage = scopedStorage;
    }

    public XXPermissions permission(String... permissions) {
        for (String permission : permissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        return this;
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) {
            permission(group);
        }
        return this;
    }

    /**
     * Answers onGranted at once when everything is granted. Otherwise asks Android for the ordinary
     * permissions still missing (the context must be a ComponentActivity) and, once the user has
     * chosen, answers onGranted with the granted ones (if any), then onDenied with the rest (if any).
     */
    public void request(OnPermissionCallback callback) {
        List<String> ask = new ArrayList<>();
        for (String permission : mPermissions) {
            if (isGranted(mContext, permission) || isSpecial(permission)) {
                continue;
            }
            String[] adapted = adapted(permission);
            for (String name : adapted != null ? adapted : new String[]{permission}) {
                if (!ask.contains(name)) {
                    ask.add(name);
                }
            }
        }
        if (ask.isEmpty()) {
            answer(callback);
            return;
        }
        ComponentActivity activity = (ComponentActivity) mContext;
        mLauncher = activity.getActivityResultRegistry().register(
                "XXPermissions#" + sNextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    mLauncher.unregister();
                    answer(callback);
                });
        mLauncher.launch(ask.toArray(new String[0]));
    }

    private void answer(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : mPermissions) {
            if (isGranted(mContext, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                never |= isSpecial(permission) || !(mContext instanceof Activity)
                        || !ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, permission);
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (isSpecial(permission)) {
                // The primary storage, as isExternalStorageManager() checks (that form fails under Robolectric).
                if (!Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())) {
                    return false;
                }
            } else if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                String[] adapted = adapted(permission);
                if (adapted == null || !isGranted(context, adapted)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Opens the page where the user grants the permissions by hand. */
    public static void startPermissionActivity(Activity activity, String... permissions) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent;
        if (Arrays.asList(permissions).contains(Permission.MANAGE_EXTERNAL_STORAGE)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        activity.startActivity(intent);
    }

    /** True for a permission granted only on a settings page, never by the permission dialog. */
    private static boolean isSpecial(String permission) {
        return Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** The permissions that stand for this one on this device, or null when it stands for itself. */
    private static String[] adapted(String permission) {
        int sdk = Build.VERSION.SDK_INT;
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && sdk < Build.VERSION_CODES.R) {
            return Permission.Group.STORAGE;
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && sdk >= Build.VERSION_CODES.R && sScopedStorage) {
            return new String[0];
        }
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && sdk >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return null;
    }
}
