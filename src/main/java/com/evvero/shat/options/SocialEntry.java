package com.evvero.shat.options;

/**
 * One contact entry of a card. Types: 0 phone, 1 email, 2 facebook, 3 twitter, 4 linkedin.
 */
public class SocialEntry {

    private int type;
    private String value;

    public SocialEntry(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
