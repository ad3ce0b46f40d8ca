/*
 * Compresses the video loaded from the intent to a temp file at two thirds of its width and
 * height, and shows progress in the empty view. If the result is smaller than the source, it
 * offers a preview and a save under a name the user picks; otherwise it deletes the result.
 * initData must set outPutName and outPutPath before compressVideo runs, because every later step
 * reads them. The temp file is removed after a successful save or when the screen is destroyed.
 * playbackPosition carries the preview position across pause and resume.
 */
package com.nornerix.assistant.helper.activity

import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import android.widget.VideoView
import com.nornerix.assistant.helper.App
import com.nornerix.assistant.helper.R
import com.nornerix.assistant.helper.ViewIds
import com.nornerix.assistant.helper.entity.MediaModel
import com.nornerix.assistant.helper.util.FileNameUtils
import com.nornerix.assistant.helper.util.FileUtils
import com.nornerix.assistant.helper.util.MediaFileHelper
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import compressor.CompressListener
import compressor.VideoCompressor
import compressor.VideoSource
import org.jetbrains.anko.startActivity
import java.io.File

class CompressActivity : MediaActivity() {

    // 输出文件地址
    private lateinit var outPutPath: String

    // 输出文件名
    private lateinit var outPutName: String

    /**
     * Seek target for the preview in milliseconds. It starts at 100 and is put back to 100 on
     * completion, or when a pause reads 0, so the preview never seeks to 0.
     */
    private var playbackPosition: Int = 100

    companion object {
        fun start(context: Context?, model: MediaModel?) {
            // The model goes into the intent under the key "MediaModel"; a null context starts
            // nothing.
            context?.startActivity<CompressActivity>("MediaModel" to model)
        }
    }

    override fun getLayoutId(): Int =
        R.layout.activity_compress


