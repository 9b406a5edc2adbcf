package com.health.aisportcoach.ui.bean;

/**
 * 首页运营图数据
 *
 */
public class OperationBean {
    /**
     * 运营图标题
     */
    public String operationName;
    /**
     * 运营图链接
     */
    public String operationUrl;
    /**
     * 链接名称(点击时上报)
     */
    public String linkName;
    /**
     * 链接类型(webview/跳转应用/跳转app)
     */
    public String linkType;
    /**
     * 链接地址
     */
    public String linkValue;
}
