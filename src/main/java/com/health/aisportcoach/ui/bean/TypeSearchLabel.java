package com.health.aisportcoach.ui.bean;

/**
 * 所有分类/All Category
 * 	"labelName": "First Course",                                  课程标签-分类名称
 * 	"labelId": "123"                                              课程标签-分类ID
 * 	"typeId": "0"                                                 课程分类-分类ID（0-全部可搜索分类）
 * 	"typeName": "First Level"                                     课程分类-分类名称（搜索字段,All Category为全部可搜索分类）
 *  isAll 是否是第0个全部课程
 *  isChecked 是否选中
 */
public class TypeSearchLabel {
        /**
         * isAll and isChecked are client UI state, not part of the server fields listed above.
         */
        public boolean isAll;
        public boolean isChecked;
        public String labelName;
        public String labelId;
        public String typeId;
        public String typeName;
}
