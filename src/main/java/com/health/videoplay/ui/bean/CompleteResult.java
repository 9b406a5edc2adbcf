/*
 * Gathers the outcome of one course run: heat figures, action counts, accuracy, time strings, a
 * list of actions done wrong, and the video start and end times. All fields are public and there
 * are no methods, so callers fill and read them directly.
 */
package com.health.videoplay.ui.bean;

import java.util.List;

public class CompleteResult {
    public int heat; // 单个课程消耗热量
    public int actionCount; // 正确动作数量  运动完成个数
    public int incorrectCount;
    public int correctCount;
    public int nobodyCount; // 未识别次数
    public int noMoveCount; // 自己运动次数
    public float averageAccuracy; // 准确率
    public String timeLength; // 运动时长分钟数
    public double totalHeat; // 总热量
    public String categoryId; // 训练营课程模块code  (统计使用)
    public String timeTotalLength; // 总的课程时长
    public String propmtTxt; // 提示文本
    public String score;
    public String courseId; // 课程ID
    public List<IncrrectActionListModel> listModels; // 没做对的动作列表
    public String errInfo;
    public boolean isFinish;
    public long videoStartTime;
    public long videoEndTime;
}
