/*
 * Home screen that shows device facts, routes taps on six tool buttons and starts ads. initData
 * wires the top bar, the tool buttons and the device panel, then starts the ad and permission
 * flow. A tool tap stores its index in pendingAction and hands off to the inherited
 * checkAccessAndShowAd. onAdClosed later reads that index to open the matching tool screen. Views
 * are looked up once and kept in a per-activity map, and the shared AdManager is released when the
 * activity is destroyed.
 */
package com.nornerix.assistant.helper.activity;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.ad.AdBaseActivity;
import com.nornerix.assistant.helper.ad.AdConfig;
import com.nornerix.assistant.helper.ad.AdManager;
import com.nornerix.assistant.helper.ad.AdSdkHelper;
import com.nornerix.assistant.helper.util.DeviceInfo;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public final class MainActivity extends AdBaseActivity {
   // Tool to open once the ad started by its button is closed; -1 means none.
   private int pendingAction = -1;
   /**
    * Map from view id to the view found for it. It is created on first use and filled by
    * findCachedView.
    */
   private HashMap viewCache;

   /**
    * Static bridges like this one let the anonymous listeners below reach the activity's members
    * through a single call.
    */
   public static final Context getActivityContext(MainActivity activity) {
      return activity.context;
   }

   /**
    * Called from both storage-permission callbacks, whatever the grant result. It only triggers
    * the inherited ad load.
    */
   public static final void onPermissionGranted(MainActivity activity) {
      activity.loadAd();
   }

   public static final void setPendingAction(MainActivity activity, int action) {
      activity.pendingAction = action;
   }

   /**
    * Passes both flags straight to the inherited checkAccessAndShowAd. Callers set pendingAction
    * first, and onAdClosed reads that value.
    */
   public static final void handlePendingAction(MainActivity activity, boolean needCheck, boolean needAd) {
      activity.checkAccessAndShowAd(needCheck, needAd);
   }

   /**
    * Builds the "free/total" text for the file system holding dir. Each byte count is a block
    * count times the block size, formatted by Formatter.formatFileSize, with a fixed prefix and a
    * trailing space.
    */
   private final String getFreeStorageText(File dir) {
      StatFs statFs = new StatFs(dir.getPath());
      long blockSize = statFs.getBlockSizeLong();
      long blockCount = statFs.getBlockCountLong();
      long availableBlocks = statFs.getAvailableBlocksLong();
      String totalText = Formatter.formatFileSize(this, blockCount * blockSize);
      return "剩余 " + Formatter.formatFileSize(this, availableBlocks * blockSize) + "/" + totalText + " ";
   }

   private final String getStorageUsagePercent(File dir) {
      StatFs statFs = new StatFs(dir.getPath());
      long blockSize = statFs.getBlockSizeLong();
      long blockCount = statFs.getBlockCountLong();
      long availableBlocks = statFs.getAvailableBlocksLong();
      // Total is held as a float so the division below is fractional. For example, 4096-byte
      // blocks with 1,000,000 total and 250,000 available give (4.096e9 − 1.024e9) / 4.096e9 × 100
      // = 75, shown as "75%". A zero total gives NaN, which the int cast turns into 0.
      float totalBytes = blockCount * blockSize;
      return (int)((totalBytes - availableBlocks * blockSize) / totalBytes * 100.0F) + "%";
   }

   private final String getScreenBrightnessPercent() {
      int brightness = 0;
      int percent;
      // Reads the current brightness setting and scales it by the platform's maximum-brightness
      // resource. For example, 128 of 255 gives 50.19, truncated to "50%".
      try {
         brightness = Settings.System.getInt(this.getContentResolver(), "screen_brightness");
         int resId = this.getResources().getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
         int maxBrightness = this.getResources().getInteger(resId);
         // A zero maximum would make the ratio meaningless, so 255 is used in its place.
         if(maxBrightness == 0) {
            maxBrightness = 255;
         }

         percent = (int)((float)brightness / (float)maxBrightness * 100.0F);
      } catch (Exception e) {
         percent = (int)((float)brightness / 255.0F * 100.0F);
         e.printStackTrace();
      }

      return percent + "%";
   }

   /**
    * Fills the home panel from the data partition, the device model, the hardware name and the
    * brightness. Tapping the panel opens the detailed hardware screen.
    */
   private final void bindDeviceInfo() {
      File dataDir = Environment.getDataDirectory();
      String freeText = this.getFreeStorageText(dataDir);
      TextView textView = (TextView)this.findCachedView(ViewIds.tv_nc);
      textView.setText(freeText);
      textView = (TextView)this.findCachedView(ViewIds.tv_zh);
      textView.setText(DeviceInfo.getPhoneModel());
      textView = (TextView)this.findCachedView(ViewIds.tv_cpu);
      textView.setText(Build.HARDWARE);
      textView = (TextView)this.findCachedView(ViewIds.tv_ld);
      textView.setText(this.getScreenBrightnessPercent());
      textView = (TextView)this.findCachedView(ViewIds.tv_ncbfb);
      textView.setText(this.getStorageUsagePercent(dataDir));
      ((LinearLayout)this.findCachedView(ViewIds.ll_phone_info)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            AnkoInternals.internalStartActivity(MainActivity.this, MinephoneActivity.class, new Pair[0]);
         }
      });
   }

   /**
    * Each tool button records its index (0–5, matching the branches in onAdClosed) and then runs
    * the check. Buttons 2, 4 and 5 pass true for both flags; the rest pass false.
    */
   private final void bindCategoryClicks() {
      ((QMUIRadiusImageView2)this.findCachedView(ViewIds.iv_agenum)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            MainActivity.setPendingAction(MainActivity.this, 0);
            MainActivity.handlePendingAction(MainActivity.this, false, false);
         }
      });
      ((QMUIRadiusImageView2)this.findCachedView(ViewIds.iv_flashlight)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            MainActivity.setPendingAction(MainActivity.this, 1);
            MainActivity.handlePendingAction(MainActivity.this, false, false);
         }
      });
      ((QMUIRadiusImageView2)this.findCachedView(ViewIds.iv_dm)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            MainActivity.setPendingAction(MainActivity.this, 2);
            MainActivity.handlePendingAction(MainActivity.this, true, true);
         }
      });
      ((QMUIRadiusImageView2)this.findCachedView(ViewIds.iv_compass)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            MainActivity.setPendingAction(MainActivity.this, 3);
            MainActivity.handlePendingAction(MainActivity.this, false, false);
         }
      });
      ((QMUIRadiusImageView2)this.findCachedView(ViewIds.iv_pickpic)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            MainActivity.setPendingAction(MainActivity.this, 4);
            MainActivity.handlePendingAction(MainActivity.this, true, true);
         }
      });
      ((QMUIRadiusImageView2)this.findCachedView(ViewIds.iv_picker_video)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            MainActivity.setPendingAction(MainActivity.this, 5);
            MainActivity.handlePendingAction(MainActivity.this, true, true);
         }
      });
   }

   /**
    * When ads are removed nothing here runs, including the storage permission request. Otherwise
    * it preloads a full-screen video ad, shows a banner in the banner frame, then asks for the
    * storage permission group.
    */
   private final void requestStoragePermission() {
      if(!AdConfig.adsRemoved) {
         AdManager adManager = AdManager.getInstance();
         adManager.withActivity(this);
         adManager.loadFullScreenVideoAd(false);
         adManager = AdManager.getInstance();
         adManager.withActivity(this);
         adManager.showBannerAd((FrameLayout)this.findCachedView(ViewIds.fl_banner));
         XXPermissions permissionRequest = XXPermissions.with(this);
         permissionRequest.permission(new String[][]{Permission.Group.STORAGE});
         // Granted and denied end the same way: load the ad, then let the ad SDK's manager request
         // what it needs, using this activity's context.
         permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
               MainActivity.onPermissionGranted(MainActivity.this);
               AdSdkHelper.getAdManager().requestPermissionIfNecessary(MainActivity.getActivityContext(MainActivity.this));
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
               // The interface's default onDenied runs before the shared follow-up.
               OnPermissionCallback.super.onDenied(permissions, never);
               MainActivity.onPermissionGranted(MainActivity.this);
               AdSdkHelper.getAdManager().requestPermissionIfNecessary(MainActivity.getActivityContext(MainActivity.this));
            }
         });
      }

   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_main;
   }

   @Override
   protected void initData() {
      // After the fade transition and the profile button on the top bar, tool buttons and device
      // info are bound before the ad and permission flow starts.
      this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      ((QMUITopBarLayout)this.findCachedView(ViewIds.top_bar)).addRightImageButton(R.mipmap.mine, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            AnkoInternals.internalStartActivity(MainActivity.this, MineActivity.class, new Pair[0]);
         }
      });
      this.bindCategoryClicks();
      this.bindDeviceInfo();
      this.requestStoragePermission();
   }

   @Override
   protected void onAdClosed() {
      // Opens the tool whose index is pending: 0 Agenum, 1 Flashlight, 2 Dm, 3 Compass, 4 Pickpic,
      // 5 PickerVideo. A value of -1 or any other value opens nothing. The value is not reset
      // here, so a later close with no new tap opens the same tool again.
      int action = this.pendingAction;
      if(action != 0) {
         if(action != 1) {
            if(action != 2) {
               if(action != 3) {
                  if(action != 4) {
                     if(action == 5) {
                        AnkoInternals.internalStartActivity(this, PickerVideoActivity.class, new Pair[0]);
                     }
                  } else {
                     AnkoInternals.internalStartActivity(this, PickpicActivity.class, new Pair[0]);
                  }

               } else {
                  AnkoInternals.internalStartActivity(this, CompassActivity.class, new Pair[0]);
               }
            } else {
               AnkoInternals.internalStartActivity(this, DmActivity.class, new Pair[0]);
            }
         } else {
            AnkoInternals.internalStartActivity(this, FlashlightActivity.class, new Pair[0]);
         }
      } else {
         AnkoInternals.internalStartActivity(this, AgenumActivity.class, new Pair[0]);
      }

   }

   /**
    * Calls findViewById only on a cache miss. For example, the first lookup of top_bar searches
    * the layout and later calls reuse the stored view. A null result is stored too, but null
    * counts as a miss, so that id is searched again on the next call.
    */
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(id);
      View view = cached;
      if(cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   protected void onDestroy() {
      // Releases the shared AdManager before the framework's own teardown runs.
      AdManager.getInstance().release();
      super.onDestroy();
   }
}
