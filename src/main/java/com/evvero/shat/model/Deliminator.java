/*
 * Holds separator strings; MESSAGE ('.') ends the sender name in a message packet and, as a body's
 * first character, marks that body as encrypted.
 */
package com.evvero.shat.model;

public class Deliminator {
    public static final String MESSAGE = ".";

    public static final String NAME = "_(NM)_";
    public static final String ORGANIZATION = "_(OR)_";
    public static final String JOB_POSITION = "_(RO)_";
    public static final String FACEBOOK = "_(FB)_";
    public static final String TWITTER = "_(TW)_";
    public static final String LINKEDIN = "_(LI)_";
    public static final String EMAIL = "_(MA)_";
    public static final String PHONE = "_(CA)_";
}
