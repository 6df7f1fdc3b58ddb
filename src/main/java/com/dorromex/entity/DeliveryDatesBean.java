package com.dorromex.entity;

/**
 * A delivery date of a Noksms message: the day and the time of day.
 */
public class DeliveryDatesBean {
    private String date;
    private String time;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * CalendarFragment parses this with the pattern "H:m", for example "9:05".
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
