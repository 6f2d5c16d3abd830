package progress;

/** Receives the progress of a long job in percent (0..100). */
public interface ProgressListener {
    void onProgress(int persent);
}
