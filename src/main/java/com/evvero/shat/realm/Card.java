/*
 * Holds a Realm-stored contact card and converts it to and from two other forms. The five contact
 * fields (phone, email, facebook, twitter, linkedin) map to a list of SocialEntry items with type
 * codes 0 to 4, through setSocial and adaptSocials. Name, job title, organization and those five
 * fields can also be packed into one marker-delimited string and parsed back. Officephone,
 * country, address, profile picture and isLocked are not part of either form, and the parser takes
 * avatar and isOwn as arguments. Every method here reads and writes fields through the
 * realmGet$/realmSet$ accessors.
 */
package com.evvero.shat.realm;

import com.evvero.shat.model.Deliminator;
import com.evvero.shat.options.SocialEntry;

import io.realm.CardRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Card extends RealmObject implements CardRealmProxyInterface {

    /**
     * Primary key; convertStringToSocial never sets it and leaves it at 0, and stickID can assign
     * one afterwards.
     */
    @PrimaryKey public long id;
    public int avatar;
    public String profilePictureUri;
    public String name;
    public String jobTitle;
    public String organization;
    public String country;
    public String address;
    public String phone;
    public String officePhone;
    public String email;
    public String facebook;
    public String twitter;
    public String linkedin;
    public boolean isOwn;
    public boolean isLocked;

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public Card(){}

    // Social types: 0 phone, 1 email, 2 facebook, 3 twitter, 4 linkedin
    public void setSocial(ArrayList<SocialEntry> social){
        // All five fields are cleared first, so any type missing from the list ends up null. If a
        // type appears twice, the later entry wins, and codes outside 0 to 4 are ignored.
        realmSet$phone(null);
        realmSet$email(null);
        realmSet$facebook(null);
        realmSet$twitter(null);
        realmSet$linkedin(null);
        // An empty list leaves all five fields null; a null list throws NullPointerException here.
        for(SocialEntry item:social){
            switch (item.getType()){
                case 0:
                    realmSet$phone(item.getValue());
                    break;
                case 1:
                    realmSet$email(item.getValue());
                    break;
                case 2:
                    realmSet$facebook(item.getValue());
                    break;
                case 3:
                    realmSet$twitter(item.getValue());
                    break;
                case 4:
                    realmSet$linkedin(item.getValue());
                    break;
            }
        }
    }

    /**
     * Inverse of setSocial: gives entries in fixed type order 0 to 4 and skips only null fields,
     * so empty strings are kept, unlike in convertSocialToString.
     */
    public ArrayList<SocialEntry> adaptSocials(){
        ArrayList<SocialEntry> temp = new ArrayList<>();
        if(this.realmGet$phone() != null) temp.add(new SocialEntry(0,this.realmGet$phone()));
        if(this.realmGet$email() != null) temp.add(new SocialEntry(1,this.realmGet$email()));
        if(this.realmGet$facebook() != null) temp.add(new SocialEntry(2,this.realmGet$facebook()));
        if(this.realmGet$twitter() != null) temp.add(new SocialEntry(3,this.realmGet$twitter()));
        if(this.realmGet$linkedin() != null) temp.add(new SocialEntry(4,this.realmGet$linkedin()));
        return temp;
    }

    /**
     * Each realmGet$/realmSet$ pair below only reads or writes the public field of the same name.
     */
    @Override
    public String realmGet$profilePictureUri() {
        return profilePictureUri;
    }

    @Override
    public void realmSet$profilePictureUri(String profilePictureUri) {
        this.profilePictureUri = profilePictureUri;
    }

    @Override
    public long realmGet$id(){
        return this.id;
    }

    @Override
    public void realmSet$id(long id){
        this.id = id;
    }

    @Override
    public String realmGet$jobTitle(){
        return this.jobTitle;
    }

    @Override
    public void realmSet$jobTitle(String jobTitle){
        this.jobTitle = jobTitle;
    }

    @Override
    public String realmGet$organization(){
        return this.organization;
    }

    @Override
    public void realmSet$organization(String organization){
        this.organization = organization;
    }

    @Override
    public String realmGet$country(){
        return this.country;
    }

    @Override
    public void realmSet$country(String country){
        this.country = country;
    }

    @Override
    public String realmGet$address(){
        return this.address;
    }

    @Override
    public void realmSet$address(String address){
        this.address = address;
    }

    @Override
    public String realmGet$phone(){
        return this.phone;
    }

    @Override
    public void realmSet$phone(String phone){
        this.phone = phone;
    }

    @Override
    public String realmGet$officePhone(){
        return this.officePhone;
    }

    @Override
    public void realmSet$officePhone(String officePhone){
        this.officePhone = officePhone;
    }

    @Override
    public String realmGet$email(){
        return this.email;
    }

    @Override
    public void realmSet$email(String email){
        this.email = email;
    }

    @Override
    public String realmGet$facebook(){
        return this.facebook;
    }

    @Override
    public void realmSet$facebook(String facebook){
        this.facebook = facebook;
    }

    @Override
    public String realmGet$twitter(){
        return this.twitter;
    }

    @Override
    public void realmSet$twitter(String twitter){
        this.twitter = twitter;
    }

    @Override
    public String realmGet$linkedin(){
        return this.linkedin;
    }

    @Override
    public void realmSet$linkedin(String linkedin){
        this.linkedin = linkedin;
    }

    @Override
    public boolean realmGet$isOwn(){
        return this.isOwn;
    }

    @Override
    public void realmSet$isOwn(boolean isOwn){
        this.isOwn = isOwn;
    }

    @Override
    public boolean realmGet$isLocked(){
        return this.isLocked;
    }

    @Override
    public void realmSet$isLocked(boolean isLocked){
        this.isLocked = isLocked;
    }

    @Override
    public int realmGet$avatar(){
        return this.avatar;
    }

    @Override
    public void realmSet$avatar(int avatar){
        this.avatar = avatar;
    }

    @Override
    public String realmGet$name(){return this.name;}

    @Override
    public void realmSet$name(String name){this.name = name;}

    // Each non-empty value is followed by a marker naming its field
    public static String convertSocialToString(Card card){
        // The name is always written: an empty name gives just the marker, and a null name becomes
        // the text "null" through string concatenation. Other fields are added only when
        // non-empty, in the fixed order job, organization, phone, email, facebook, twitter,
        // linkedin, and convertStringToSocial depends on that order.
        String tempMessageHolder = card.realmGet$name()+Deliminator.NAME;
        if(card.realmGet$jobTitle() != null && !card.realmGet$jobTitle().isEmpty())
            tempMessageHolder+= card.realmGet$jobTitle()+Deliminator.JOB_POSITION;
        if(card.realmGet$organization() != null && !card.realmGet$organization().isEmpty())
            tempMessageHolder+= card.realmGet$organization()+Deliminator.ORGANIZATION;
        if(card.realmGet$phone() != null && !card.realmGet$phone().isEmpty())
            tempMessageHolder+= card.realmGet$phone()+Deliminator.PHONE;
        if(card.realmGet$email() != null && !card.realmGet$email().isEmpty())
            tempMessageHolder+= card.realmGet$email()+Deliminator.EMAIL;
        if(card.realmGet$facebook() != null && !card.realmGet$facebook().isEmpty())
            tempMessageHolder+= card.realmGet$facebook()+Deliminator.FACEBOOK;
        if(card.realmGet$twitter() != null && !card.realmGet$twitter().isEmpty())
            tempMessageHolder+= card.realmGet$twitter()+Deliminator.TWITTER;
        if(card.realmGet$linkedin() != null && !card.realmGet$linkedin().isEmpty())
            tempMessageHolder+= card.realmGet$linkedin()+Deliminator.LINKEDIN;
        return tempMessageHolder;
    }

    /**
     * Changes and returns the same instance, so the call can be chained.
     */
    public static Card stickID(Card card,long id){
        card.realmSet$id(id);return card;
    }

    public static Card convertStringToSocial(int avatar,String card,boolean isOwn){
        // A new unmanaged Card, not yet in any Realm; fields whose marker is absent stay null.
        Card friendData = new Card();
        friendData.realmSet$avatar(avatar);
        String[] temp;
        // Pattern.quote is needed because the parentheses in markers are regex metacharacters.
        // The name split keeps trailing empty strings, so an empty name still gives temp[0]; the
        // others drop them. So "Ann_(NM)_123_(CA)_" gives ["Ann","123_(CA)_"], then ["123"]. That
        // sets phone to "123", and length 1 stops all later checks.
        temp = card.split(Pattern.quote(Deliminator.NAME), -1);
        friendData.realmSet$name(temp[0]);
        // Each step runs only if the previous split left a remainder in temp[1], and cuts that
        // remainder at the next marker. When a marker is absent, temp is left as it was and the
        // next marker is looked for in the same remainder, so skipped fields are handled. Markers
        // out of the writer's order would put text from several fields into one value.
        if(temp.length>1)
            if(temp[1].contains(Deliminator.JOB_POSITION)) {
                temp = temp[1].split(Pattern.quote(Deliminator.JOB_POSITION));friendData.realmSet$jobTitle(temp[0]);
            }
        if(temp.length>1)
            if(temp[1].contains(Deliminator.ORGANIZATION)) {
                temp = temp[1].split(Pattern.quote(Deliminator.ORGANIZATION));friendData.realmSet$organization(temp[0]);
            }
        if(temp.length>1)
            if(temp[1].contains(Deliminator.PHONE)) {
                temp = temp[1].split(Pattern.quote(Deliminator.PHONE));friendData.realmSet$phone(temp[0]);
            }
        if(temp.length>1)
            if(temp[1].contains(Deliminator.EMAIL)) {
                temp = temp[1].split(Pattern.quote(Deliminator.EMAIL));friendData.realmSet$email(temp[0]);
            }
        if(temp.length>1)
            if(temp[1].contains(Deliminator.FACEBOOK)) {
                temp = temp[1].split(Pattern.quote(Deliminator.FACEBOOK));friendData.realmSet$facebook(temp[0]);
            }
        if(temp.length>1)
            if(temp[1].contains(Deliminator.TWITTER)) {
                temp = temp[1].split(Pattern.quote(Deliminator.TWITTER));friendData.realmSet$twitter(temp[0]);
            }
        if(temp.length>1)
            if(temp[1].contains(Deliminator.LINKEDIN)) {
                temp = temp[1].split(Pattern.quote(Deliminator.LINKEDIN));friendData.realmSet$linkedin(temp[0]);
            }
        // Ownership comes from the caller, not from the string.
        friendData.realmSet$isOwn(isOwn);
        return friendData;
    }

}
