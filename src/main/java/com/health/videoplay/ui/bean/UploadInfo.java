/*
 * Holds an upload result; getUploadString joins its six fields with "?", so key "a", hash "h",
 * 640, 480, 1024, 1 gives "a?h?640?480?1024?1".
 */
package com.health.videoplay.ui.bean;

public class UploadInfo {

    public String key;
    public String hash;
    public long width;
    public long height;
    public long fsize;
    public int scope;

    public String getUploadString(){
        return key
                + "?" + hash
                + "?" + width
                + "?" + height
                + "?" + fsize
                + "?" + scope;
    }
}
