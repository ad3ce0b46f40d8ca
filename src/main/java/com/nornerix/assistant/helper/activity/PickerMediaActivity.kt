/*
 * Shows a four-column grid of local images, videos or audio and returns the items the user picks
 * to the calling screen. initViews reads the PickerMediaParameter and any extra items from the
 * intent, builds the adapter, then requests storage permission. On a full grant, loadMediaByType
 * picks one MediaLoader call, and its callback fills the adapter and switches the empty view.
 * onPageResume reloads the list whenever the permission is held. confirmSelection checks the
 * selection size against the parameter's min before returning it.
 */
package com.nornerix.assistant.helper.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.nornerix.assistant.helper.R
import com.nornerix.assistant.helper.adapter.MediaPickerAdapter
import com.nornerix.assistant.helper.base.BaseActivity
import com.nornerix.assistant.helper.entity.MediaModel
import com.nornerix.assistant.helper.entity.PickerMediaParameter
import com.nornerix.assistant.helper.util.MediaLoader
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class PickerMediaActivity : BaseActivity() {
    /**
     * Assigned in initViews, with a default PickerMediaParameter when the intent carries none; its
     * type, min and max drive loading, the title and every tip.
     */
    private lateinit var pickerParameter: PickerMediaParameter
    private lateinit var adapter: MediaPickerAdapter
    /**
     * Media noun chosen from the type in initViews, inserted into the top bar title, the
     * empty-state text and every tip.
     */
    private lateinit var title: String

    // Media type: 1 = images, 2 = videos, anything else = audio
    private fun loadMediaByType() {
        when (pickerParameter.type) {
            PickerMediaParameter.TYPE_VIDEO -> loadVideos()
            PickerMediaParameter.TYPE_PICTURE -> loadImages()
            else -> loadAudios()
        }
    }

    private fun loadImages() {
        MediaLoader.loadImages(this, object : MediaLoader.Callback {
            override fun onLoaded(data: ArrayList<MediaModel>) {
                // setData replaces the adapter contents, and updateEmptyState must run after it
                // because it reads itemCount from the new list.
                adapter.setData(data)
                updateEmptyState()
            }
        })
    }

    private fun loadVideos() {
        MediaLoader.loadVideos(this, object : MediaLoader.Callback {
            override fun onLoaded(data: ArrayList<MediaModel>) {
                adapter.setData(data)
                updateEmptyState()
            }
        })
    }

    private fun loadAudios() {
        MediaLoader.loadAudios(this, object : MediaLoader.Callback {
            override fun onLoaded(data: ArrayList<MediaModel>) {
                adapter.setData(data)
                updateEmptyState()
            }
        })
    }

    /**
     * Shows the grid only when the adapter holds items; otherwise the empty view shows a message
     * with no loading indicator and no button, and the grid's visibility is left as it was.
     */
    private fun updateEmptyState() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(R.id.empty_view).hide()
            findViewById<RecyclerView>(R.id.recycler_picker_media).visibility = View.VISIBLE
        } else {
            findViewById<QMUIEmptyView>(R.id.empty_view).show(false, "暂无$title", null, null, null)
        }
    }

    /**
     * Checks run in order: empty first, then below min. For example, min 3 with 2 selected shows
     * the minimum tip. The upper bound is not checked here; max is handed to the adapter in
     * initViews.
     */
    private fun confirmSelection() {
        if (adapter.selectedItems.isEmpty()) {
            showTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "请选择$title")
        } else if (adapter.selectedItems.size < pickerParameter.min) {
            // Images take one counting word and videos and audio take another, matching the tip in
            // the selection listener.
            val unit = if (pickerParameter.type == PickerMediaParameter.TYPE_PICTURE) "张" else "个"
            showTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "最少${pickerParameter.min}${unit}$title")
        } else {
            val data = Intent()
            data.putExtra(PickerMediaParameter.PICKER_MEDIA, adapter.selectedItems)
            // Callers must test for PickerMediaParameter.RESULT_OK, not Activity.RESULT_OK, and read the
            // selection under the same PICKER_MEDIA key used for the incoming parameter.
            setResult(PickerMediaParameter.RESULT_OK, data)
            finish()
        }
    }

    private fun showPermissionPrompt() {
        // Reuses the empty view as a prompt whose button opens the XXPermissions settings page for
        // the storage permission; loading after a grant is left to onPageResume.
        findViewById<QMUIEmptyView>(R.id.empty_view).show(false, "未授予访问存储权限，无法访问本地$title！", "", "去授权") {
            XXPermissions.startPermissionActivity(this@PickerMediaActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")
        }
    }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton()
            .setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.top_bar)
            .addRightTextButton("确定", R.id.top_bar_right_text)
            .setOnClickListener { confirmSelection() }
        // The same PICKER_MEDIA key carries the incoming parameter and, in confirmSelection, the
        // outgoing selection.
        pickerParameter = intent.getParcelableExtra(PickerMediaParameter.PICKER_MEDIA)
            ?: PickerMediaParameter()
        title = when (pickerParameter.type) {
            PickerMediaParameter.TYPE_VIDEO -> "视频"
            PickerMediaParameter.TYPE_PICTURE -> "图片"
            else -> "音频"
        }
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("选择$title")
        // Items under PICKER_MEDIA_DATA go to the adapter as a third argument only when the list
        // is non-null and non-empty; otherwise the two-argument constructor is used.
        val data = intent.getParcelableArrayListExtra<MediaModel>(PickerMediaParameter.PICKER_MEDIA_DATA)
        if (!data.isNullOrEmpty()) {
            adapter = MediaPickerAdapter(ArrayList(), pickerParameter.max, data)
        } else {
            adapter = MediaPickerAdapter(ArrayList(), pickerParameter.max)
        }
        adapter.setOnSelectionChangedListener(object :
            MediaPickerAdapter.OnSelectionChangedListener {
            // Fires the maximum tip every time the adapter reports a change; for example, a max of
            // 9 with images gives a tip naming 9.
            override fun onSelectionChanged() {
                val unit = if (pickerParameter.type == PickerMediaParameter.TYPE_PICTURE) "张" else "个"
                showTip(findViewById<QMUITopBarLayout>(R.id.top_bar), "最多${pickerParameter.max}${unit}$title")
            }
        })
        // Turning off change animations below stops the grid from cross-fading items on every
        // update.
        findViewById<RecyclerView>(R.id.recycler_picker_media).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recycler_picker_media).adapter = adapter
        (findViewById<RecyclerView>(R.id.recycler_picker_media).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        // Only a full grant loads media; a partial grant and a denial both show the permission
        // prompt.
        XXPermissions.with(this)
            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (!allGranted) {
                        showPermissionPrompt()
                    } else {
                        loadMediaByType()
                    }
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    showPermissionPrompt()
                }
            })
        setupInsets(findViewById<FrameLayout>(R.id.container))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media
    }

    override fun onPageResume() {
        super.onPageResume()
        // Shows the loading state and loads again on each resume while permission is held; each
        // load replaces the previous list through setData.
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            findViewById<QMUIEmptyView>(R.id.empty_view).show(true, "正在加载...", null, null, null)
            loadMediaByType()
        }
    }
}
