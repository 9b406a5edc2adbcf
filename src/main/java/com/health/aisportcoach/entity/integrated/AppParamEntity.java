/*
 * Response bean holding one nested playVo object with four string fields, matching the JSON shape
 * in the field comment; it has only getters and setters.
 */
package com.health.aisportcoach.entity.integrated;

import com.health.net.bean.BaseDataBean;

public class AppParamEntity extends BaseDataBean {


    /**
     * playVo : {"drawName":"","drawType":"","playerName":"","playerType":""}
     */

    private PlayVoBean playVo;

    public PlayVoBean getPlayVo() {
        return playVo;
    }

    public void setPlayVo(PlayVoBean playVo) {
        this.playVo = playVo;
    }

    /**
     * Static, so it can be created without an enclosing AppParamEntity instance, and it stays null
     * on the outer bean until set.
     */
    public static class PlayVoBean {
        private String drawName;
        private String drawType;
        private String playerName;
        private String playerType;

        public String getDrawName() {
            return drawName;
        }

        public void setDrawName(String drawName) {
            this.drawName = drawName;
        }

        public String getDrawType() {
            return drawType;
        }

        public void setDrawType(String drawType) {
            this.drawType = drawType;
        }

        public String getPlayerName() {
            return playerName;
        }

        public void setPlayerName(String playerName) {
            this.playerName = playerName;
        }

        public String getPlayerType() {
            return playerType;
        }

        public void setPlayerType(String playerType) {
            this.playerType = playerType;
        }
    }
}
