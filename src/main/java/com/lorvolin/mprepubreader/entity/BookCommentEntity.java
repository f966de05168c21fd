/*
 * Cacheable page of book comments: a count string and a list of CommentEntity, both null until set
 * or reloaded.
 */
package com.lorvolin.mprepubreader.entity;

import android.support.mdroid.cache.CachedModel;
import android.support.mdroid.cache.CacheStore;

import java.util.List;

public class BookCommentEntity extends CachedModel {
	private static final long serialVersionUID = 1L;
	public String count;
	public List<CommentEntity> comments;

	@Override
	public String createKey(String key) {
		return BookCommentEntity.class.getName() + "_";
	}

	/**
	 * Shares the cached list reference rather than copying its elements, and returns false.
	 */
	@Override
	public boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
		this.count = ((BookCommentEntity) cachedModel).count;
		this.comments = ((BookCommentEntity) cachedModel).comments;
		return false;
	}

}
