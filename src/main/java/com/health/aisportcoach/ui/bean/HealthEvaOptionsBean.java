/*
 * Holds one answer option of a health evaluation question, with an optional code for the next
 * question.
 */
package com.health.aisportcoach.ui.bean;

public class HealthEvaOptionsBean {
    public String optionCode;
    public String optionContent;
    public String nextQuesCode;
    public String optionValue;
    public boolean unique;

    /**
     * The no-argument constructor leaves unique false and every string null.
     */
    public HealthEvaOptionsBean() {
    }

    /**
     * Sets unique to true and leaves nextQuesCode null, so the option names no follow-up question.
     */
    public HealthEvaOptionsBean(String optionCode, String optionContent,String optionValue) {
        this.optionCode = optionCode;
        this.optionContent = optionContent;
        this.unique = true;
        this.optionValue = optionValue;
    }
    /**
     * Same as above but also records the question this option leads to.
     */
    public HealthEvaOptionsBean(String optionCode, String optionContent,String nextQuesCode,String optionValue) {
        this.optionCode = optionCode;
        this.optionContent = optionContent;
        this.nextQuesCode = nextQuesCode;
        this.unique = true;
        this.optionValue = optionValue;
    }
}
