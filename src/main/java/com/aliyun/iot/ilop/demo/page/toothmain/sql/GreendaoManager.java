/*
 * Holds one greenDAO DAO, fixed at construction, and deletes rows from it by key.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.sql;

import org.greenrobot.greendao.AbstractDao;

/**
 * Works on the rows of one greenDAO table.
 */
public class GreendaoManager<T, D extends AbstractDao> {

    private final D dao;

    public GreendaoManager(D dao) {
        this.dao = dao;
    }

    @SuppressWarnings("unchecked")
    public void delete(long key) {
        // The long is boxed for the raw DAO, hence the suppressed unchecked warning.
        dao.deleteByKey(key);
    }
}
