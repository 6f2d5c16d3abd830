package listeners;

import progress.ProgressListener;

/**
 * Progress and end of a contacts/log export or load job. errorCode 1 is success; msg may be null.
 */
public interface ExportProgressCallback extends ProgressListener {
    void onFinish(int errorCode, String msg);
}
