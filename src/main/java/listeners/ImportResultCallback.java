package listeners;

import java.util.ArrayList;

/**
 * Progress and result of importing contacts from a file into a group: the line numbers added,
 * skipped and not found.
 */
public interface ImportResultCallback {
    void onProgress(int persent);

    void onFinish(int errorCode, ArrayList<Integer> added, ArrayList<Integer> skipped,
                  ArrayList<Integer> notExist);
}
