/*
 * Pairs one question code with the list of option codes chosen for it.
 */
package com.health.aisportcoach.api.bean;

import java.util.List;

public class EvaQuestionResultBean {
    public String questionCode;
    public List<String> optionCodes;
}
