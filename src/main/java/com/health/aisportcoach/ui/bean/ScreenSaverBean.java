/*
 * Carries the launch-screen poster link and the screen-saver settings: an idle duration, a
 * per-poster hold duration and a list of posters. Each poster has an image link, a name, a note
 * and a sort value kept as a string.
 */
package com.health.aisportcoach.ui.bean;

import java.util.List;

/**
 * 启动页海报和屏保海报
 *
 */
public class ScreenSaverBean {

    /**
     * screenProtectorPoster : {"noOperateDuration":30,"singleHoldDuration":15,"posterList":[{"screenProtectorUrl":"...","posterName":"测试1","note":"这是测试图1","sort":"0"},{"screenProtectorUrl":"...","posterName":"测试2259478","note":"测试2","sort":"1"}]}
     * openScreenAdUrl : 启动页海报图片链接
     */

    public ScreenProtectorPosterEntity screenProtectorPoster;
    public String openScreenAdUrl;

    public static class ScreenProtectorPosterEntity {
        /**
         * noOperateDuration : 30
         * singleHoldDuration : 15
         * posterList : [{"screenProtectorUrl":"...","posterName":"测试1","note":"这是测试图1","sort":"0"},{"screenProtectorUrl":"...","posterName":"测试2259478","note":"测试2","sort":"1"}]
         */

        public long noOperateDuration;
        public long singleHoldDuration;
        public List<PosterListEntity> posterList;

        public static class PosterListEntity {
            /**
             * screenProtectorUrl : 屏保图片链接
             * posterName : 测试1
             * note : 这是测试图1
             * sort : 0
             */

            public String screenProtectorUrl;
            public String posterName;
            public String note;
            /**
             * Sort is a string, so comparing it as text orders "10" before "2". It must be parsed
             * to compare it as a number.
             */
            public String sort;
        }
    }
}
