package com.dorromex.entity;

/**
 * A saved card: its id and description from the card service, the PIN the user gave, and whether it is chosen.
 */
public class CardItem {
    private String id;
    private String card_description;
    private String pin;
    /**
     * A new item starts unchosen; here the choice is a boolean, not the "t"/"f" text of the
     * contact beans.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCard_description() {
        return card_description;
    }

    public void setCard_description(String card_description) {
        this.card_description = card_description;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
