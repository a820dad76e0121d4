/*
 * Checks the pure rules behind profiles under Robolectric. These are name validation, the coin
 * subtraction in Coiner, typed storage and counters in Cogwheel, building the user's Character
 * from stored values, and level-ups in Expert. Every test reads and writes through
 * AppHost.preferences, so stored values made by one instance are seen by another. The level tests
 * set rooma and lishi by hand before each call and then read both back.
 */
package com.evvero.shat;

import com.evvero.shat.model.Character;
import com.evvero.shat.preference.Cogwheel;
import com.evvero.shat.preference.handlers.CharacterHandler;
import com.evvero.shat.utils.Coiner;
import com.evvero.shat.utils.Expert;
import com.evvero.shat.utils.MessageValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    // A name has 1 to 15 ASCII letters or digits
    @Test
    public void nameChecks() {
        assertTrue(MessageValidator.isNameValid("Bob7"));
        // Exactly 15 letters is accepted, and 16 is rejected, both here and by isNameLong.
        assertTrue(MessageValidator.isNameValid("abcdefghijklmno"));
        assertFalse(MessageValidator.isNameValid(null));
        assertFalse(MessageValidator.isNameValid(""));
        assertFalse(MessageValidator.isNameValid("abcdefghijklmnop"));
        assertFalse(MessageValidator.isNameValid("Bob!"));
        assertTrue(MessageValidator.isNameNull(null));
        assertTrue(MessageValidator.isNameEmpty(""));
        assertFalse(MessageValidator.isNameLong("abcdefghijklmno"));
        assertTrue(MessageValidator.isNameLong("abcdefghijklmnop"));
        assertTrue(MessageValidator.isNameNotAlphanum("a b"));
        assertFalse(MessageValidator.isNameNotAlphanum("aZ09"));
    }

    // A payment leaves the rest, an equal balance is enough, and a balance never goes below 0
    @Test
    public void coiner() {
        assertEquals(80L, Coiner.remainCoin(180, 100));
        assertEquals(0L, Coiner.remainCoin(100, 100));
        // The balance comes first and the price second. 180 minus 100 leaves 80, and 50 minus 100
        // stops at 0 instead of going negative.
        assertEquals(0L, Coiner.remainCoin(50, 100));
    }

    // Each type reads back as saved, also through another instance; missing keys give the default; increments add
    @Test
    public void cogwheelTypes() {
        Cogwheel cog = AppHost.preferences();
        cog.save("okan", 130L);
        cog.save("rooma", 4);
        cog.save("namae", "Ann");
        cog.save("enoa", false);
        cog.save("f", 0.5f);
        // A second save to the same key replaces the value, so "Bob" is read back.
        cog.save("namae", "Bob");
        Cogwheel other = AppHost.preferences();
        assertEquals(130L, (long) other.get("okan", 0L));
        assertEquals(4, (int) other.get("rooma", 0));
        assertEquals("Bob", other.get("namae", ""));
        // An Object-typed default returns the value as saved, here a Boolean, Float or Long, with
        // no cast.
        assertEquals(false, other.get("enoa", (Object) true));
        assertEquals(0.5f, other.get("f", (Object) 0f));
        assertEquals(130L, other.get("okan", (Object) 0L));
        // "sent" was never saved, so the default 7 comes back.
        assertEquals(7, (int) other.get("sent", 7));
        assertEquals(50L, (long) other.getLong("missing", 50L));
        // The one-argument get returns false for a key that was never saved.
        assertFalse(other.get("missing"));

        // Increments start from 0 on a missing key, so sent becomes 1 + 2 = 3. okan becomes 130 +
        // 100 - 15 = 215.
        cog.increment("sent", 1);
        cog.increment("sent", 2);
        cog.increment("okan", 100L);
        cog.decrement("okan", 15L);
        assertEquals(3, (int) other.get("sent", 0));
        assertEquals(215L, (long) other.get("okan", 0L));
        try {
            // A value of an unsupported type throws a RuntimeException and leaves the earlier
            // "Bob" in place.
            cog.save("namae", new Object());
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Bob", other.get("namae", ""));
        }
    }

    // The user's character is read from the saved profile; nothing saved gives "" and zeros; no preferences, null
    @Test
    public void characterHandler() {
        assertNull(CharacterHandler.getUserCharacter(null));
        Cogwheel cog = AppHost.preferences();
        Character empty = CharacterHandler.getUserCharacter(cog);
        // With nothing saved, the character has an empty name and every number zero.
        assertTrue(empty.isSameCharacter(new Character("", 0, 0, 0, 0, 0, 0)));
        AppHost.saveProfile("Ann", 33, 50);
        cog.save("namaeff", 1);
        cog.save("avdiff", 2);
        cog.save("namaego", 3);
        cog.save("gaurda", 4);
        cog.save("rooma", 12);
        // After the name and the avatar 33 from saveProfile, the fields are read from namaeff,
        // avdiff, namaego, gaurda and rooma, in that order. rooma 12 replaces the value
        // saveProfile stored.
        assertTrue(CharacterHandler.getUserCharacter(cog).isSameCharacter(new Character("Ann", 33, 1, 2, 3, 4, 12)));
    }

    // Ceilings per level band; XP under the ceiling is kept; reaching one levels up with the surplus carried, several at once; none from 1000
    @Test
    public void expertLevels() {
        // Each pair is an input and its ceiling. Below 100 the ceiling is 100, from 100 it is 500,
        // from 300 it is 1000, from 500 it is 5000, and from 700 it is 10000.
        long[][] ceilings = {{1, 100}, {99, 100}, {100, 500}, {299, 500}, {300, 1000}, {499, 1000}, {500, 5000},
                {699, 5000}, {700, 10000}, {5000, 10000}};
        for (long[] ceiling : ceilings) {
            assertEquals(ceiling[1], Expert.getMaxCeiling(ceiling[0]));
        }
        Cogwheel cog = AppHost.preferences();
        cog.save("rooma", 1);
        cog.save("lishi", 99L);
        // 99 + 1 reaches the level-1 ceiling of 100, so rooma becomes 2 and lishi starts again at
        // 0.
        Expert.singleIncrement(cog);
        assertEquals(2, (int) cog.get("rooma", 0));
        assertEquals(0L, (long) cog.get("lishi", -1L));
        Expert.increment(cog, 40);
        assertEquals(2, (int) cog.get("rooma", 0));
        assertEquals(40L, (long) cog.get("lishi", -1L));

        cog.save("lishi", 90L);
        // 90 + 620 = 710 at ceilings of 100 gives seven level-ups, from 2 to 9, with 10 left over.
        Expert.increment(cog, 620);
        assertEquals(9, (int) cog.get("rooma", 0));
        assertEquals(10L, (long) cog.get("lishi", -1L));

        cog.save("rooma", 99);
        cog.save("lishi", 0L);
        // 150 at level 99 passes the ceiling of 100 and leaves 50. At level 100 the ceiling is
        // 500, so the level stays 100 and the fraction is 50 / 500 = 0.1.
        Expert.increment(cog, 150);
        assertEquals(100, (int) cog.get("rooma", 0));
        assertEquals(0.1f, Expert.getExpFractionated(cog), 0.0001f);

        cog.save("rooma", 1000);
        // At level 1000, lishi keeps the 50 from the step before, so the 20000 is not added at
        // all.
        Expert.increment(cog, 20000);
        assertEquals(1000, (int) cog.get("rooma", 0));
        assertEquals(50L, (long) cog.get("lishi", -1L));
    }
}
