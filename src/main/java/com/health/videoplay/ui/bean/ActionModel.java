/*
 * Pairs an action name with its position; the constructor sets both public fields.
 */
package com.health.videoplay.ui.bean;

public class ActionModel {
    public String actionName;
    public int actionPosition;

    public ActionModel(String actionName, int actionPosition) {
        this.actionName = actionName;
        this.actionPosition = actionPosition;
    }
}
