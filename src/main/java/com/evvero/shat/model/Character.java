/*
 * Holds one sender's profile values and reads them from the fixed-width header of a message
 * packet. The parsing constructor takes digits at fixed offsets and the name from offset 19 up to
 * the first '.', the same layout Message.getUnparsed writes. appendDistance adds a measured
 * distance afterwards and returns the same object for chaining. isSameCharacter compares every
 * profile field except distance and isSelected.
 */
package com.evvero.shat.model;

import android.support.annotation.NonNull;

import com.google.android.gms.nearby.messages.Distance;

public class Character {
    public static final int DEFAULT_INT = 0;
    public static final String EMPTY_NAME = "";

    public int avatar = DEFAULT_INT;
    public int effectName = DEFAULT_INT;
    public int effectAvatar = DEFAULT_INT;
    public int nameTag = DEFAULT_INT;
    public int grade = DEFAULT_INT;
    /**
     * Stays 99 until appendDistance sets a measured value.
     */
    public int distance = 99;
    public int level = DEFAULT_INT;

    public String name;

    public boolean isSelected = false;

    public Character() {
    }

    /**
     * Malformed input throws IndexOutOfBoundsException or NumberFormatException, both of which
     * Message.parseReceivedMessage catches. Example: "0 10503070412005000Ann.hi" gives effectName
     * 1, avatar 5, effectAvatar 3, nameTag 7, grade 12, level 5 and name "Ann".
     */
    public Character(@NonNull String characterAsString) {
        // Without a '.' this is -1 and the name substring throws; a name that itself contains '.'
        // is cut there.
        int endNameIndex = characterAsString.indexOf(Deliminator.MESSAGE);

        effectName = Integer.parseInt(characterAsString.substring(2, 3));
        avatar = Integer.parseInt(characterAsString.substring(3, 5));
        effectAvatar = Integer.parseInt(characterAsString.substring(5, 7));
        nameTag = Integer.parseInt(characterAsString.substring(7, 9));
        grade = Integer.parseInt(characterAsString.substring(11, 13));
        level = Integer.parseInt(characterAsString.substring(13, 16));

        name = characterAsString.substring(19, endNameIndex);

    }

    public Character(@NonNull String name, int avatar, int effectName, int effectAvatar,
                     int nameTag, int grade, int level) {

        this.name = name;
        this.avatar = avatar;
        this.effectName = effectName;
        this.effectAvatar = effectAvatar;
        this.nameTag = nameTag;
        this.grade = grade;
        this.level = level;
    }

    /**
     * The cast drops the fraction, so 3.7 metres becomes 3.
     */
    public Character appendDistance(Distance distance) {
        this.distance = (int) distance.getMeters();
        return this;
    }

    public boolean isSameCharacter(Character profile) {
        return profile.name.equals(this.name)
                && profile.avatar == avatar
                && profile.effectName == effectName
                && profile.effectAvatar == effectAvatar
                && profile.nameTag == nameTag
                && profile.grade == grade
                && profile.level == level;
    }

    /**
     * Parses the string first, so a malformed string throws rather than returning false.
     */
    public boolean isSameCharacter(String character) {
        Character profile = new Character(character);
        return profile.name.equals(this.name)
                && profile.avatar == avatar
                && profile.effectName == effectName
                && profile.effectAvatar == effectAvatar
                && profile.nameTag == nameTag
                && profile.grade == grade
                && profile.level == level;
    }

}
