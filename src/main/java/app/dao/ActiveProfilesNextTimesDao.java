/*
 * Declares the storage operations for ActiveProfilesNextTimeData rows: read all, insert one,
 * delete by profile id, and clear.
 */
package app.dao;

import app.data.model.ActiveProfilesNextTimeData;

import java.util.List;

public interface ActiveProfilesNextTimesDao {

    List<ActiveProfilesNextTimeData> getAll();

    long insert(ActiveProfilesNextTimeData activeProfilesNextTimeData);

    void deleteByProfileId(long currentProfileId);

    void clear();
}
