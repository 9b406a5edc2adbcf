/*
 * Holds three sets of int constants, each bound to an @IntDef annotation with source retention, so
 * lint can check that ints marked ScaleType, RenderType or PlayerType take only the listed values.
 */
package com.health.media;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PlayerConstants {

    /**
     * Scale values start at 5, so they never overlap the render values 0 to 2.
     */
    @IntDef({ScaleType.SCALE_TYPE_KEEP_ROPORTION, ScaleType.SCALE_TYPE_FIT_XY, ScaleType.SCALE_TYPE_TEXTURE_CENTER_CROP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleType {
        int SCALE_TYPE_KEEP_ROPORTION = 5;
        int SCALE_TYPE_FIT_XY = 6;
        int SCALE_TYPE_TEXTURE_CENTER_CROP = 7;

    }

    @IntDef({RenderType.RENDER_TYPE_TEXTURE, RenderType.RENDER_TYPE_SURFACE, RenderType.RENDER_TYPE_GLSURFACE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderType {
        int RENDER_TYPE_TEXTURE = 0;
        int RENDER_TYPE_SURFACE = 1;
        int RENDER_TYPE_GLSURFACE = 2;
    }

    /**
     * The two IJK values sit side by side at 1000 and 1001, while EXO and MDP each begin a new
     * thousand.
     */
    @IntDef({PlayerType.CREATE_PLAYER_TYPE_IJK, PlayerType.CREATE_PLAYER_TYPE_IJK_SOFT, PlayerType.CREATE_PLAYER_TYPE_EXO
        , PlayerType.CREATE_PLAYER_TYPE_MDP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerType {
        int CREATE_PLAYER_TYPE_IJK = 1000;
        int CREATE_PLAYER_TYPE_IJK_SOFT = 1001;
        int CREATE_PLAYER_TYPE_EXO = 2000;
        int CREATE_PLAYER_TYPE_MDP = 3000;
    }
}
