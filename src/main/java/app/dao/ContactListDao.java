package app.dao;

import app.data.model.ContactListsData;

import java.util.List;

import n8.f_2;

/**
 * The methods returning Object take a trailing continuation; this interface does not declare the
 * type they produce.
 */
public interface ContactListDao {
    Object deleteByIds(List list, f_2 continuation);

    Object existsByLookup(String str, int i, int i2, f_2 continuation);

    Object getByStatusAndType(int i, int i2, f_2 continuation);

    Object insert(ContactListsData contactListsData, f_2 continuation);
}
