package com.health.videoplay.util;

import com.health.player.util.PlayerConfigUtil;
import com.health.videoplay.common.Constant;

/**
 * Preferences of the SDK, in the app's file: the app's settings screen writes the camera settings that the SDK reads.
 */
public class SPUtil extends com.health.aisportcoach.util.SPUtil {

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    /**
     * Removes the SDK's own entries (the download history and the player config); the app's
     * entries in the same file stay.
     */
    public static void clear() {
        sp().edit().remove(Constant.PREF_VIDEO_FILE_URL)
                .remove(PlayerConfigUtil.PLAYER_TYPE).remove(PlayerConfigUtil.PLAYER_DRAW_TYPE).apply();
    }
}
