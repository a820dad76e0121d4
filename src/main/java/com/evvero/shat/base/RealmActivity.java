/*
 * Opens an encrypted Realm when the activity is created, closes it on destroy, and runs card
 * queries and writes against it. Each write runs in its own transaction. Saving with a slot id
 * first moves the card to a free slot among ids 0 to 2 when the requested one is taken.
 */
package com.evvero.shat.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.devspark.appmsg.AppMsg;
import com.evvero.shat.R;
import com.evvero.shat.internal.ShatLib;
import com.evvero.shat.realm.Card;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

/**
 * Specifically initialize realm object
 */
public class RealmActivity extends BaseActivity {

    /**
     * Set only after getInstance returns, so onDestroy skips close if opening failed.
     */
    protected boolean isRealmInitialized = false;
    public Realm realm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RealmConfiguration config =
                new RealmConfiguration.Builder(getApplicationContext())
                        .encryptionKey(new ShatLib().getRealmPass())
                        .build();

        realm = Realm.getInstance(config);
        isRealmInitialized = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isRealmInitialized) {
            realm.close();
        }
    }

    public void saveCard(long id, Card card) {
        // id has to be the primary key, because copyToRealmOrUpdate needs one; a taken slot is
        // swapped for a free one first.
        card.realmSet$id(getAutoSlotID(id));
        saveCard(card);
    }

    public Card getCard(long id) {
        return realm.where(Card.class)
                .equalTo("id", id)
                .findFirst();
    }

    public Card getPersonalCard(long id) {
        // Picks by position within the isOwn results, not by the id field.
        return getPersonalCards().get((int) id);
    }

    public RealmResults<Card> getPersonalCards() {
        return realm.where(Card.class)
                .equalTo("isOwn", true)
                .findAll();
    }

    public RealmResults<Card> getCollectedCards() {
        return realm.where(Card.class)
                .equalTo("isOwn", false)
                .findAll();
    }

    public RealmResults<Card> getAllCards() {
        return realm.where(Card.class)
                .findAll();
    }

    public boolean hasCard(long id) {
        return realm.where(Card.class).equalTo("id", id)
                .findFirst() != null;
    }

    public void saveCard(Card card) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(card);
        realm.commitTransaction();
    }

    public void deleteCard(long id) {
        // A missing id is a silent no-op; the deleted toast shows only when a card was actually
        // removed.
        Card c = realm.where(Card.class).equalTo("id", id).findFirst();
        if (c != null) {
            realm.beginTransaction();
            c.deleteFromRealm();
            realm.commitTransaction();

            AppMsg.cancelAll();
            AppMsg.makeText(this, getString(R.string.card_msg_deleted), new AppMsg.Style(3000, R.color.colorCloud)).show();
        }
    }

    /**
     * Keeps the requested slot if it is free, otherwise returns the lowest free id among 0, 1 and
     * 2. Asking for 1 with 0 free returns 0; if all three are taken, the original id comes back
     * and saveCard overwrites that card.
     */
    public long getAutoSlotID(long card_slot) {
        if (getCard(card_slot) != null) { // Contains same slot id
            for (long i = 0; i < 3; i++) {
                if (getCard(i) == null) {
                    card_slot = i;
                    break;
                }
            }
        }
        return card_slot;
    }
}
