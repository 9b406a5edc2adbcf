/*
 * Builds health-evaluation questions for height, weight and age, with the height and weight
 * questions split by gender. The factories chain questions through nextQuesCode: height leads to
 * weight of the same gender, and weight leads to age. The option-taking overloads build the fixed
 * question first and then append the supplied options with mapOptionsFromUserInfoOption.
 */
package com.health.aisportcoach.ui.bean;

import java.util.ArrayList;
import java.util.List;

public class HealthEvaQuestionBean {

    /**
     * Each string here equals the questionCode and sort value set by the matching factory below.
     */
    public static final String HEIGHT_CODE="height";
    public static final String WEIGHT_CODE="weight";
    public static final String HEIGHT_MALE_CODE="height_male";
    public static final String WEIGHT_MALE_CODE="weight_male";
    public static final String HEIGHT_FEMALE_CODE="height_female";
    public static final String WEIGHT_FEMALE_CODE="weight_female";
    public static final String AGE_CODE="age";
    public static final String GENDER_CODE="gender";

    public String sort;
    public String questionCode;
    public String questionType;
    public String questionContent;

    public String nextQuesCode;

    public List<HealthEvaOptionsBean> options;

    /**
     * Creates the list lazily and appends to it rather than replacing it, so calling this twice
     * duplicates every option. A null optionList throws NullPointerException on size(). Each
     * option is built with the three-argument constructor, so unique is true and nextQuesCode is
     * null.
     */
    public void mapOptionsFromUserInfoOption(List<UserInfoOptionsBean.OptionBean> optionList){
        if (options==null){
            options=new ArrayList<>();
        }
        for (int i=0; i<optionList.size(); i++){
            options.add(new HealthEvaOptionsBean(optionList.get(i).optionCode,optionList.get(i).optionContent,optionList.get(i).optionValue));
        }
    }

    /**
     * Only the exact string "1" selects the male variant. Null, "0" or any other value gives the
     * female one.
     */
    public static HealthEvaQuestionBean obtainHeightBean(String gender,List<UserInfoOptionsBean.OptionBean> optionList){
        HealthEvaQuestionBean healthEvaQuestionBean;
        if ("1".equals(gender)){
            healthEvaQuestionBean=obtainHeightMaleBean();
        }else{
            healthEvaQuestionBean=obtainHeightFemaleBean();
        }
        healthEvaQuestionBean.mapOptionsFromUserInfoOption(optionList);
        return healthEvaQuestionBean;
    }

    /**
     * Same gender rule as obtainHeightBean. Both weight variants lead to the age question.
     */
    public static HealthEvaQuestionBean obtainWeightBean(String gender,List<UserInfoOptionsBean.OptionBean> optionList){
        HealthEvaQuestionBean healthEvaQuestionBean;
        if ("1".equals(gender)){
            healthEvaQuestionBean=obtainWeightMaleBean();
        }else{
            healthEvaQuestionBean=obtainWeightFemaleBean();
        }
        healthEvaQuestionBean.mapOptionsFromUserInfoOption(optionList);
        return healthEvaQuestionBean;
    }

    /**
     * Overloads the no-argument obtainAgeBean and adds the given options to it.
     */
    public static HealthEvaQuestionBean obtainAgeBean(List<UserInfoOptionsBean.OptionBean> optionList){
        HealthEvaQuestionBean healthEvaQuestionBean=obtainAgeBean();
        healthEvaQuestionBean.mapOptionsFromUserInfoOption(optionList);
        return healthEvaQuestionBean;
    }

    /**
     * Each factory starts with an empty options list, so the mapping step above finds it non-null.
     * Every question uses type "1", and sort equals the code.
     */
    public static HealthEvaQuestionBean obtainHeightMaleBean(){
        HealthEvaQuestionBean healthEvaQuestionBean=new HealthEvaQuestionBean();
        healthEvaQuestionBean.questionContent="您的身高是？";
        healthEvaQuestionBean.questionCode="height_male";
        healthEvaQuestionBean.sort="height_male";
        healthEvaQuestionBean.nextQuesCode="weight_male";
        healthEvaQuestionBean.questionType="1";
        healthEvaQuestionBean.options=new ArrayList<>();
        return healthEvaQuestionBean;
    }

    /**
     * The female chain mirrors the male one: height_female leads to weight_female and then to age.
     */
    public static HealthEvaQuestionBean obtainHeightFemaleBean(){
        HealthEvaQuestionBean healthEvaQuestionBean=new HealthEvaQuestionBean();
        healthEvaQuestionBean.questionContent="您的身高是？";
        healthEvaQuestionBean.questionCode="height_female";
        healthEvaQuestionBean.sort="height_female";
        healthEvaQuestionBean.nextQuesCode="weight_female";
        healthEvaQuestionBean.questionType="1";
        healthEvaQuestionBean.options=new ArrayList<>();
        return healthEvaQuestionBean;
    }

    public static HealthEvaQuestionBean obtainWeightMaleBean(){
        HealthEvaQuestionBean healthEvaQuestionBean=new HealthEvaQuestionBean();
        healthEvaQuestionBean.questionContent="您的体重是？";
        healthEvaQuestionBean.questionCode="weight_male";
        healthEvaQuestionBean.sort="weight_male";
        healthEvaQuestionBean.nextQuesCode="age";
        healthEvaQuestionBean.questionType="1";
        healthEvaQuestionBean.options=new ArrayList<>();
        return healthEvaQuestionBean;
    }

    public static HealthEvaQuestionBean obtainWeightFemaleBean(){
        HealthEvaQuestionBean healthEvaQuestionBean=new HealthEvaQuestionBean();
        healthEvaQuestionBean.questionContent="您的体重是？";
        healthEvaQuestionBean.questionCode="weight_female";
        healthEvaQuestionBean.sort="weight_female";
        healthEvaQuestionBean.nextQuesCode="age";
        healthEvaQuestionBean.questionType="1";
        healthEvaQuestionBean.options=new ArrayList<>();
        return healthEvaQuestionBean;
    }

    /**
     * Age ends the chain built here; its nextQuesCode is set to "1" rather than to another
     * question code.
     */
    public static HealthEvaQuestionBean obtainAgeBean(){
        HealthEvaQuestionBean healthEvaQuestionBean=new HealthEvaQuestionBean();
        healthEvaQuestionBean.questionContent="您的年龄是？";
        healthEvaQuestionBean.questionCode="age";
        healthEvaQuestionBean.sort="age";
        healthEvaQuestionBean.nextQuesCode="1";
        healthEvaQuestionBean.questionType="1";
        healthEvaQuestionBean.options=new ArrayList<>();
        return healthEvaQuestionBean;
    }

}
