/*
 * Cacheable access-type entry whose cache key, unlike its sibling entities, includes the key
 * argument.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

public class AssetListEntity extends CachedModel {
	public String accessType = "1";
	public String accessName;
	
	
	public AssetListEntity() {
		super();
	}

	@Override
	public String createKey(String key) {
		// String concatenation uses Class.toString, so key "7" gives "class
		// com.lorvolin.mprepubreader.entity.AssetListEntity-7".
		return AssetListEntity.class + "-" + key;
	}

	@Override
	public boolean reloadFromCachedModel(CacheStore cacheStore,
			CachedModel cachedModel) {
		this.accessType = ((AssetListEntity) cachedModel).accessType ;
		this.accessName = ((AssetListEntity) cachedModel).accessName ;
		return false;
	}
}
