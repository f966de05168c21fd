package android.support.mdroid.cache;

import java.io.Serializable;

/**
 * Base of the models kept in a CacheStore. A model is stored under createKey(id); a newer copy
 * from the store is copied into this one by reloadFromCachedModel.
 */
public abstract class CachedModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private static long lastTransactionId;
	private String id;
	private long transactionId = Long.MIN_VALUE;

	public CachedModel() {
	}

	public CachedModel(String id) {
		this.id = id;
	}

	public abstract String createKey(String id);

	public abstract boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel);

	/**
	 * Copies the stored copy into this model when it is newer. The transaction id is taken over
	 * first, so a subclass calling reload from reloadFromCachedModel does not recurse.
	 */
	public boolean reload(CacheStore cacheStore) {
		if (cacheStore == null || id == null) {
			return false;
		}
		CachedModel cached = cacheStore.get(createKey(id));
		if (cached == null || cached.transactionId <= transactionId) {
			return false;
		}
		transactionId = cached.transactionId;
		reloadFromCachedModel(cacheStore, cached);
		return true;
	}

	public boolean save(CacheStore cacheStore) {
		if (cacheStore == null || id == null) {
			return false;
		}
		synchronized (CachedModel.class) {
			// time based, so copies saved before a restart count as older
			lastTransactionId = Math.max(System.currentTimeMillis(), lastTransactionId + 1);
			transactionId = lastTransactionId;
		}
		cacheStore.put(createKey(id), this);
		return true;
	}

	/** A new instance of clazz filled from the store, or null when nothing is stored under id. */
	public static <T extends CachedModel> T find(CacheStore cacheStore, String id, Class<T> clazz) {
		try {
			T model = clazz.newInstance();
			((CachedModel) model).id = id;
			return model.reload(cacheStore) ? model : null;
		} catch (Exception e) {
			return null;
		}
	}
}
