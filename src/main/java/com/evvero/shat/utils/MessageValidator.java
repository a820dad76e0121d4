/*
 * Static checks on chat text and names. A message must be non-null, non-empty and at most 50
 * characters. A name must be non-null, non-empty, ASCII letters and digits only, and at most 15
 * characters.
 */
package com.evvero.shat.utils;

public class MessageValidator {

    public static final int MAX_DEFAULT_CHARACTERS = 50;
    public static final int MAX_NAME_CHARACTERS = 15;

    public static boolean isMessageValid(String message) {
        // Null is tested first because the helper methods call methods on the string and would
        // throw on null.
        return (message != null && !isMessageEmpty(message) && !isMessageLong(message));
    }

    public static boolean isMessageNull(String message) {
        return (message == null);
    }

    public static boolean isMessageEmpty(String message) {
        return (message.isEmpty());
    }

    public static boolean isMessageLong(String message){
        // Length is String.length, which counts UTF-16 code units, so some emoji count as two.
        return (message.length() > MessageValidator.MAX_DEFAULT_CHARACTERS);
    }

    public static boolean isNameValid(String message) {
        return (message != null && !isNameEmpty(message) && !isNameNotAlphanum(message) && !isNameLong(message));
    }

    public static boolean isNameNull(String name) {
        return (name == null);
    }

    public static boolean isNameEmpty(String name) {
        return (name.isEmpty());
    }

    public static boolean isNameNotAlphanum(String name){
        // matches needs the whole string to fit, so "ab c" fails on the space and "é" fails as
        // non-ASCII.
        return (!name.matches("[A-Za-z0-9]+"));
    }

    public static boolean isNameLong(String name){
        return (name.length() > MessageValidator.MAX_NAME_CHARACTERS);
    }

}
