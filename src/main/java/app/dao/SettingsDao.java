package app.dao;

import i9.e_2;

import java.util.List;

import app.data.model.ProfileAndStatus;
import app.data.model.ProfilesData;

import n8.f_2;

/**
 * Methods taking a trailing continuation return Object. The rest return their results directly to
 * the caller.
 */
public interface SettingsDao {
    void clear();

    int countById(int i);

    int countByValue(long j);

    Object deleteAll(List list, f_2 continuation);

    Object deleteById(int i, f_2 continuation);

    Object fetchItem(int i, f_2 continuation);

    Object findById(int i, f_2 continuation);

    List getAll();

    int getCount();

    List getListById(int i);

    List getListByValue(long j);

    ProfileAndStatus getProfileAndStatus(int i);

    ProfilesData getProfileById(int i);

    /**
     * getSetting and getSettingValue return e_2 rather than a model object. Both take an int key.
     */
    e_2 getSetting(int i, boolean z);

    e_2 getSettingValue(int i);

    boolean hasEntries();

    Object insertProfile(ProfilesData profilesData, f_2 continuation);

    Object loadById(int i, f_2 continuation);

    List loadListById(int i);

    Object queryById(int i, f_2 continuation);

    Object removeById(int i, f_2 continuation);

    /**
     * These run without a continuation, so callers receive their results directly.
     */
    void setFlag(int i, boolean z);

    int update(int i, int i2);

    Object updateProfile(ProfilesData profilesData, f_2 continuation);

    Object updateRow(int i, int i2, f_2 continuation);

    Object updateValue(int i, int i2, f_2 continuation);
}
