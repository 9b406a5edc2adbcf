/*
 * Holds one module's id, type, name, intro, image, background and video seconds as strings.
 */
package com.health.aisportcoach.ui.bean;

public class DebrsiModuleBean {
    public String moduleId;
    public String moduleType;
    public String moduleName;
    public String moduleIntro;
    public String moduleImageUrl;
    public String moduleBackground;
    public String videoSecond;
}
