/*
 * Declares blocking calls to save, read and delete all current working profile rows.
 */
package app.dao;

import app.data.model.CurrentWorkingProfileData;

public interface CurrentProfileDao {
    int deleteAll();

    CurrentWorkingProfileData getProfile();

    void saveProfile(CurrentWorkingProfileData currentWorkingProfileData);
}
