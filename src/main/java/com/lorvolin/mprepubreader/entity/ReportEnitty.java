/*
 * Caches one report reason with its text and whether the user has selected it.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

public class ReportEnitty extends CachedModel {
    private static final long serialVersionUID = 1L;
    public String reportId;
    public String reportText;
    public boolean isSelect;

    @Override
    public String createKey(String str) {

        // Every instance gets the key com.lorvolin.mprepubreader.entity.ReportEnitty_, whatever
        // the argument.
        return ReportEnitty.class.getName().concat("_");
    }

    @Override
    public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
        ReportEnitty enitty = (ReportEnitty) cachedModel;
        this.reportId = enitty.reportId;
        this.reportText = enitty.reportText;
        this.isSelect = enitty.isSelect;
        return false;
    }

}
