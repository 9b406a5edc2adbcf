/*
 * Keeps a device id in a hidden directory on shared storage. The three methods are independent:
 * getDeviceId only derives an id and never reads or writes the file, saveDeviceID writes a given
 * id, and readDeviceID reads it back.
 */
package com.health.aisportcoach.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * Device id kept in a file on shared storage as well, so it outlives a data clear of the app.
 */
public class DeviceIdUtils {
    private static final String DIR_NAME = ".aisportcoach";
    private static final String FILE_NAME = "device_id";

    private static File idFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), DIR_NAME), FILE_NAME);
    }

    /**
     * The saved id, or null when there is none or it cannot be read.
     */
    public static String readDeviceID(Context context) {
        File file = idFile();
        // A missing file gives null without opening anything.
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int len = in.read(data);
            // The content is trimmed, so trailing spaces or a newline in the file do not change
            // the id; an empty file gives null.
            return len > 0 ? new String(data, 0, len, "UTF-8").trim() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveDeviceID(String deviceId, Context context) {
        File file = idFile();
        // Creates the hidden directory when it is missing. Write errors are printed and dropped,
        // so the caller gets no sign that the id was not saved.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(deviceId.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new id derived from ANDROID_ID, or random when the device has none.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always gives the same id.
        // With the dashes removed, the result is 32 hex characters.
        UUID uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID() : UUID.nameUUIDFromBytes(androidId.getBytes());
        return uuid.toString().replace("-", "");
    }
}
