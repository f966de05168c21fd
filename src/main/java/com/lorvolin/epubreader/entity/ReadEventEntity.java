/*
 * Cached record of reading times for a book, with an event type that defaults to reading.
 */
package com.lorvolin.epubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

import java.util.ArrayList;

public class ReadEventEntity extends CachedModel {
	private static final long serialVersionUID = -4267516762967123631L;
	public static final String TYLPE_READING = "reading";
	
	public String bookId;
	public String eventType = TYLPE_READING;
	public ArrayList<Long> times = new ArrayList<Long>();

	@Override
	public String createKey(String modelKey) {
		// The key ignores modelKey, so every instance maps to the same cache key.
		return ReadEventEntity.class.getName() + "_";
	}

	/**
	 * Takes the cached times list by reference; a model of another type throws ClassCastException,
	 * and the method always returns false.
	 */
	@Override
	public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel model) {
		ReadEventEntity entity = (ReadEventEntity)model;
		this.eventType = entity.eventType;
		this.bookId = entity.bookId;
		this.times = entity.times;
		return false;
	}
	
}
