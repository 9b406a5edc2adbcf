/*
 * Singleton disk cache in the app's cache directory. Every key maps to a file named by the MD5 of
 * the key, so put, get and remove for one key always touch the same file, whatever characters the
 * key holds. Strings are written as raw UTF-8 and other values through Java serialization. Each
 * getter must match how the entry was written: getAsObject on a string entry fails and gives null.
 * All methods lock the one instance, so no read through this cache sees a file that another thread
 * is still writing through it.
 */
package com.health.aisportcoach.util.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Disk cache in the app's cache dir: one file per key, strings stored as UTF-8 text and other
 * values as serialized objects. Reads of a missing or unreadable entry give null.
 */
public class ACache {
    private static ACache instance;
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        // The first context's cache directory fixes the location for the whole process; contexts
        // passed later are ignored.
        if (instance == null) {
            instance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return instance;
    }

    public synchronized void put(String key, String value) {
        // FileOutputStream truncates the file, so a put replaces the earlier value of either kind.
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting on failure keeps a partly serialized file from being read back later.
            file(key).delete();
        }
    }

    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int len = 0;
            // Loops because one read may return fewer bytes than asked for, and stops early if the
            // file ends sooner.
            while (len < data.length) {
                int n = in.read(data, len, data.length - len);
                if (n < 0) {
                    break;
                }
                len += n;
            }
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        // Returns false when there was no entry for the key.
        return file(key).delete();
    }

    public synchronized void clear() {
        // Deletes every file in the directory, including ones this class did not write; the
        // directory itself stays.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Keys are URLs and paths, so the file is named by the key's MD5.
     */
    private File file(String key) {
        // Created again here because the directory may have been deleted since construction, for
        // example when the cache is cleared.
        cacheDir.mkdirs();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // %032x keeps leading zeros, so every name is exactly 32 hex digits, even when the
            // digest starts with a zero byte.
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            // Used only if MD5 or UTF-8 is unavailable; two keys with the same hashCode then share
            // one file.
            return new File(cacheDir, String.valueOf(key.hashCode()));
        }
    }
}
