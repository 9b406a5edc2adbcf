/*
 * Wraps any object with a layout type and span so a single list can mix item kinds.
 */
package com.health.aisportcoach.ui.bean;

public class MultiDataBean {

    /**
     * Defaults to 0 when a constructor does not set it.
     */
    public int layoutType ;
    /**
     * Constructors that take no span keep this default of 1.
     */
    public int layoutSpan =1;
    /**
     * Untyped payload; readers must cast it to the type the layout type implies.
     */
    public Object data;

    public MultiDataBean() {
    }

    public MultiDataBean(int layoutType) {
        this.layoutType = layoutType;
    }

    public MultiDataBean(int layoutType, int layoutSpan) {
        this.layoutType = layoutType;
        this.layoutSpan = layoutSpan;
    }

    public MultiDataBean(int layoutType,int layoutSpan, Object data) {
        this.layoutType = layoutType;
        this.layoutSpan = layoutSpan;
        this.data = data;
    }

    public MultiDataBean(int layoutType, Object data) {
        this.layoutType = layoutType;
        this.data = data;
    }

    public MultiDataBean(Object data) {
        this.data = data;
    }
}
