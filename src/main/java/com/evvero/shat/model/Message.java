/*
 * Represents one chat message and converts it to and from a text packet. The packet holds a
 * one-digit type, a one-character channel, the sender's fixed-width header, style and hashtag,
 * then the name, a '.', and the body. Packet constructors parse the packet, decrypt a marked body
 * by trying the passwords in turn, and then build a Card for share-card messages; isActive tells
 * whether the body ended up readable. The other constructors build outgoing messages that are own
 * and active, and getUnparsed writes the packet back out.
 */
package com.evvero.shat.model;

import com.evvero.shat.realm.Card;
import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

public class Message {
    public static final String IMPRESSION_MESSAGE = "0";
    public static final String CHANNEL_DEFAULT = " ";

    public Character character;

    public String channel = CHANNEL_DEFAULT;

    public String message;

    public Card card;

    public int type;
    public int hashtag;
    public int style;

    public boolean isActive;
    public boolean isOwn;
    public boolean isSaved = false;
    public boolean isSent = true;

    /**
     * Order matters here: a parse failure returns early with blank fields and isActive false. The
     * card is built only after decryption, so it reads the plain body.
     */
    public Message(String packet, ArrayList<String> passwords) {
        isActive = false;
        isOwn = false;

        if (!parseReceivedMessage(packet))
            return;

        if (isEncrypted())
            decryptMessage(passwords);
        else
            isActive = true;

        if (type == Type.TYPE_SHARE_CARD)
            card = Card.convertStringToSocial(character.avatar, message, isOwn);

    }

    /**
     * Same steps as above, but the caller sets isOwn, which is also passed on to the card.
     */
    public Message(String packet, ArrayList<String> passwords, boolean isOwn) {
        isActive = false;
        this.isOwn = isOwn;

        if (!parseReceivedMessage(packet))
            return;

        if (isEncrypted())
            decryptMessage(passwords);
        else
            isActive = true;

        if (type == Type.TYPE_SHARE_CARD)
            card = Card.convertStringToSocial(character.avatar, message, isOwn);

    }

    public Message(String channel, int type, Character character, String message) {
        isOwn = true;
        isActive = true;
        this.type = type;
        this.hashtag = Tag.NONE;
        // Only the first character is kept to fit the one-character channel slot; an empty string
        // throws StringIndexOutOfBoundsException.
        this.channel = channel.substring(0, 1);
        this.style = Style.DEFAULT;
        this.character = character;
        this.message = message;

        if (this.type == Type.TYPE_SHARE_CARD) {
            card = Card.convertStringToSocial(character.avatar, message, true);
        }
    }

    public Message(int type, Character character, String message) {
        isOwn = true;
        isActive = true;
        this.type = type;
        this.hashtag = Tag.NONE;
        this.channel = CHANNEL_DEFAULT;
        this.style = Style.DEFAULT;
        this.character = character;
        this.message = message;

        if (this.type == Type.TYPE_SHARE_CARD) {
            card = Card.convertStringToSocial(character.avatar, message, true);
        }
    }

    public Message(int type, int hashtag, String channel, int style, Character character, String message) {
        isOwn = true;
        isActive = true;
        this.type = type;
        this.hashtag = hashtag;
        // Stored as given, so a channel longer than one character shifts every later offset when
        // getUnparsed writes it.
        this.channel = channel;
        this.style = style;
        this.character = character;
        this.message = message;

        if (this.type == Type.TYPE_SHARE_CARD) {
            card = Card.convertStringToSocial(character.avatar, message, true);
        }
    }

    public Message(Character character) {
        this.character = new Character();
        type = Type.TYPE_IMPRESSION;
        channel = CHANNEL_DEFAULT;
        style = Style.DEFAULT;
        this.character = character;
        this.hashtag = Tag.NONE;
        this.message = IMPRESSION_MESSAGE;
        isActive = true;
        isOwn = true;
    }

    public Message(Character character, int scentType) {
        this.character = new Character();
        this.type = Type.TYPE_SCENT;
        this.channel = CHANNEL_DEFAULT;
        this.style = Style.DEFAULT;
        this.character = character;
        this.hashtag = Tag.NONE;
        // Stored as decimal text, which getScentType parses back.
        this.message = String.valueOf(scentType);
        isActive = true;
        isOwn = true;
    }

    /**
     * A packet shorter than 19 characters, one without a '.', or one with non-digits in a numeric
     * slot lands in the catch. The result is a blank, inactive message with an empty sender name.
     */
    private boolean parseReceivedMessage(String packet) {
        try {
            parseMessage(packet);
            return true;
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            type = Type.TYPE_STANDARD;
            channel = CHANNEL_DEFAULT;
            style = Style.DEFAULT;
            hashtag = Tag.NONE;
            message = "";
            character = new Character();
            character.name = Character.EMPTY_NAME;
            isActive = false;
            return false;
        }
    }

