package app.dao;

import app.data.model.SendingMessagesData;

import n8.f_2;

/**
 * Methods returning Object take a trailing continuation; the others return directly.
 */
public interface StatusDao2 {
    Object deleteAll(f_2 continuation);

    Object deleteById(int i, f_2 continuation);

    Object getByStatus(int i, int i2, f_2 continuation);

    int getCountById(int i);

    long insertRecord(SendingMessagesData sendingMessagesData);

    Object updateStatus(int i, int i2, f_2 continuation);

    void updateValue(int i, int i2, long j);
}
