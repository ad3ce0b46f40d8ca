/*
 * Switches a torch from one button. From API 23 it uses CameraManager, and below that it opens a
 * Camera in torch flash mode and keeps it open while lit. torchOn decides whether a tap lights or
 * darkens the torch and flips after every tap. turnOn flips it once more on failure, so the state
 * stays put. Devices without a flash get full screen brightness and no button action.
 */
package com.nornerix.assistant.helper.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.os.Build
import android.widget.ImageView
import android.widget.Toast
import com.nornerix.assistant.helper.R
import com.nornerix.assistant.helper.ViewIds
import com.nornerix.assistant.helper.ad.AdBaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class FlashlightActivity : AdBaseActivity() {

    /**
     * Set in turnOn from API 23, so turnOff returns early if the torch was never lit.
     */
    private var cameraManager: CameraManager? = null
    /**
     * Held only below API 23, from turnOn until turnOff or onDestroy.
     */
    private var camera: Camera? = null

    // 为 true 时，下次点击打开闪光灯
    private var torchOn: Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_flashlight

    override fun initData() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("手电筒")
        findViewById<QMUITopBarLayout>(ViewIds.top_bar)
                .setBackgroundColor(resources.getColor(R.color.black))
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener { doOnBackPressed() }
        // Without a flash the switch gets no listener, so only the brighter screen remains.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            Toast.makeText(this, "你的手机没有闪光灯!\n  启用屏幕手电模式!", Toast.LENGTH_SHORT).show()
            setMaxBrightness()
        } else {
            findViewById<ImageView>(ViewIds.iv_switch).setOnClickListener {
                if (torchOn) {
                    turnOn()
                } else {
                    turnOff()
                }
                // The flip runs after each call, so a true state lights the torch and leaves false
                // for the next tap.
                torchOn = !torchOn
            }
        }
        showInterstitialAd()
    }

    override fun shouldShowAd(): Boolean {
        return false
    }


    /**
     * The camera2 call is reached only inside the SDK check below.
     */
    @SuppressLint("NewApi")
    private fun turnOn() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
                if (cameraManager == null) return
                cameraManager?.setTorchMode("0", true)
                // Reached only if setTorchMode did not throw; on an error the icon stays unchanged.
                findViewById<ImageView>(ViewIds.iv_flashlight)
                        .setImageResource(R.mipmap.flashlightk)

            } else {
                // Below API 23 the torch lasts only while this camera is open and previewing, so
                // it is stored for turnOff and onDestroy to release.
                val camera = Camera.open()
                this.camera = camera
                val parameters = camera.getParameters()
                parameters?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                camera.setParameters(parameters)
                camera.startPreview()
                findViewById<ImageView>(ViewIds.iv_flashlight)
                        .setImageResource(R.mipmap.flashlightk)

            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "闪光灯打开失败，请重试", Toast.LENGTH_SHORT).show()
            // Undone by the caller's flip, so the switch stays off and the next tap tries again.
            torchOn = !torchOn
        }
    }

    private fun turnOff() {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                if (cameraManager == null) return
                cameraManager?.setTorchMode("0", false)
                findViewById<ImageView>(ViewIds.iv_flashlight)
                        .setImageResource(R.mipmap.flashlightg)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            if (camera == null) return
            findViewById<ImageView>(ViewIds.iv_flashlight)
                    .setImageResource(R.mipmap.flashlightg)
            camera?.stopPreview()
            camera?.release()
            // Clearing the field keeps onDestroy from releasing this camera a second time.
            camera = null
        }
    }

    override fun onDestroy() {
        // A camera still held by the torch below API 23 is released with the screen.
        camera?.release()
        super.onDestroy()
    }

    private fun setMaxBrightness() {
        val layoutParams = window.attributes
        // 1f is full brightness, applied to this window only.
        layoutParams.screenBrightness = 1f
        window.attributes = layoutParams
    }

}
