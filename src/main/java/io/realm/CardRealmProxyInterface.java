/*
 * Declares a read and a write accessor for each of sixteen card fields, named with realmGet$ and
 * realmSet$ prefixes, so callers can read and change a card's values through this interface alone.
 */
package io.realm;

public interface CardRealmProxyInterface {
    String realmGet$address();
    int realmGet$avatar();
    String realmGet$country();
    String realmGet$email();
    String realmGet$facebook();
    long realmGet$id();
    boolean realmGet$isLocked();
    boolean realmGet$isOwn();
    String realmGet$jobTitle();
    String realmGet$linkedin();
    String realmGet$name();
    String realmGet$officePhone();
    String realmGet$organization();
    String realmGet$phone();
    String realmGet$profilePictureUri();
    String realmGet$twitter();
    /**
     * Each setter takes the same type its matching getter returns, so a value read from one card
     * can be written to another unchanged.
     */
    void realmSet$address(String value);
    void realmSet$avatar(int value);
    void realmSet$country(String value);
    void realmSet$email(String value);
    void realmSet$facebook(String value);
    void realmSet$id(long value);
    void realmSet$isLocked(boolean value);
    void realmSet$isOwn(boolean value);
    void realmSet$jobTitle(String value);
    void realmSet$linkedin(String value);
    void realmSet$name(String value);
    void realmSet$officePhone(String value);
    void realmSet$organization(String value);
    void realmSet$phone(String value);
    void realmSet$profilePictureUri(String value);
    void realmSet$twitter(String value);
}
