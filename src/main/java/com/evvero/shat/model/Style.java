package com.evvero.shat.model;

public class Style {
    // Message Style Itself
    public static final int DEFAULT = 00;
}
