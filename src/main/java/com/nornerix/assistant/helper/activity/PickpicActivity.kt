/*
 * Shows the device's images in a three-column grid once storage permission is granted, and lets
 * the user pick one to pass on to PiccomActivity. initData builds the top bar, adapter and list,
 * then requests the storage permission group and shows an interstitial ad. A full grant loads
 * images through MediaFileHelper into the adapter; anything else shows an empty view with a button
 * that opens the app's settings page. The adapter reports each selection through onItemSelected,
 * and onResume retries the load after a settings visit.
 */
package com.nornerix.assistant.helper.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.nornerix.assistant.helper.R
import com.nornerix.assistant.helper.ViewIds
import com.nornerix.assistant.helper.adapter.PickpicAdpter
import com.nornerix.assistant.helper.ad.AdBaseActivity
import com.nornerix.assistant.helper.entity.MediaModel
import com.nornerix.assistant.helper.util.MediaFileHelper
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

class PickpicActivity : AdBaseActivity(), PickpicAdpter.OnItemSelectListener {
    private lateinit var adapter: PickpicAdpter
    private var selectedMedia: MediaModel? = null
    /**
     * Read from the "flag" extra; it stays -1 when the extra is missing.
     */
    private var intentFlag = -1

    // Set when the user is sent to the app settings to grant the permission
    private var returnedFromSettings = false

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_video
    }

    override fun initData() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("所有图片")
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener { finish() }

        intentFlag = intent.getIntExtra("flag", intentFlag)

        // Starts empty and is filled only by loadMediaList.
        adapter = PickpicAdpter(arrayListOf())
        adapter.setListener(this)

        findViewById<RecyclerView>(ViewIds.recycler_picker_video).layoutManager = GridLayoutManager(this, 3)
        // The next line turns off change animations, so redrawing a single item does not
        // cross-fade.
        findViewById<RecyclerView>(ViewIds.recycler_picker_video).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.recycler_picker_video).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // The button is visible only while a selection exists; finishing means Back skips the
        // picker.
        findViewById<QMUIAlphaImageButton>(ViewIds.ib_picker_video).setOnClickListener {
            PiccomActivity.start(this, selectedMedia)
            finish()
        }
        // The ad is shown whatever the permission outcome.
        requestStoragePermission()
        showInterstitialAd()
    }

    override fun onItemSelected(media: MediaModel?) {
        this.selectedMedia = media
        findViewById<QMUIAlphaImageButton>(ViewIds.ib_picker_video).visibility = if (selectedMedia != null) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Cleared first, so later resumes, for example after the ad closes, do not reload again.
        if (returnedFromSettings) {
            returnedFromSettings = false
            if (XXPermissions.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Shows the loading state, which onMediaLoaded hides again.
                findViewById<QMUIEmptyView>(ViewIds.empty_view).show(true)
                loadMediaList()
            }
        }
    }

    private fun requestStoragePermission() {
        val permissionRequest = XXPermissions.with(this)
        permissionRequest.permission(Permission.Group.STORAGE)
        permissionRequest.request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, all: Boolean) {
                // A partial grant is treated like a denial.
                if (all) {
                    loadMediaList()
                } else {
                    showPermissionDeniedView()
                }
            }

            // The never flag is ignored; the settings route is offered either way.
            override fun onDenied(permissions: List<String>, never: Boolean) {
                showPermissionDeniedView()
            }

        })
    }

    private fun loadMediaList() {
        MediaFileHelper.loadImages(this, object : MediaFileHelper.MediaLoadCallback {
            override fun onMediaLoaded(list: ArrayList<MediaModel>) {
                findViewById<QMUIEmptyView>(ViewIds.empty_view).hide()
                adapter.setList(list)
                // Only the image placeholder marks an empty result; for example, zero images
                // leaves iv_empty visible.
                findViewById<ImageView>(ViewIds.iv_empty).visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
            }
        })
    }

    private fun showPermissionDeniedView() {
        // The action button opens this package's app details screen in settings.
        findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "未授予权限，无法访问媒体库！", null, "打开权限") {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
            // Set so that the next onResume rechecks the permission.
            returnedFromSettings = true
        }
    }

}
