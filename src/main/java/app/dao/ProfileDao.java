package app.dao;

import app.data.model.Status;

import i9.e_2;

import j8.u_2;

import java.util.List;

import n8.f_2;

public interface ProfileDao {

    Object getProfiles(f_2<? super List<Status>> continuation);

    Object insertProfile(Status status, f_2<? super Long> continuation);

    Object deleteById(int id, f_2<? super u_2> continuation);

    Object update(Status status, f_2<? super u_2> continuation);

    Object updateEnabled(int id, f_2<? super u_2> continuation);

    /**
     * The 17 boolean flags are positional. Swapping two of them still compiles, so every call site
     * must keep this exact order.
     */
    Object updateProfile(int id, String name, int type, String text, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, f_2<? super u_2> continuation);

    e_2<Status> observeProfile(int id);

    e_2<Status> observeProfileSummary(int id);

    Status getFirstProfile();

    Status getById(int id);

    boolean existsByName(String name);

    /**
     * Looks up a profile id from its name.
     */
    Object findProfileIdByName(final String name, final f_2<? super Integer> $completion);
}
