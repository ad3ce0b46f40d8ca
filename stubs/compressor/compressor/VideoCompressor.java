// Stand-in for the video compressor library behind `compressor.*` (no served package has this API),
// written on the served JCodec: decodes the MP4 (H.264), scales each frame to the options' size and
// encodes H.264 into an MP4 at the options' path (JCodec's SequenceEncoder takes RGB frames).
package compressor;

import android.os.Handler;
import android.os.Looper;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.BaseResampler;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.LanczosResampler;
import org.jcodec.scale.Transform;

import java.io.File;

public class VideoCompressor {

    public static class Options {
        final String outPath;
        int width;
        int height;

        public Options(String outPath) {
            this.outPath = outPath;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /** Works on its own thread; the listener hears on the main thread. */
    public static void compress(VideoSource source, Options options, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                transcode(source.path, options, main, listener);
                main.post(listener::onSuccess);
            } catch (Exception e) {
                new File(options.outPath).delete();
                main.post(listener::onFail);
            }
        }).start();
    }

    private static void transcode(String path, Options options, Handler main, CompressListener listener)
            throws Exception {
        // H.264 works on whole chroma samples, so the size is made even.
        Size size = new Size(options.width & ~1, options.height & ~1);
        if (size.getWidth() <= 0 || size.getHeight() <= 0) {
            throw new IllegalArgumentException("no size");
        }
        try (FileChannelWrapper in = NIOUtils.readableChannel(new File(path))) {
            FrameGrab grab = FrameGrab.createFrameGrab(in);
            DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
            int total = Math.max(1, meta.getTotalFrames());
            int fps = (int) Math.max(1, Math.round(total / meta.getTotalDuration()));
            SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(new File(options.outPath), fps);
            BaseResampler resampler = null;
            Transform toRgb = null;
            Picture scaled = null;
            Picture rgb = Picture.create(size.getWidth(), size.getHeight(), ColorSpace.RGB);
            Picture frame;
            int done = 0;
            while ((frame = grab.getNativeFrame()) != null) {
                frame = frame.cropped();
                if (resampler == null) {
                    resampler = new LanczosResampler(frame.getSize(), size);
                    toRgb = ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB);
                    scaled = Picture.create(size.getWidth(), size.getHeight(), frame.getColor());
                }
                resampler.resample(frame, scaled);
                toRgb.transform(scaled, rgb);
                encoder.encodeNativeFrame(rgb);
                float percent = ++done / (float) total;
                main.post(() -> listener.onProgress(percent));
            }
            encoder.finish();
        }
    }
}
