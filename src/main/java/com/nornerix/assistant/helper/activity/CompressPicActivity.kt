/*
 * Compresses one picture passed in the launch intent and lets the user save the smaller copy under
 * a chosen name. initData reads the media, prefills the name field and starts compression into the
 * app's temp dir. CompressCallback then shows either the result or a retry prompt; on success it
 * records the compressed path and adds a save button. saveCompressed copies that file into the
 * pictures dir on a worker thread and deletes the temp copy. The empty view's loading state links
 * these steps to the back handler, which shows a notice instead of leaving while it is loading.
 */
package com.nornerix.assistant.helper.activity

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.nornerix.assistant.helper.entity.MediaModel
import com.nornerix.assistant.helper.App
import com.nornerix.assistant.helper.R
import com.nornerix.assistant.helper.ViewIds
import com.nornerix.assistant.helper.util.FileNameUtils
import com.nornerix.assistant.helper.util.FileUtils
import com.nornerix.assistant.helper.util.MediaFileHelper
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import top.zibin.luban.OnCompressListener
import org.jetbrains.anko.startActivity
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * 图片压缩
 *
 */
open class CompressPicActivity : MediaActivity() {

    private lateinit var outPutPath: String//压缩后的保存路径
    private lateinit var outPutName: String//压缩图片文件名
    private lateinit var filepath: String   //图片文件
    /**
     * Lazily created map from view id to the view found for it; only findViewCached fills it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    companion object {
        fun start(context: Context?, model: MediaModel?) {
            // Does nothing when context is null; the model travels as an intent extra under the
            // key "MediaModel".
            context?.startActivity<CompressPicActivity>("MediaModel" to model)
        }
    }

    private fun compressPic(model: MediaModel) {
        val origin = ArrayList<File>().apply { add(File(model.path)) }
        // Luban writes its output into outPutPath, so initData must set that before the first
        // call; the retry button reuses this method with the same model.
        top.zibin.luban.Luban.with(this).load(origin).setTargetDir(outPutPath).filter(
            PathFilter
        ).setCompressListener(CompressCallback(this, model)).launch()
    }

    override fun getLayoutId(): Int =
        R.layout.activity_piccom

    // Looks up a view once and keeps it for later calls
    open fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A cached null counts as a miss, so an id with no view is looked up again on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    protected override fun initData() {
        (findViewCached(ViewIds.top_bar) as QMUITopBarLayout).setTitle("图片压缩")
        (findViewCached(ViewIds.top_bar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener { v-> handleBackPress() }
        // Everything below, including the lateinit outPutPath, is set only when the intent yields
        // a media item.
        if (loadMediaFromIntent()) {
            val curTime = FileNameUtils.getTimestamp()
            //compress_时间戳.图片后缀
            val suffix = getMedia().name.let {
                // The suffix starts at the first dot, so "a.b.jpg" gives ".b.jpg" and "photo.jpg"
                // gives ".jpg"; "photo" gives none.
                it.removePrefix(it.substringBefore("."))
            }
            outPutName = "compress_$curTime$suffix"
            outPutPath = App.getInstance().tempDir
            compressPic(getMedia())
            (findViewCached(ViewIds.et_compress) as EditText).visibility = View.VISIBLE
            (findViewCached(ViewIds.et_compress) as EditText).setText(outPutName.let {
                // The field is prefilled with the name up to its first dot, so
                // "compress_<time>.jpg" shows as "compress_<time>"; saveCompressed adds the
                // extension back from the compressed file.
                it.substringBefore(".")
            })
            loadAd()
        }
    }

    /**
     * Reachable only from the save button that onSuccess adds, so filepath has been set before
     * this runs.
     */
    protected open fun saveCompressed() {
        val fileName = (findViewCached(ViewIds.et_compress) as EditText).text.toString()
        if (fileName.isEmpty()) {
            showTip(findViewCached(ViewIds.top_bar) as QMUITopBarLayout, "请输入文件名！")
            return
        }
        (findViewCached(ViewIds.empty_view) as QMUIEmptyView).show(true, "正在保存...", null, null, null)
        Thread(Runnable {
            val saveDir = App.getInstance().picturesDir
            // The suffix runs from the last dot of the compressed path: ".../x.jpg" gives ".jpg",
            // so dest becomes "<picturesDir>/<typed name>.jpg".
            val suffix = filepath.let {
                it.substring(it.lastIndexOf("."))
            }
            val dest = "$saveDir/$fileName$suffix"
            // The temp copy is deleted only after the copy succeeds, and then the destination path
            // is handed to MediaFileHelper.scanFile.
            if (FileUtils.copyFile(filepath, dest)) {
                FileUtils.deleteFile(filepath)
                MediaFileHelper.scanFile(this@CompressPicActivity, dest)
                // This block runs on the worker thread, so the toast and finish are posted to the
                // UI thread.
                runOnUiThread {
                    Toast.makeText(this@CompressPicActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }else{
                runOnUiThread {
                    (findViewCached(ViewIds.empty_view) as QMUIEmptyView).show("保存失败了！", "请检查文件名是否有误！")
                }
            }
        }).start()
    }

    private class CompressCallback(private val activity: CompressPicActivity, private val model: MediaModel) : OnCompressListener {

        override fun onStart() {
        }

        override fun onSuccess(index: Int, file: File?) {
            // A result no smaller than the original's sizeV counts as failure. Only a file inside
            // the temp dir, which means one that Luban wrote, is deleted.
            if (FileUtils.getFileSize(file) >= activity.getMedia().sizeV) {
                // An image passed through unchanged (a GIF, a small one) is the original: it stays.
                if (file != null && file.parent == activity.outPutPath) FileUtils.deleteFile(file.path)
                (activity.findViewCached(ViewIds.empty_view) as QMUIEmptyView).show(false, "非常抱歉，此图片好像压缩不成功！", null, null, null)
                return
            }
            (activity.findViewCached(ViewIds.top_bar) as QMUITopBarLayout).addRightTextButton("保存", R.id.top_bar_right_text).setOnClickListener(
                SaveClickListener(this)
            )
            (activity.findViewCached(ViewIds.empty_view) as QMUIEmptyView).show("压缩成功~", null)
            // Stored for saveCompressed; the save button added above cannot be pressed before this
            // line runs.
            activity.filepath = file?.absolutePath.toString()
            val bitmap = BitmapFactory.decodeFile(file?.absolutePath)
            (activity.findViewCached(ViewIds.iv_compressed) as ImageView).setImageBitmap(bitmap)
        }

        /**
         * The retry action switches back to the loading state and reruns compression on the same
         * model.
         */
        override fun onError(index: Int, e: Throwable?) {
            (activity.findViewCached(ViewIds.empty_view) as QMUIEmptyView).show(false, "压缩失败了！", null, "重试", RetryClickListener(this))
        }

        private class SaveClickListener(private val callback: CompressCallback) : View.OnClickListener {

            override fun onClick(v: View) {
                callback.activity.saveCompressed()
            }
        }

        private class RetryClickListener(private val callback: CompressCallback) : View.OnClickListener {

            override fun onClick(v: View) {
                (callback.activity.findViewCached(ViewIds.empty_view) as QMUIEmptyView).show(true, "正在压缩...", null, null, null)
                callback.activity.compressPic(callback.model)
            }
        }
    }

    private object PathFilter : top.zibin.luban.CompressionPredicate {
        override fun apply(path: String?): Boolean {
            // Returns false for an empty path or for any ".gif" name regardless of case. Luban
            // then skips compression and passes the original file to onSuccess.
            return !(TextUtils.isEmpty(path) || path!!.toLowerCase(Locale.getDefault()).endsWith(".gif"))
        }
    }


    protected override fun handleBackPress() {
        // While compression or saving shows the loading view, back only opens a notice dialog
        // whose button just dismisses it.
        if ((findViewCached(ViewIds.empty_view) as QMUIEmptyView).isLoading()) {
            val builder = QMUIDialog.MessageDialogBuilder(this)
            builder.setMessage("正在压缩或保存中，请稍后！")
            builder.addAction("确定", ConfirmDialogClickListener)
            builder.show()
        } else {
            super.handleBackPress()
        }
    }

    private object ConfirmDialogClickListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }
}
