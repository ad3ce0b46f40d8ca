/*
 * Compresses one image passed in through the intent and lets the user save the result under a name
 * they choose. initData reads the MediaModel, builds a default name and starts a Luban compression
 * into the app's temp directory. CompressCallback then does one of three things: it shows a
 * failure with a retry that reruns compressMedia, it rejects a result no smaller than the
 * original, or it shows a preview and adds a Save button. saveCompressedImage copies the file at
 * filePath into the pictures directory on a background thread. filePath is set only in onSuccess,
 * so saving must follow a successful compression.
 */
package com.nornerix.assistant.helper.activity

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.nornerix.assistant.helper.App
import com.nornerix.assistant.helper.R
import com.nornerix.assistant.helper.ViewIds
import com.nornerix.assistant.helper.ad.AdBaseActivity
import com.nornerix.assistant.helper.entity.MediaModel
import com.nornerix.assistant.helper.util.FileNameUtils
import com.nornerix.assistant.helper.util.FileUtils
import com.nornerix.assistant.helper.util.MediaFileHelper
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import org.jetbrains.anko.startActivity
import java.io.File
import java.util.ArrayList
import java.util.Locale

class PiccomActivity : AdBaseActivity() {
    private lateinit var mediaModel: MediaModel
    private lateinit var outputPath: String
    private lateinit var outputName: String
    private lateinit var filePath: String

    override fun getLayoutId(): Int = R.layout.activity_piccom

    override fun initData() {
        // When the extra is missing or has the wrong type, loadMediaModel has already shown a
        // toast and called finish, so the rest of setup is skipped and mediaModel stays
        // uninitialised.
        if (!loadMediaModel()) return

        // The extension is kept with its dot, so "a.png" becomes "compress_<timestamp>.png"; a name
        // without a dot gives none.
        outputName = "compress_${FileNameUtils.getTimestamp()}${mediaModel.name.removePrefix(mediaModel.name.substringBeforeLast("."))}"
        // This must be set before compressMedia, because setTargetDir reads it and onSuccess
        // compares the result's parent directory with it.
        outputPath = App.getInstance().tempDir
        // Compression runs asynchronously, and its outcome reaches the UI only through
        // CompressCallback.
        compressMedia(mediaModel)

        findViewById<EditText>(ViewIds.etCompress).apply {
            visibility = View.VISIBLE
            // Only the base name is editable; on save the extension is taken again from filePath,
            // so "compress_123.png" shows as "compress_123".
            setText(outputName.substringBeforeLast("."))
        }

        findViewById<QMUITopBarLayout>(ViewIds.topBar).apply {
            setTitle("图片压缩")
            addLeftBackImageButton().setOnClickListener{ onBackPressed() }
        }

        showInterstitialAd()
    }

    private fun loadMediaModel(): Boolean {
        // The key matches the one written by start in the companion object.
        val value = intent.getSerializableExtra("parammediamodel")
        if (value != null && value is MediaModel) mediaModel = value
        else{
            Toast.makeText(this,"图片有误！",Toast.LENGTH_SHORT).show()
            finish()
            return false
        }
        return true
    }

    private fun compressMedia(mediaModel: MediaModel) {
        val files = ArrayList<File>()
        files.add(File(mediaModel.path))

        // Inside run the Luban builder is the receiver, which is why the listener needs
        // this@PiccomActivity rather than this.
        Luban.with(this).run {
            load(files)
            setTargetDir(outputPath)
            // GIF paths fail the predicate, so Luban hands them back uncompressed instead of
            // compressing them.
            filter(NonGifFilter)
            setCompressListener(CompressCallback(this@PiccomActivity, mediaModel))
            launch()
        }
    }

    override fun onBackPressed() {
        // The empty view's loading state works as a busy flag while compression or saving is in
        // progress, and back is refused with a dialog until that state ends.
        if(findViewById<QMUIEmptyView>(ViewIds.emptyView).isLoading()){
            QMUIDialog.MessageDialogBuilder(this).run {
                setMessage("正在压缩或保存中，请稍后！")
                addAction("确定", DismissDialogListener)
                show()
            }
            return
        }
        super.onBackPressed()
    }

