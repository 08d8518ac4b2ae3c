package com.elvino.transfer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The header row of a group in the picker and history lists: its title, its file count, whether
 * the whole group is selected, and the files below it.
 */
public class HeaderMainModel<T> {
    private long id;
    private int number;
    private String title = "";
    private int count;
    private boolean isSelected;
    private List<T> childList = new ArrayList<>();
    private boolean isExpand;

    public HeaderMainModel() {
    }

    public HeaderMainModel(int number, String title, int count, boolean isSelected, List<T> childList) {
        this(number, title, count, isSelected, childList, false);
    }

    public HeaderMainModel(int number, String title, int count, boolean isSelected, List<T> childList, boolean isExpand) {
        this.number = number;
        this.title = title;
        this.count = count;
        this.isSelected = isSelected;
        this.childList = childList;
        this.isExpand = isExpand;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public List<T> getChildList() {
        return childList;
    }

    public void setChildList(List<T> childList) {
        this.childList = childList;
    }

    public boolean isExpand() {
        return isExpand;
    }
}
