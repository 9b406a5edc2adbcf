package com.health.player.util;

import com.health.videoplay.util.SPUtil;

public class PlayerConfigUtil {

    private static final String PLAYER_DRAW_TYPE = "PLAYER_DRAW_TYPE";
    private static final String PLAYER_TYPE = "PLAYER_TYPE";

    public static void setPlayerDrawType(String type) {

        // Unparseable input falls back to 0, so it stores the default instead of being rejected.
        int t = 0;
        try {
            t = Integer.parseInt(type);
        } catch (NumberFormatException e) {
        }

        // Only 0 to 2 are stored; other numbers leave the previous setting unchanged.
        if (t == 0 || t == 1 || t == 2) {
            SPUtil.putInt(PLAYER_DRAW_TYPE, t);
        }
    }

    public static int getSurfaceType() {

        int drawType = SPUtil.getInt(PLAYER_DRAW_TYPE, 0);
        switch (drawType) {
            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            // Guards against out-of-range values stored under this key by other code.
            default:
                return 0;
        }
    }


    public static int getPlayerType() {

        // Maps the stored index 0 to 3 to player codes; unknown indexes use the index 0 code.
        int playerType = SPUtil.getInt(PLAYER_TYPE, 0);
        switch (playerType) {
            case 0:
                return 2000;
            case 1:
                return 3000;
            case 2:
                return 1000;
            case 3:
                return 1001;
            default:
                return 2000;
        }
    }

    public static void setPlayerType(String type) {

        int t = 0;
        try {
            t = Integer.parseInt(type);
        } catch (NumberFormatException e) {
        }

        // Bounds match the cases in getPlayerType; unparseable input stores 0.
        if (t >= 0 && t <= 3) {
            SPUtil.putInt(PLAYER_TYPE, t);
        }
    }
}