    /* 保存压缩后的图片 */
    fun saveCompressedImage() {
        // The field holds the name without an extension.
        val fileName = findViewById<EditText>(ViewIds.etCompress).text.toString()
        if (fileName.isEmpty()){
            showTip(findViewById<QMUITopBarLayout>(ViewIds.topBar),"请输入文件名！")
            return
        }
        findViewById<QMUIEmptyView>(ViewIds.emptyView).show(true, "正在保存...", null, null, null)

        /* 复制到图片目录 */
        Thread{
            // The extension comes from the compressed file, so a filePath ending in
            // "compress_1.jpg" with the name "holiday" gives "<picturesDir>/holiday.jpg".
            val destFileName = "${App.getInstance().picturesDir}/$fileName${filePath.substring(filePath.lastIndexOf("."))}"
            val isSuccess = FileUtils.copyFile(filePath,destFileName)
            if(isSuccess){
                /* 删除临时文件，并通知媒体库 */
                FileUtils.deleteFile(filePath)
                // Scanning runs on the worker thread, and views are touched only inside
                // runOnUiThread.
                MediaFileHelper.scanFile(this,destFileName)
                runOnUiThread{
                    Toast.makeText(this,"保存成功~",Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
            else{
                runOnUiThread {
                    // On failure the temporary file is kept, so the user can correct the name and
                    // save again.
                    findViewById<QMUIEmptyView>(ViewIds.emptyView).show("保存失败了！", "请检查文件名是否有误！")
                }
            }
        }.start()
    }

    /* 压缩回调 */
    internal class CompressCallback(private val activity: PiccomActivity, private val model: MediaModel) : OnCompressListener {
        override fun onStart() {}

        override fun onError(index: Int, e: Throwable?) {
            activity.findViewById<QMUIEmptyView>(ViewIds.emptyView).show(false, "压缩失败了！", null, "重试", RetryClickListener())
        }

        override fun onSuccess(index: Int, file: File?) {
            // A result whose size is not below the original's sizeV counts as a failure, so an
            // output of 210 from an original of 200 is rejected.
            if(FileUtils.getFileSize(file)>=activity.mediaModel.sizeV){
                /* 删除压缩后的图片 */
                // An image passed through unchanged (a GIF, a small one) is the original: it stays.
                if (file != null && file.parent == activity.outputPath) FileUtils.deleteFile(file.path)
                activity.findViewById<QMUIEmptyView>(ViewIds.emptyView).show(false, "非常抱歉，此图片好像压缩不成功！", null, null, null)
                return
            }

            activity.findViewById<QMUITopBarLayout>(ViewIds.topBar).apply {
                // The Save button appears only after a success, which is what guarantees filePath
                // is set before saveCompressedImage can run.
                addRightTextButton("保存",R.id.top_bar_right_text).setOnClickListener(SaveClickListener())
            }
            activity.findViewById<QMUIEmptyView>(ViewIds.emptyView).show("压缩成功~", null)
            // This is the only place filePath is assigned, and saveCompressedImage reads it to
            // find the file to copy and delete.
            activity.filePath = file?.absolutePath.toString()
            activity.findViewById<ImageView>(ViewIds.previewImage).setImageBitmap(BitmapFactory.decodeFile(file?.absolutePath))
        }

        internal inner class SaveClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                activity.saveCompressedImage()
            }
        }

        internal inner class RetryClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                // A retry restores the loading state and compresses the same model into the same
                // outputPath.
                activity.findViewById<QMUIEmptyView>(ViewIds.emptyView).show(true, "正在压缩...", null, null, null)
                activity.compressMedia(model)
            }
        }
    }

    private object NonGifFilter : CompressionPredicate {
        override fun apply(path: String?): Boolean {
            // The match is case-insensitive and looks anywhere in the path, so "/x/A.GIF" is
            // excluded; a null or empty path also returns false and is not compressed.
            return !TextUtils.isEmpty(path) && !path!!.toLowerCase(Locale.getDefault()).contains(".gif")
        }
    }

    private object DismissDialogListener: QMUIDialogAction.ActionListener{
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    companion object {
        /**
         * A null context makes this do nothing. A null mediaModel is still passed on, and
         * loadMediaModel then rejects it and closes the screen.
         */
        fun start(context: Context?, mediaModel: MediaModel?) {
            if (context == null) {
                return
            }
            context.startActivity<PiccomActivity>("parammediamodel" to mediaModel)
        }
    }
}
