/*
 * Compass screen that feeds orientation-sensor readings into a ChaosCompassView. initData sets up
 * the black top bar, finds the compass view and registers a listener at game rate, but only if the
 * device reports a default orientation sensor. When no such sensor exists, nothing is registered
 * and no readings arrive. Each reading passes its first value, the azimuth, to the view. A reading
 * of exactly zero also opens, once, a dialog that finishes the activity when confirmed. onDestroy
 * unregisters the listener.
 */
package com.nornerix.assistant.helper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import butterknife.BindView;

import com.nornerix.assistant.helper.R;
import com.nornerix.assistant.helper.ad.AdBaseActivity;
import com.nornerix.assistant.helper.view.ChaosCompassView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * 描述：指南针
 */
@SuppressLint("NonConstantResourceId")
public class CompassActivity extends AdBaseActivity {
    /**
     * Filled by CompassActivity_ViewBinding; it must be bound before initData runs, because
     * initData uses it immediately.
     */
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    private ChaosCompassView compassView;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;
    //目标角度
    private float azimuth;
    /**
     * Guards against stacking dialogs, since readings keep arriving after the first zero.
     */
    private boolean dialogShown = false;

    @Override
    protected boolean useDefaultStatusBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_compass;
    }

    @Override
    protected void initData() {
        topBar.setTitle("指南针");
        topBar.setBackgroundColor(getResources().getColor(R.color.black));
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClicked);

        compassView = findViewById(R.id.ccv);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        //传感器方向改变就会回调
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                azimuth = event.values[0];
                // An azimuth of exactly 0 is treated as the missing-sensor case.
                if (azimuth == 0) {

                    if (dialogShown) {
                        return;
                    }

                    // The flag is set before the dialog is built, so later zero readings return
                    // early.
                    dialogShown = true;

                    QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(context);
                    builder.setMessage("没有检测到相关传感器，无法使用指南针");
                    builder.setTitle("提示");
                    builder.addAction("确认", (dialog, index) -> {
                        dialog.dismiss();
                        // Confirming closes the dialog and ends the screen.
                        CompassActivity.this.finish();
                    });

                    builder.show();
                }
                // After the dialog is shown, the same zero reading still reaches the view.
                compassView.setVal(azimuth);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        Sensor ma = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (ma != null) {
            sensorManager.registerListener(sensorListener, ma, SensorManager.SENSOR_DELAY_GAME);
        }
        showInterstitialAd();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is unregistered even if it was never registered, because sensorManager is
        // always assigned in initData.
        sensorManager.unregisterListener(sensorListener);
    }


    private void onBackClicked(View view) {
        goBack();
    }
}
