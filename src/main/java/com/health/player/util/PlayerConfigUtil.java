/*
 * Stores the chosen video render mode and player engine as small integer codes through SPUtil and
 * maps them back to PlayerConstants values. Both getters read 0 when nothing is stored, which
 * gives texture rendering and the EXO player type.
 */
package com.health.player.util;

import com.health.media.PlayerConstants;
import com.health.videoplay.util.SPUtil;

public class PlayerConfigUtil {

    public static final String PLAYER_DRAW_TYPE = "PLAYER_DRAW_TYPE";
    public static final String PLAYER_TYPE = "PLAYER_TYPE";

    /**
     * Text that is not a number becomes 0, so input such as "abc" stores code 0 instead of leaving
     * the old setting. Numbers outside 0 to 2, such as "5", are ignored.
     */
    public static void setPlayerDrawType(String type) {

        int t = 0;
        try {
            t = Integer.parseInt(type);
        } catch (NumberFormatException e) {
        }

        if (t == 0 || t == 1 || t == 2) {
            SPUtil.putInt(PLAYER_DRAW_TYPE, t);
        }
    }

    /**
     * An unknown stored code falls back to texture rendering, the same as code 0.
     */
    public static int getSurfaceType() {

        int drawType = SPUtil.getInt(PLAYER_DRAW_TYPE, 0);
        switch (drawType) {
            case 0:
                return PlayerConstants.RenderType.RENDER_TYPE_TEXTURE;

            case 1:
                return PlayerConstants.RenderType.RENDER_TYPE_SURFACE;

            case 2:
                return PlayerConstants.RenderType.RENDER_TYPE_GLSURFACE;

            default:
                return PlayerConstants.RenderType.RENDER_TYPE_TEXTURE;
        }
    }


    /**
     * An unknown stored code falls back to the EXO type, the same as code 0.
     */
    public static int getPlayerType() {

        int playerType = SPUtil.getInt(PLAYER_TYPE, 0);
        switch (playerType) {
            case 0:
                return PlayerConstants.PlayerType.CREATE_PLAYER_TYPE_EXO;
            case 1:
                return PlayerConstants.PlayerType.CREATE_PLAYER_TYPE_MDP;
            case 2:
                return PlayerConstants.PlayerType.CREATE_PLAYER_TYPE_IJK;
            case 3:
                return PlayerConstants.PlayerType.CREATE_PLAYER_TYPE_IJK_SOFT;
            default:
                return PlayerConstants.PlayerType.CREATE_PLAYER_TYPE_EXO;
        }
    }

    /**
     * Accepts 0 to 3. As with the draw type, non-numeric input such as "x" stores 0, which selects
     * EXO.
     */
    public static void setPlayerType(String type) {

        int t = 0;
        try {
            t = Integer.parseInt(type);
        } catch (NumberFormatException e) {
        }

        if (t >= 0 && t <= 3) {
            SPUtil.putInt(PLAYER_TYPE, t);
        }
    }
}
