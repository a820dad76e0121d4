/*
 * Wraps a SecurePreferences file opened with a password, giving typed reads and writes keyed by
 * the Preferences constants. One editor is created in the constructor and shared by every write;
 * save and saveStringSet commit it, while delete only stages a removal. The Object-based get and
 * save dispatch on the runtime type of the default or value, accept Boolean, Integer, String,
 * Float and Long, and throw RuntimeException for anything else.
 */
package com.evvero.shat.preference;

import android.content.Context;
import android.support.annotation.NonNull;

import com.securepreferences.SecurePreferences;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Cogwheel is just a wrapper for {@link SecurePreferences}, used for storing preference of the user
 **/

public class Cogwheel {

    public final static int     ZERO        = 0;
    public final static long    LONG_ZERO   = 0L;

    private SecurePreferences                   securePreferences;
    private SecurePreferences.Editor            editor;

    /* opens the encrypted preference file with the given password */
    public Cogwheel(Context context, String password) {

        securePreferences = new SecurePreferences(context, password, Preferences.PREFERENCE_FILE_NAME);
        editor = securePreferences.edit();
    }

    public Set<String> getStringSet(String key, Set<String> values) {
        return securePreferences.getStringSet(key, values);
    }

    /**
     * The list is copied into a HashSet, so duplicates collapse and order is lost; for example [a,
     * a, b] is stored as {a, b}.
     */
    public void saveStringSet(String key, ArrayList<String> values) {
        Set<String> set = new HashSet<>();
        set.addAll(values);
        editor.putStringSet(key, set);
        editor.commit();
    }

    /**
     * A missing key counts as 0: get(key, 0) resolves to the Integer overload, so incrementing an
     * unset key by 3 stores 3; the sum wraps on int overflow.
     */
    public void increment(@NonNull String key, int unit) {
        int output = get(key, 0);
        this.save(key, output+unit);
    }

    public void decrement(@NonNull String key, int unit) {
        int output = get(key, 0);
        this.save(key, output-unit);
    }

    /**
     * Works like the int version but uses the Long overload of get and stores a Long; for example
     * 50 incremented by 100 becomes 150.
     */
    public void increment(@NonNull String key, long unit) {
        long output = get(key, 0L);
        this.save(key, output+unit);
    }

    public void decrement(@NonNull String key, long unit) {
        long output = get(key, 0L);
        this.save(key, output-unit);
    }

    /**
     * Reads a boolean with false as the default, a shortcut for flags that start off.
     */
    public boolean get(String event) {
        return securePreferences.getBoolean(event, false);
    }

    public Object get(String key, Object defVal) {

        Object toValue;

        if (defVal instanceof Boolean) {
            toValue = securePreferences.getBoolean(key, (Boolean) defVal);

        } else if (defVal instanceof Integer) {
            toValue = securePreferences.getInt(key, (Integer) defVal);

        } else if (defVal instanceof String) {

            toValue = securePreferences.getString(key, (String) defVal);

        } else if (defVal instanceof Float) {

            toValue = securePreferences.getFloat(key, (Float) defVal);

        } else if (defVal instanceof Long) {

            toValue = securePreferences.getLong(key, (Long) defVal);

        } else {
            // Only the five listed boxed types are handled; a null default or, for example, a
            // Double falls through to this throw.
            throw new RuntimeException("Illegal type given to Cogwheel");
        }

        return toValue;
    }

    public String get(String key, String asType) {
        return securePreferences.getString(key, asType);
    }


    public Integer get(String key, Integer asType) {
        return securePreferences.getInt(key, asType);
    }

    public Long get(String key, Long asType) {
        return securePreferences.getLong(key, asType);
    }

    /** Explicit methods to Cogwheel clients */
    public Integer getInt(String key, Integer defVal) {
        return securePreferences.getInt(key, defVal);
    }

    /** Explicit methods to Cogwheel clients */
    public Long getLong(String key, Long defVal) {
        return securePreferences.getLong(key, defVal);
    }

    public void delete(String key) {
        if (securePreferences.contains(key)) {
            editor.remove(key);
        }
    }

    public void save(String key, Object toValue) {

        // The removal is staged first, then the put on the same editor replaces it, and a single
        // commit writes the result.
        delete(key);

        if (toValue instanceof Boolean) {
            Boolean v = (Boolean) toValue;

            editor.putBoolean(key, v);

        } else if (toValue instanceof Integer) {
            Integer v = (Integer) toValue;
            editor.putInt(key, v);

        } else if (toValue instanceof String) {

            String v = (String) toValue;
            editor.putString(key, v);

        } else if (toValue instanceof Float) {

            Float v = (Float) toValue;
            editor.putFloat(key, v);

        } else if (toValue instanceof Long) {

            Long v = (Long) toValue;
            editor.putLong(key, v);

        } else {
            throw new RuntimeException("Trying to save illegal value type");
        }

        editor.commit();
    }

    public void changePassword(Context context, String newPassword) {
        try {
            securePreferences.handlePasswordChange(newPassword, context);
        } catch (GeneralSecurityException e) {
            // The checked security exception is rethrown unchecked, so callers see a
            // RuntimeException if the change to the new password fails.
            throw new RuntimeException("Failed to change password due to " + e);
        }
    }

    public boolean has(String key) {
        return securePreferences.contains(key);
    }
}
