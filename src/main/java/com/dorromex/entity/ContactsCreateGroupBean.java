package com.dorromex.entity;

/**
 * A row of the recipient pickers: a contact, or a group (is_group "t") whose number holds its member count.
 */
public class ContactsCreateGroupBean {
    private String name;
    /**
     * For a group row this is the member count as text, not a phone number; check is_group before
     * using it as a number.
     */
    private String number;
    private String groupId;
    private String is_group;
    private String isselected;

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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getIs_group() {
        return is_group;
    }

    public void setIs_group(String is_group) {
        this.is_group = is_group;
    }


    public void setIsselected(String isselected) {
        this.isselected = isselected;
    }
}
