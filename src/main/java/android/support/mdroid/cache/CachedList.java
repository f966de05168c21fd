/*
 * Keeps a list of items as one cached model stored under "list_" plus its id; every accessor locks
 * the instance, and a reload swaps in a copy of the stored list.
 */
package android.support.mdroid.cache;

import java.util.ArrayList;
import java.util.Collection;

/** A list of items cached as one model under its own key. */
public class CachedList<T> extends CachedModel {
	private static final long serialVersionUID = 1L;
	private ArrayList<T> list = new ArrayList<T>();

	public CachedList() {
	}

	public CachedList(String id) {
		super(id);
	}

	@Override
	public String createKey(String id) {
		return "list_" + id;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized boolean reloadFromCachedModel(CacheStore cacheStore, CachedModel cachedModel) {
		// Copies the stored list, so later edits here leave the instance held in the store's
		// memory unchanged.
		list = new ArrayList<T>(((CachedList<T>) cachedModel).list);
		return true;
	}

	public synchronized ArrayList<T> getList() {
		return list;
	}

	public synchronized T get(int index) {
		return list.get(index);
	}

	public synchronized void addItem(T item) {
		list.add(item);
	}

	public synchronized void setList(Collection<? extends T> items) {
		list = new ArrayList<T>(items);
	}

	public synchronized int size() {
		return list.size();
	}
}
