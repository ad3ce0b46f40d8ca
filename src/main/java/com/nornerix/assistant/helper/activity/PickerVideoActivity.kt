/*
 * Lists the device's videos in a three-column grid so the user can pick one and pass it to
 * CompressActivity. initData sets up the grid and requests the storage permission group, and once
 * it is granted MediaFileHelper fills the adapter. A denial shows a prompt that opens the app's
 * system settings page. On the first onResume after that trip, videos are reloaded if read access
 * has since been granted. The adapter reports each selection through onItemSelected, which shows
 * or hides the compress button.
 */
package com.nornerix.assistant.helper.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.nornerix.assistant.helper.R
import com.nornerix.assistant.helper.ViewIds
import com.nornerix.assistant.helper.adapter.PickerVideoAdapter
import com.nornerix.assistant.helper.ad.AdBaseActivity
import com.nornerix.assistant.helper.entity.MediaModel
import com.nornerix.assistant.helper.util.MediaFileHelper
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import java.util.ArrayList

/**
 * 视频选择页面
 */
class PickerVideoActivity : AdBaseActivity(), PickerVideoAdapter.OnItemSelectListener {
    /**
     * The adapter starts empty and is filled by loadVideos once permission is granted.
     */
    private lateinit var adapter: PickerVideoAdapter
    /**
     * This stays null until the adapter reports a pick, and openCompress passes whatever value it
     * holds at that moment.
     */
    private var selectedMedia: MediaModel? = null
    /**
     * It keeps -1 when the intent carries no "flag" extra.
     */
    private var flag:Int = -1
    private var returnFromSettings:Boolean = false  /*是否从开启权限页面返回*/

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_video
    }

    override fun initData() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).apply {
            setTitle("所有视频")
            addLeftBackImageButton().setOnClickListener { finish() }
        }

        flag = intent.getIntExtra("flag",flag)

        adapter = PickerVideoAdapter(ArrayList())
        adapter.setListener(this)
        findViewById<RecyclerView>(ViewIds.recyclerPickerVideo).run {
            layoutManager = GridLayoutManager(this@PickerVideoActivity, 3)
            adapter = this@PickerVideoActivity.adapter
            (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }

        findViewById<QMUIAlphaImageButton>(ViewIds.ibPickerVideo).setOnClickListener { openCompress() }

        // Videos are loaded only from the permission callback, never directly here.
        requestStoragePermission()
        showInterstitialAd()
    }

    inner class RequestStoragePermission : OnPermissionCallback {
        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
            // A partial grant of the group gives allGranted false and is handled the same way as a
            // denial.
            if (allGranted) {
                loadVideos()
            } else {
                showOpenSettingsPrompt()
            }
        }

        override fun onDenied(permissions: MutableList<String>, allGranted: Boolean) {
            showOpenSettingsPrompt()
        }
    }

    /*开启压缩视频*/
    private fun openCompress() {
        // Finishing here means that backing out of compression does not return to the picker.
        CompressActivity.start(this, selectedMedia)
        finish()
    }

//    ++++++++++++++++++++++++++++++++++++++++++++++权限+++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    /*申请读取存储权限*/
    private fun requestStoragePermission() = XXPermissions.with(this).run {
        permission(Permission.Group.STORAGE)
        request(RequestStoragePermission())
    }

    /*加载视频*/
    private fun loadVideos() {
        MediaFileHelper.loadVideos(this, object : MediaFileHelper.MediaLoadCallback {
            override fun onMediaLoaded(videos: ArrayList<MediaModel>) {
                // The loading view is hidden whatever the result, and the empty image takes its
                // place when no videos came back.
                findViewById<QMUIEmptyView>(ViewIds.emptyView).hide()
                adapter.setData(videos)

                //显示无图片
                findViewById<ImageView>(ViewIds.emptyImage).visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
            }
        })
    }

    override fun onItemSelected(media: MediaModel?) {
        selectedMedia = media
        // A null selection, meaning a cleared pick, hides the button again.
        findViewById<ImageButton>(ViewIds.ibPickerVideo).visibility = if (selectedMedia != null) View.VISIBLE else View.GONE
    }

    /**
     * 打开设置页面
     */
    private fun showOpenSettingsPrompt() {
        findViewById<QMUIEmptyView>(ViewIds.emptyView).show(false, "未授予权限，无法访问媒体库！", null, "打开权限") {
            val intent = Intent()
            // The settings page is opened as a new task, outside this activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
            // The flag is set after launching settings, and onResume reads it.
            returnFromSettings = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Ordinary resumes return here, and clearing the flag makes the recheck run only once per
        // trip to settings.
        if (!returnFromSettings) return
        returnFromSettings = false
        // Only READ_EXTERNAL_STORAGE is checked; if it is still missing nothing changes and the
        // settings prompt stays visible.
        if (XXPermissions.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(true)
            loadVideos()
        }
    }
}