    /**
     * Reads type at offset 0, channel at 1, style at 9 to 10 and hashtag at 16 to 18; Character
     * reads the rest of the header. Example: "4 10503070412005000Ann..xyz" gives type 4, style 4,
     * hashtag 0 and body ".xyz", whose leading '.' marks it as encrypted.
     */
    private void parseMessage(String packet) {
        type = Integer.parseInt(packet.substring(0, 1));
        channel = packet.substring(1, 2);

        style = Integer.parseInt(packet.substring(9, 11));

        hashtag = Integer.parseInt(packet.substring(16, 19));
        // The body is everything after the first '.', so the body may itself contain '.'.
        message = packet.substring(packet.indexOf(Deliminator.MESSAGE) + 1);

        character = new Character(packet);

    }

    /**
     * Tries the passwords in list order and keeps the first one that decrypts. A failed attempt
     * leaves the body unchanged, and the loop moves on to the next password. A null or empty list,
     * or a failure with every password, leaves isActive false.
     */
    private void decryptMessage(ArrayList<String> passwords) {

        if (passwords == null) {
            isActive = false;
        } else if (passwords.size() > 0) {
            for (String realmPassword : passwords) {
                try {
                    // Only non-ENCRYPTED types carry the leading '.' marker, so it is dropped
                    // before decrypting; TYPE_ENCRYPTED bodies are decrypted whole.
                    if (type != Type.TYPE_ENCRYPTED) {
                        message = AESCrypt.decrypt(realmPassword, message.substring(1));
                    } else {
                        message = AESCrypt.decrypt(realmPassword, message);
                    }
                    isActive = true;
                    return;
                } catch (GeneralSecurityException | IllegalArgumentException e) {
                    isActive = false;
                }

            }
        } else {
            isActive = false;
        }

    }

    /**
     * Decrypts this object in place and returns the same object.
     */
    public Message getUnencrypted(ArrayList<String> passwords) {
        decryptMessage(passwords);
        // A card is built again from the decrypted body.
        if (type == Type.TYPE_SHARE_CARD)
            card = Card.convertStringToSocial(character.avatar, message, isOwn);

        return this;
    }

    /**
     * Writes the layout that parseMessage and Character's parsing constructor read back. Example:
     * type 0, channel " ", effectName 1, avatar 5, effectAvatar 3, nameTag 7, style 4, grade 12,
     * level 5, hashtag 0, name "Ann" and body "hi" give "0 10503070412005000Ann.hi".
     */
    public String getUnparsed() {
        String packet = "";

        // A null channel is replaced and stored, so the header keeps its one-character slot.
        if (channel == null) {
            channel = CHANNEL_DEFAULT;
        }

        packet += String.valueOf(type);
        packet += channel;

        packet += String.valueOf(character.effectName);
        packet += twoDigitParser(character.avatar);
        packet += twoDigitParser(character.effectAvatar);
        packet += twoDigitParser(character.nameTag);
        packet += twoDigitParser(style);
        packet += twoDigitParser(character.grade);
        packet += threeDigitParser(character.level);
        packet += threeDigitParser(hashtag);

        packet += character.name;
        packet += Deliminator.MESSAGE; // Delimiter
        packet += message;

        return packet;
    }

    /**
     * Throws NumberFormatException when the body is not an integer.
     */
    public int getScentType() {
        return Integer.parseInt(message);
    }

    /**
     * TYPE_ENCRYPTED always counts as encrypted; any other type counts as encrypted only when its
     * body starts with '.'.
     */
    private boolean isEncrypted() {
        if (type != Type.TYPE_ENCRYPTED) {
            return message.startsWith(Deliminator.MESSAGE);
        } else {
            return true;
        }
    }

    /**
     * Pads to at least two digits: 7 becomes "07" and 42 stays "42". Values of 100 and above come
     * out wider and shift the packet.
     */
    public String twoDigitParser(int value) {
        if (value == 0)
            return "00";
        else if (value < 10)
            return "0" + String.valueOf(value);
        return String.valueOf(value);
    }

    /**
     * Pads to at least three digits: 5 becomes "005", 42 becomes "042", and 1000 stays four digits
     * wide.
     */
    public String threeDigitParser(int value) {
        if (value == 0)
            return "000";
        else if (value < 10)
            return "00" + String.valueOf(value);
        else if (value < 100)
            return "0" + String.valueOf(value);

        return String.valueOf(value);
    }

    /**
     * Written as the packet's single first digit, so each code must stay between 0 and 9.
     */
    public class Type {
        public static final int TYPE_STANDARD = 0;
        public static final int TYPE_ENCRYPTED = 1;
        public static final int TYPE_IMPRESSION = 2;
        public static final int TYPE_SHARE_IMAGE = 3;
        public static final int TYPE_SHARE_CARD = 4;
        public static final int TYPE_SHARE_LINK = 5;
        public static final int TYPE_SCENT = 6;
    }

    public class Property {
        public static final int OWN = 0;
        public static final int OTHERS = 1;
    }
}
