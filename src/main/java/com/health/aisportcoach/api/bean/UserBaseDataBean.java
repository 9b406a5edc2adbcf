/*
 * Holds age, gender, height and weight as strings, without units or checks.
 */
package com.health.aisportcoach.api.bean;

public class UserBaseDataBean {
    public String age;
    public String gender;
    public String height;
    public String weight;
}
