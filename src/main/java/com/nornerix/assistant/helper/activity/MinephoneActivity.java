/*
 * Hardware details screen. initData fills labels with the model, a fixed "Android" system name,
 * the version and time, the data partition's total, free and used sizes, the network kind and the
 * IP address. It then adds a back button and loads an ad. Storage sizes are StatFs block counts
 * times block size, formatted by Formatter.formatFileSize. Views come from a lazy per-activity
 * cache.
 */
package com.nornerix.assistant.helper.activity;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ViewIds;
import com.nornerix.assistant.helper.ad.AdBaseActivity;
import com.nornerix.assistant.helper.util.DeviceInfo;
import com.nornerix.assistant.helper.util.NetworkUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.File;
import java.util.HashMap;

public final class MinephoneActivity extends AdBaseActivity {
   private HashMap viewCache;

   /**
    * Free bytes are available blocks times block size, and the returned text starts with a space.
    */
   private final String getAvailableStorageText(File dir) {
      StatFs statFs = new StatFs(dir.getPath());
      long blockSize = statFs.getBlockSizeLong();
      return " " + Formatter.formatFileSize(this, statFs.getAvailableBlocksLong() * blockSize);
   }

   /**
    * Used bytes are total minus available blocks, each times block size. For example, 4096-byte
    * blocks with 1,000,000 total and 250,000 available give 3,072,000,000 bytes before formatting.
    */
   private final String getUsedStorageText(File dir) {
      StatFs statFs = new StatFs(dir.getPath());
      long blockSize = statFs.getBlockSizeLong();
      String usedText = Formatter.formatFileSize(this, statFs.getBlockCountLong() * blockSize - statFs.getAvailableBlocksLong() * blockSize);
      return usedText;
   }

   private final String getTotalStorageText(File dir) {
      StatFs statFs = new StatFs(dir.getPath());
      long blockSize = statFs.getBlockSizeLong();
      String totalText = Formatter.formatFileSize(this, statFs.getBlockCountLong() * blockSize);
      return totalText;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_minephone;
   }

   @Override
   @SuppressLint({"SetTextI18n"})
   protected void initData() {
      ((QMUITopBarLayout)this.findCachedView(ViewIds.top_bar)).setTitle("硬件信息");
      TextView textView = (TextView)this.findCachedView(ViewIds.tv_sjxh);
      textView.setText(DeviceInfo.getPhoneModel());
      textView = (TextView)this.findCachedView(ViewIds.tv_xt);
      textView.setText("Android");
      textView = (TextView)this.findCachedView(ViewIds.tv_xtbb);
      textView.setText(DeviceInfo.getSystemVersion());
      textView = (TextView)this.findCachedView(ViewIds.tv_time);
      textView.setText(DeviceInfo.getTime());
      File dataDir = Environment.getDataDirectory();
      textView = (TextView)this.findCachedView(ViewIds.tv_snc);
      textView.setText(this.getTotalStorageText(dataDir));
      textView = (TextView)this.findCachedView(ViewIds.tv_kxnc);
      textView.setText(this.getAvailableStorageText(dataDir));
      textView = (TextView)this.findCachedView(ViewIds.tv_yync);
      textView.setText(this.getUsedStorageText(dataDir));
      // The value from DeviceInfo.getNetworkType picks the label: 0 shows the no-network text, 1
      // or 7 show "WIFI", and any other value shows the mobile-network text.
      int networkType = DeviceInfo.getNetworkType(this);
      if(networkType != 0) {
         if(networkType == 1 || networkType == 7) {
            textView = (TextView)this.findCachedView(ViewIds.tv_networktype);
            textView.setText("WIFI");
         } else {
            textView = (TextView)this.findCachedView(ViewIds.tv_networktype);
            textView.setText("移动网络");
         }
      } else {
         textView = (TextView)this.findCachedView(ViewIds.tv_networktype);
         textView.setText("无网络");
      }

      textView = (TextView)this.findCachedView(ViewIds.tv_ip);
      textView.setText(NetworkUtils.getIpAddress(this));
      ((QMUITopBarLayout)this.findCachedView(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            MinephoneActivity.this.finish();
         }
      });
      // The ad load comes last, after every label has been filled.
      this.loadAd();
   }

   /**
    * Returns the stored view, or looks it up once with findViewById. A null result counts as a
    * miss, so that id is searched again on every call.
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
}
