// Stand-in for the video compressor library behind `compressor.*` (no served package has this API): the
// video file to compress, given by its path.
package compressor;

public class VideoSource {
    final String path;

    public VideoSource(String path) {
        this.path = path;
    }
}
