/*
 * Describes one action done wrong, with image links, name, suggestion, time, score and two tip
 * counts, and lets Android pass it between components through a Parcel. writeToParcel and the
 * Parcel constructor handle the same eight fields in the same order: six strings, then two ints.
 */
package com.health.videoplay.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IncrrectActionListModel implements Parcelable {

    public String crrectActionUrl; // 正确动作图片连接
    public String incrrectActionUrl; // 错误动作图片连接
    public String actionName; // 动作名字
    public String actionSuggestion; // 建议
    public String actionTime;
    public String score;
    public int correctTipsCount; // 符合后的播报次数
    public int incorrectTipsCount; // 纠正动作后的播报次数

    /**
     * Android calls this to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<IncrrectActionListModel> CREATOR = new Creator<IncrrectActionListModel>() {
        @Override
        public IncrrectActionListModel createFromParcel(Parcel in) {
            return new IncrrectActionListModel(in);
        }

        @Override
        public IncrrectActionListModel[] newArray(int size) {
            return new IncrrectActionListModel[size];
        }
    };

    public IncrrectActionListModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor. Adding or moving a
     * field means changing both, or every later field is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(crrectActionUrl);
        dest.writeString(incrrectActionUrl);
        dest.writeString(actionName);
        dest.writeString(actionSuggestion);
        dest.writeString(actionTime);
        dest.writeString(score);
        dest.writeInt(correctTipsCount);
        dest.writeInt(incorrectTipsCount);
    }


    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected IncrrectActionListModel(Parcel in) {
        crrectActionUrl = in.readString();
        incrrectActionUrl = in.readString();
        actionName = in.readString();
        actionSuggestion = in.readString();
        actionTime = in.readString();
        score = in.readString();
        correctTipsCount = in.readInt();
        incorrectTipsCount = in.readInt();
    }
}
