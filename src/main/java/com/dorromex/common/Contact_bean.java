/*
 * Plain data holder with a getter and setter for each of four string fields; every field stays
 * null until its setter runs.
 */
package com.dorromex.common;

/**
 * A contact of the share and Noksms pickers; selected is "t" or "f".
 */
public class Contact_bean {
    private String name;
    private String number;
    private String id;
    /**
     * A string flag rather than a boolean; the Noksms picker writes "t" or "f" on load and on
     * select-all, and it is null before that.
     */
    private String selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }
}
