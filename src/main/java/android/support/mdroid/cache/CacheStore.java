package android.support.mdroid.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Store of cached models by key: kept in memory and written to the app's cache folder, so lists
 * shown on the last visit appear before the network answers, also after a restart.
 */
public class CacheStore {
	private final HashMap<String, CachedModel> memory = new HashMap<String, CachedModel>();
	private final File dir;

	public CacheStore(Context context) {
		dir = new File(context.getCacheDir(), "models");
		dir.mkdirs();
	}

	private File fileFor(String key) {
		return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
	}

	public synchronized CachedModel get(String key) {
		CachedModel model = memory.get(key);
		if (model == null) {
			File file = fileFor(key);
			if (file.exists()) {
				try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
					model = (CachedModel) in.readObject();
					memory.put(key, model);
				} catch (Exception e) {
					// an unreadable entry (older class version) counts as absent
					file.delete();
				}
			}
		}
		return model;
	}

	public synchronized void put(String key, CachedModel model) {
		memory.put(key, model);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileFor(key)))) {
			out.writeObject(model);
		} catch (Exception e) {
			// models holding unserializable data stay cached in memory only
			fileFor(key).delete();
		}
	}
}
