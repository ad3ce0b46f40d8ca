/*
 * Binds the launcher screen's splash container: the constructor looks up the required FrameLayout
 * in the given view and stores it on the activity, and unbind releases nothing.
 */
package com.nornerix.assistant.helper.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nornerix.assistant.helper.R;

public class LauncherActivity_ViewBinding implements Unbinder {
   public LauncherActivity_ViewBinding(LauncherActivity launcherActivity, View view) {
      launcherActivity.mSplashContainer = Utils.findRequiredViewAsType(view, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
   }

   @Override
   public void unbind() {
   }
}
