/*
 * Models a question with a sort order, a field key, a display flag and its answer options.
 * creatTestInstance builds a random sample question with two to five answers, so screens can be
 * tried without response data.
 */
package com.health.aisportcoach.ui.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 问题实体句
 *
 */
public class QuestionBean {
    public String question;
    public int sort;
    public String field;
    public String displayIdentifier;
    public List<AnswerBean> answerList;

    public static class AnswerBean {
        public String answer;
        public String value;
        public int sort;

        @Override
        public String toString() {
            // Joins answer, value and sort with underscores. For example, answer "a", value "v"
            // and sort 2 give "a_v_2", and a null field prints as "null".
            return answer + "_" + value + "_" + sort;
        }
    }

    /**
     * 创建一条测试数据
     *
     * @return 随机生成的问题
     */
    public static QuestionBean creatTestInstance() {
        List<AnswerBean> list = new ArrayList<>();
        // nextInt(4) yields 0 to 3, so size ranges from 2 to 5. The answers get sort values 1
        // through size in list order.
        int size = new Random().nextInt(4) + 2;
        for (int i = 0; i < size; i++) {
            AnswerBean answerBean = new AnswerBean();
            answerBean.answer = "answer-" + new Random().nextInt(10);
            answerBean.value = "value-" + new Random().nextInt(10);
            answerBean.sort = (i + 1);
            list.add(answerBean);
        }
        QuestionBean instance = new QuestionBean();
        instance.question = new Random().nextInt(10)+"这是一个问题名称：";
        instance.field = "field" + new Random().nextInt(10);
        instance.displayIdentifier = "0";
        instance.answerList = list;
        return instance;
    }
}
