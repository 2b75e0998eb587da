/*
 * Drives the career garage through the emulator and checks each tuning screen against the game's
 * static arrays, read by reflection. toGarage must run first. The colour, neon, engine and
 * suspension steps then follow in menu order, since each moves RIGHT from the entry the previous
 * step left selected. leaveAndSave ends the run by starting a race, whose loading writes the
 * record that the last asserts read at fixed byte offsets.
 */
import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TuningTest {
    /**
     * Colour cycles the car's palettes and neon sets R, G, B within 128..255, back reverts
     * both; the best cash unlocks engine and suspension kits, a kit bought and fitted changes the
     * car's stats, back restores them. The next save point saves all of it.
     */
    @Test
    public void tuning() throws Exception {
        // Current cash pays for the kits bought below (10000 − 2000 − 400 = 7600 at the end),
        // while the best cash of 20000 decides which kits are offered.
        toGarage(10000, 20000);
        Emulator.key(Emulator.DOWN); // 207, tuning: colour, neon, engine, suspension
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 15, 5);
        Emulator.key(Emulator.FIRE); // colour
        Emulator.waitFor("s_gameSubState", 16, 5);
        // This is the game's own array, held once and read again after each key to see the live
        // selection.
        byte[] palette = (byte[]) Emulator.get("s_lastPlayerPalette");
        Emulator.key(Emulator.RIGHT);
        assertEquals(1, palette[0]);
        assertEquals(1, texturePalette());
        for (int n = 0; n < 4; n++) // four palettes, round to 1
            Emulator.key(Emulator.RIGHT);
        assertEquals(1, palette[0]);
        Emulator.key(Emulator.FIRE); // kept; again, 0, back
        Emulator.waitFor("s_gameSubState", 15, 5);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 16, 5);
        Emulator.key(Emulator.LEFT);
        assertEquals(0, palette[0]);
        // RSK leaves without keeping, so both the palette and the texture's return to the 1 kept
        // before.
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 15, 5);
        assertEquals(1, palette[0]);
        assertEquals(1, texturePalette());

        Emulator.key(Emulator.RIGHT); // neon, R G B from 200 200 255
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 16, 5);
        short[] neon = (short[]) Emulator.get("s_neonColor");
        // R climbs from 200 and must stop at 255; G, after DOWN, falls from 200 and must stop at
        // 128.
        hold(Emulator.RIGHT, neon, 0, 255);
        Emulator.key(Emulator.DOWN);
        hold(Emulator.LEFT, neon, 1, 128);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 15, 5);
        Emulator.key(Emulator.FIRE); // kept; again, G up, back
        Emulator.waitFor("s_gameSubState", 16, 5);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.RIGHT);
        // One press moves G off its bound, so the revert below has a change to undo.
        assertTrue(neon[1] > 128);
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 15, 5);
        assertEquals("255 128 255", neon[0] + " " + neon[1] + " " + neon[2]);

        Emulator.key(Emulator.RIGHT); // engine
        // Row 0 of each table is the car's base and current stats; indexes 0, 1 and 2 are checked
        // below against the kits' percentages.
        int[] init = ((int[][]) Emulator.get("car_garage_init"))[0];
        int[] stats = ((int[][]) Emulator.get("car_garage"))[0];
        byte[] engine = (byte[]) Emulator.get("_tuningKitEngineStatus");
        byte[] suspension = (byte[]) Emulator.get("_tuningKitSuspensionStatus");
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 16, 5);
        // One status digit per engine kit: 1 for kits 0 and 1 and 0 for kit 2 at this best cash.
        assertEquals(2, Emulator.i("s_tuningKitCount"));
        assertEquals("110", digits(engine, 0, 3));

        Emulator.key(Emulator.RIGHT); // engine kit 1, unlocked at 10000
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 13, 5);
        // Sub-state 13 asks to buy at this price; DOWN then FIRE confirms, kit 1's digit goes from
        // 1 to 2 and cash drops 10000 − 2000 = 8000.
        assertEquals(2000, Emulator.i("s_buyCost"));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 16, 5);
        assertEquals("120", digits(engine, 0, 3));
        assertEquals(8000, Emulator.i("s_TotalCash"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 15, 5);
        assertEquals(1, ((byte[]) Emulator.get("_tuningKitEngine"))[0]);
        // Fitted engine kit 1 gives stat 2 110 % and stat 0 98 % of the base, by integer division;
        // a base of 250 gives 275 and 245.
        assertEquals(init[2] * 110 / 100, stats[2]);
        assertEquals(init[0] * 98 / 100, stats[0]);

        Emulator.key(Emulator.FIRE); // the list shows the car without its engine kit
        Emulator.waitFor("s_gameSubState", 16, 5);
        assertEquals(init[2], stats[2]);
        // LEFT moves the preview to kit 0; RSK then discards it and the fitted kit 1 with its 110
        // % is back.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 15, 5);
        assertEquals(1, ((byte[]) Emulator.get("_tuningKitEngine"))[0]);
        assertEquals(init[2] * 110 / 100, stats[2]);

        Emulator.key(Emulator.RIGHT); // suspension kit 0
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 16, 5);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 13, 5);
        // Suspension kit 0 costs 400. Once bought, its digit becomes 2 and it is fitted as kit 0,
        // so stat 1 rises to 105 % while stat 2 keeps the engine's 110 %.
        assertEquals(400, Emulator.i("s_buyCost"));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 16, 5);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 15, 5);
        assertEquals("210", digits(suspension, 0, 3));
        assertEquals(0, ((byte[]) Emulator.get("_tuningKitSuspension"))[0]);
        assertEquals(init[1] * 105 / 100, stats[1]);
        assertEquals(init[2] * 110 / 100, stats[2]);

        // Taken before leaving, so the car built for the next race can be checked against it.
        int speed = stats[2];
        leaveAndSave();
        assertEquals(speed, Emulator.car("mMaxSpeed"));
        byte[] record = Emulator.record();
        // Offsets: 186 palette, 208 to 213 neon R, G, B as shorts, 24 to 26 and 34 to 36 the
        // engine and suspension digits, 44 and 54 the fitted kits, 8 and 9 the cash's low half,
        // 7600.
        assertEquals(1, record[186]);
        assertEquals("255 128 255", word(record, 208) + " " + word(record, 210) + " " + word(record, 212));
        assertEquals("120", digits(record, 24, 3));
        assertEquals("210", digits(record, 34, 3));
        assertEquals(1, record[44]);
        assertEquals(0, record[54]);
        assertEquals(7600, word(record, 8));
    }

    /** Career past the prologue with this cash, free roam to the garage marker, into the garage. */
    private static void toGarage(int cash, int maxCash) throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.set("s_TotalCash", cash);
        Emulator.set("s_maxTotalCash", maxCash);
        Emulator.toCareer();
        // Sub-state 1 is the marker's question; DOWN then FIRE answers yes and the garage opens as
        // sub-state 11.
        Emulator.waitFor("s_gameSubState", 1, 20);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 11, 20);
    }

    /** Leaves the garage; the record is unchanged until the next race loads and saves it. */
    private static void leaveAndSave() throws Exception {
        byte[] saved = Emulator.record();
        // RSK twice: out of the tuning menu to sub-state 11, then out of the garage to free roam,
        // sub-state 0.
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 11, 5);
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 0, 20);
        assertArrayEquals(saved, Emulator.record());
        // The race question that follows is answered yes; reaching sub-state 3 means the race has
        // loaded and the record has been written.
        Emulator.waitFor("s_gameSubState", 1, 20);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 3, 20);
    }

    /** Holds the key until the neon channel reaches its bound, and a little longer: it stays there. */
    private static void hold(int key, short[] neon, int channel, int value) throws Exception {
        // Pressed and released through the MIDlet's display, so the key stays down for the whole
        // wait and the channel keeps stepping.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        // Waits up to 500 × 20 ms = 10 s for the bound. The 300 ms after it show that a held key
        // does not push past 255 or below 128.
        for (int n = 0; n < 500 && neon[channel] != value; n++)
            Thread.sleep(20);
        Thread.sleep(300);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(200);
        assertEquals(value, neon[channel]);
    }

    /**
     * Follows the car's mesh to its texture and returns its palette. Each field must be declared
     * on the object's runtime class, since getDeclaredField does not search superclasses.
     */
    private static int texturePalette() throws Exception {
        Object o = Emulator.get("s_playerCar");
        String[] path = {"mMesh", "mTexture", "mPal"};
        for (int i = 0; i < path.length; i++) {
            Field f = o.getClass().getDeclaredField(path[i]);
            f.setAccessible(true);
            o = f.get(o);
        }
        return ((Number) o).intValue();
    }


    /** A big-endian short of the record, unsigned. */
    private static int word(byte[] b, int i) {
        // Bytes 0x1D and 0xB0 give 7600; masking with 0xff stops bytes above 127 from being
        // sign-extended.
        return (b[i] & 0xff) << 8 | b[i + 1] & 0xff;
    }

    /**
     * Appends each byte in decimal, so 1, 2, 0 gives "120"; the string is unambiguous only while
     * every value is 0 to 9.
     */
    private static String digits(byte[] b, int from, int n) {
        StringBuffer s = new StringBuffer();
        for (int i = from; i < from + n; i++)
            s.append(b[i]);
        return s.toString();
    }
}
