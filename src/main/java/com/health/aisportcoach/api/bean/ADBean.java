/*
 * Holds author, content and an image URL as public strings, with no logic.
 */
package com.health.aisportcoach.api.bean;

public class ADBean {
    public String author;
    public String content;
    public String imgUrl;
}
