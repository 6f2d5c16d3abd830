/*
 * Declares calls that clear all rows, delete by id, and insert keys or records.
 */
package app.dao;

import app.data.model.KeyToTimeData;

public interface RecordDao {
    void clearAll();

    void deleteById(long profileId);

    long insertKey(String str);

    long insertRecord(KeyToTimeData keyToTimeData);
}
