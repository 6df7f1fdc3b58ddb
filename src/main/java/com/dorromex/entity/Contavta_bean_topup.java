/*
 * Plain holder of a contact's name and number, with a one-line text form.
 */
package com.dorromex.entity;

/**
 * A phone contact: its name and number.
 */
public class Contavta_bean_topup {
    private String name;
    private String number;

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

    @Override
    public String toString() {
        // Null fields print as "null". For example, name Ann and number 555 give "Ann <555>".
        return name + " <" + number + ">";
    }
}
