// Stand-in for the video compressor library behind `compressor.*` (no served package has this API): the
// callbacks of VideoCompressor.compress, all delivered on the main thread.
package compressor;

public interface CompressListener {
    /** The share of frames done so far, from 0 to 1. */
    void onProgress(Float percent);

    void onFail();

    void onSuccess();
}
