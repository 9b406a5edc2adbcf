/*
 * Pairs a fragment type code with an optional category id. The one-argument constructor leaves
 * categoryId null.
 */
package com.health.aisportcoach.ui.bean;

public class FragmentTypeBean {
    private int fragmentType;
    private String categoryId;

    /**
     * Callers outside the class cannot build an instance without supplying a fragment type.
     */
    private FragmentTypeBean() {
    }

    public FragmentTypeBean(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    public FragmentTypeBean(int fragmentType, String categoryId) {
        this.fragmentType = fragmentType;
        this.categoryId = categoryId;
    }

    public int getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
