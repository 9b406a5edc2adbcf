/*
 * Holds a gender code and the options offered for the physiological-age questions. Each option
 * carries display content, a code and a value, all as strings.
 */
package com.health.aisportcoach.ui.bean;

import java.util.List;

/**
 * 获取生理年龄问题
 *
 */
public class UserInfoOptionsBean {

    //性别，1-男 0-女
    public String gender;
    public List<OptionBean> options;

    public static class OptionBean{
        /**
         * 选项内容
         */
        public String optionContent;
        /**
         * 选项编码
         */
        public String optionCode;
        /**
         * 选项数值
         */
        public String optionValue;
    }

}
