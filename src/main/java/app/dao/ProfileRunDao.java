package app.dao;

import app.data.model.MessageData;

import j8.u_2;

import n8.f_2;

public interface ProfileRunDao {
    MessageData getById(int id);
    Object insert(MessageData profileRunData, f_2<? super Long> cont);
    Object update(MessageData profileRunData, f_2<? super u_2> cont);
    /**
     * Both run-scoped methods take profileId before runId; as two ints, a swap compiles silently.
     */
    Object updateNameByProfileAndRun(int profileId, int runId, String name, f_2<? super u_2> cont);
    Object deleteByProfileAndRun(int profileId, int runId, f_2<? super u_2> cont);
}
