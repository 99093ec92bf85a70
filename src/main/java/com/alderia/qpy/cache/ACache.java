/*
 * Writes each value with Java serialization to a file named by its key, under a named folder of
 * the app's cache directory, and reads it back the same way. Each call to get builds a new
 * instance and creates the folder if needed.
 */
package com.alderia.qpy.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serialized objects kept as files, one a key, in a folder of the app's cache, so that they
 * survive a restart.
 */
public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return get(context, "ACache");
	}

	public static ACache get(Context context, String name) {
		return new ACache(new File(context.getCacheDir(), name));
	}

	public void put(String key, Serializable value) {
		// Overwrites any earlier file for the key; any failure is printed and swallowed, so the
		// caller gets no sign that the value was lost.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Object getAsObject(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// A missing file, a read error or a stored class that no longer matches all give null
			// rather than an exception.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void remove(String key) {
		new File(dir, key).delete();
	}
}
