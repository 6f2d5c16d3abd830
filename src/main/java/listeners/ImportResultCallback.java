package listeners;

import java.util.ArrayList;

/**
 * Progress and result of importing contacts from a file into a group: the number of contacts
 * imported and the line numbers with bad data, duplicates and errors. onError(1) reports a file
 * that could not be read.
 */
public interface ImportResultCallback {
    default void onProgress(int persent) {
    }

    void onError(int errorCode);

    void onFinish(int importedCount, ArrayList<Integer> badDataIds, ArrayList<Integer> duplicateIds,
                  ArrayList<Integer> errorIds);
}
