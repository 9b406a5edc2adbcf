/*
 * Holds an evaluation expression with its list of questions and their options.
 */
package com.health.aisportcoach.ui.bean;

import java.util.List;

public class HealthEvaQuesBankBean {

    public String evaluationExpr;

    public List<HealthEvaQuestionBean> quesOptions;
}
