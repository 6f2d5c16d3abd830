package app.dao;

import app.data.model.ActiveProfilesNextTimeData;

import java.util.List;

public interface ActiveProfilesNextTimesDao {

    /**
     * getAll returns a raw List, so callers must cast each element themselves.
     */
    List getAll();

    long insert(ActiveProfilesNextTimeData activeProfilesNextTimeData);

    void deleteByProfileId(long currentProfileId);

    void clear();
}
