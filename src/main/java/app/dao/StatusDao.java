package app.dao;

import app.data.model.BlockListData;

import j8.u_2;

import java.util.List;

import n8.f_2;

public interface StatusDao {
    Object insert(BlockListData blockListData, f_2<? super u_2> cont);
    /**
     * messageCode comes first. status and blockedNumber are both String, so swapping them compiles
     * silently.
     */
    Object updateStatus(int messageCode, String status, String blockedNumber, f_2<? super u_2> cont);
    Object updateName(int id, String name, f_2<? super u_2> cont);
    Object deleteById(int id, f_2<? super u_2> cont);
    Object deleteByIds(List<Integer> ids, f_2<? super u_2> cont);

}
