/*
 * Pairs a sport category's ID with its display name, both as strings.
 */
package com.health.aisportcoach.ui.bean;

/**
 * 运动分类实体类
 *
 */
public class SportCategoryBean {
    public String categoryId;   //分类ID
    public String categoryName; //分类名称
}