    override fun initData() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("视频压缩")
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).addLeftBackImageButton().setOnClickListener { doOnBackPressed() }
        // The name and path are set and compression starts only when loading succeeds; otherwise
        // outPutPath stays uninitialized, which onDestroy checks. The ad call runs in both cases.
        if (loadMediaFromIntent()) {
            val timeText = FileNameUtils.getTimestamp()
            // Keeps the suffix from the first dot of the source name, so "a.mp4" gives
            // "compress_<time>.mp4" and "a.b.mp4" keeps ".b.mp4". A name without a dot gives none.
            outPutName = "compress_$timeText${media.name.removePrefix(media.name.substringBefore("."))}"
            // The result goes to the app temp dir first and is copied out only on save.
            outPutPath = "${App.getInstance().tempDir}/$outPutName"

            compressVideo()
        }
        showInterstitialAd()
    }


    private fun compressVideo() {
        val option = VideoCompressor.Options(outPutPath)
        // Integer division comes first, so 1920x1080 gives 640*2 = 1280 by 360*2 = 720, and an odd
        // 1001 gives 333*2 = 666.
        option.setWidth(media.width / 3 * 2)
        option.setHeight(media.height / 3 * 2)
        VideoCompressor.compress(VideoSource(media.path), option, object : CompressListener {
            override fun onProgress(percent: Float) {
                // Values above 1 are ignored; 0.42 shows as "42%".
                if (percent > 1) return
                findViewById<QMUIEmptyView>(ViewIds.empty_view)
                        .show(true, "正在压缩...${(percent * 100).toInt()}%",
                                null, null, null)

            }

            override fun onFail() {
                runOnUiThread {
                    findViewById<QMUIEmptyView>(ViewIds.empty_view)
                            .show(false, "压缩失败了！",
                                    null, "重试", object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    findViewById<QMUIEmptyView>(ViewIds.empty_view)
                                            .show(true, "正在压缩...",
                                                    null, null, null)
                                    compressVideo()
                                }
                            })
                }

            }

            override fun onSuccess() {
                runOnUiThread {
                    // Only an output strictly smaller than the source is kept; an equal or larger
                    // file is deleted as a failure.
                    if (FileUtils.getFileSize(File(outPutPath)) < media.sizeV) {
                        // 显示预览
                        findViewById<QMUITopBarLayout>(ViewIds.top_bar)
                                .addRightTextButton("保存", R.id.top_bar_right_text)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        saveRenamedVideo()
                                    }
                                })
                        findViewById<QMUIEmptyView>(ViewIds.empty_view)
                                .show("压缩成功~", null)
                        // showPreview reads outPutName and outPutPath, which are set by now.
                        showPreview()
                    } else {
                        FileUtils.deleteFile(outPutPath)
                        findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false,
                                "非常抱歉，此视频好像压缩不成功！", null, null, null)
                    }

                }

            }
        })
    }

    private fun showPreview() {
        findViewById<EditText>(ViewIds.et_compress).setVisibility(View.VISIBLE)
        // Suggests the output name up to its first dot, e.g. "compress_<time>"; a name without one is shown whole.
        findViewById<EditText>(ViewIds.et_compress).setText(outPutName.substringBefore("."))
        findViewById<FrameLayout>(ViewIds.fl_video).setVisibility(View.VISIBLE)
        // Seeking below shows a frame before playback; the play button starts the video and hides
        // itself.
        findViewById<VideoView>(ViewIds.video_view).setVideoPath(outPutPath)
        findViewById<VideoView>(ViewIds.video_view).setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                findViewById<QMUIAlphaImageButton>(ViewIds.ib_video_play).setVisibility(View.VISIBLE)
                playbackPosition = 100
                findViewById<VideoView>(ViewIds.video_view).seekTo(playbackPosition)
            }
        })
        findViewById<VideoView>(ViewIds.video_view).seekTo(playbackPosition)
        // Tapping the video toggles between play and pause and shows the play button only while
        // paused.
        findViewById<VideoView>(ViewIds.video_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (findViewById<VideoView>(ViewIds.video_view).isPlaying()) {
                    findViewById<VideoView>(ViewIds.video_view).pause()
                    findViewById<QMUIAlphaImageButton>(ViewIds.ib_video_play).setVisibility(View.VISIBLE)
                } else {
                    findViewById<VideoView>(ViewIds.video_view).start()
                    findViewById<QMUIAlphaImageButton>(ViewIds.ib_video_play).setVisibility(View.GONE)
                }

            }
        })
        findViewById<QMUIAlphaImageButton>(ViewIds.ib_video_play).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<VideoView>(ViewIds.video_view).start()
                findViewById<QMUIAlphaImageButton>(ViewIds.ib_video_play).setVisibility(View.GONE)
            }
        })

    }

    override fun doOnBackPressed() {
        // While the empty view is loading, during compression or saving, back opens a notice
        // instead of leaving.
        if (findViewById<QMUIEmptyView>(ViewIds.empty_view).isLoading()) {
            QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("正在压缩或保存中，请稍后！")
                    .addAction("确定", DismissClickListener)
                    .show()
        } else {
            super.doOnBackPressed()
        }

    }

    /**
     * An empty name is rejected with a tip. Otherwise the temp file is copied into the movies dir
     * under the typed name plus the suffix of outPutName, e.g. "trip" with "compress_x.mp4" gives
     * "trip.mp4".
     */
    protected fun saveRenamedVideo() {
        val saveName = findViewById<EditText>(ViewIds.et_compress).text.toString()
        if (saveName.isEmpty()) {
            showTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "请输入文件名！")
            return
        }

        findViewById<QMUIEmptyView>(ViewIds.empty_view)
                .show(true, "正在保存...",
                        null, null, null)
        // The copy runs on a background thread; every UI change is posted back with runOnUiThread.
        Thread(Runnable {
            val output = "${App.getInstance().moviesDir}/$saveName${outPutName.removePrefix(outPutName.substringBefore("."))}"
            if (FileUtils.copyFile(outPutPath, output)) {
                // The temp file is deleted only after a successful copy, and the new file is then
                // scanned so it shows up in media listings.
                FileUtils.deleteFile(outPutPath)
                MediaFileHelper.scanFile(this, output)
                runOnUiThread {
                    Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show()
                    finish()
                }
            } else {
                // On failure the temp file is kept, so the user can try again with another name.
                runOnUiThread {
                    findViewById<QMUIEmptyView>(ViewIds.empty_view)
                            .show("保存失败了！", "请检查视频或文件名是否有误！")

                }

            }
        }).start()
    }

    override fun onDestroy() {
        // Removes the unsaved temp file; after a successful save it is already gone. Without a
        // loaded media there is none.
        if (::outPutPath.isInitialized) FileUtils.deleteFile(outPutPath)
        super.onDestroy()
    }

    override fun onPause() {
        // Saves the current position so onResume can seek back to it; a reading of 0 becomes 100.
        playbackPosition = findViewById<VideoView>(ViewIds.video_view).currentPosition
        if (playbackPosition == 0) playbackPosition = 100
        findViewById<QMUIAlphaImageButton>(ViewIds.ib_video_play).setVisibility(View.VISIBLE)
        if (findViewById<VideoView>(ViewIds.video_view).isPlaying()) {
            findViewById<VideoView>(ViewIds.video_view).pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoView>(ViewIds.video_view).seekTo(playbackPosition)
    }

}
