/*
 * Plain holder for one group row, with getters and setters for the id, name and member count, all
 * kept as strings.
 */
package com.dorromex.entity;

/**
 * A contact group: its id, name and member count.
 */
public class MyGroupList {
    private String group_id;
    private String group_name;
    /**
     * The count is text, not a number, so callers must parse it before doing arithmetic.
     */
    private String gropu_member_count;
    /**
     * Has a setter but no getter, so nothing in this class reads it back.
     */
    private String is_selected;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGropu_member_count() {
        return gropu_member_count;
    }

    public void setGropu_member_count(String gropu_member_count) {
        this.gropu_member_count = gropu_member_count;
    }


    public void setIs_selected(String is_selected) {
        this.is_selected = is_selected;
    }
}
