import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GarageTest {
    /**
     * At the garage marker, a locked car can't be chosen, a car for sale is bought only with
     * enough cash, an owned car stays chosen. The garage also opens from the pause menu and the
     * map, and leaving it puts the car at the marker. The next race is driven in the car chosen
     * and saves it.
     */
    @Test
    public void chooseAndBuyACar() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.set("s_TotalCash", 14000);
        Emulator.set("s_maxTotalCash", 32000);
        Emulator.toCareer();
        Emulator.waitFor("s_gameSubState", 1, 20); // the garage's marker, road 19
        assertEquals(5, Emulator.i("s_currentRace"));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 11, 20);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 12, 5);
        // The later asserts on status[1] and status[2] read this same array after each purchase.
        byte[] status = (byte[]) Emulator.get("_carStatus");
        // One digit per car: 2 owned, 1 for sale, 0 locked, as the asserts below bear out.
        assertEquals("2110000000", statuses(status, 0));

        for (int n = 0; n < 3; n++) // car 3, locked
            Emulator.key(Emulator.RIGHT);
        assertEquals(3, Emulator.i("_car_current"));
        Emulator.key(Emulator.FIRE);
        assertEquals(12, Emulator.i("s_gameSubState"));

        Emulator.key(Emulator.LEFT); // car 2, for sale above the cash
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 13, 5);
        assertEquals(15000, Emulator.i("s_buyCost"));
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 12, 5);
        assertEquals(1, status[2]);
        // 14000 is below the 15000 asked, so the confirm buys nothing and the car stays for sale.
        assertEquals(14000, Emulator.i("s_TotalCash"));
        Emulator.key(Emulator.RSK); // leaving on a car not owned keeps the car held on entry
        Emulator.waitFor("s_gameSubState", 11, 5);
        // Car 0 is model 5, the car held when the garage opened.
        assertEquals(5, Emulator.i("s_selectedMenuCar"));

        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 12, 5);
        Emulator.key(Emulator.RIGHT); // car 1, for sale at 12000
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 13, 5);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 12, 5);
        assertEquals(2, status[1]);
        // 14000 - 12000 = 2000 left after buying car 1.
        assertEquals(2000, Emulator.i("s_TotalCash"));
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 11, 5);
        // Car 1 is model 13, now owned, so leaving keeps it chosen.
        assertEquals(13, Emulator.i("s_selectedMenuCar"));

        Emulator.key(Emulator.UP); // 208, leave
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 0, 20);
        assertEquals(13, Emulator.car("mModelType"));
        // The save from byte 14 still shows only car 0 owned; the purchase is written by the next
        // race.
        assertEquals("2000000000", statuses(Emulator.record(), 14));

        Emulator.waitFor("s_gameSubState", 1, 20); // race 3's marker, just after the garage's: no
        assertEquals(3, Emulator.i("s_currentRace"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 0, 5);
        Emulator.key(Emulator.LSK); // the garage from the pause menu
        Emulator.waitState(23, 5);
        Emulator.choose(40);
        Emulator.waitFor("s_gameSubState", 11, 20);
        // Opened from the pause menu on road 20, the garage puts the car back at its marker on
        // road 19 when left.
        assertEquals(20, Emulator.car("mCurrentRoad"));
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 0, 20);
        assertEquals(19, Emulator.car("mCurrentRoad"));
        assertTrue(Emulator.car("mSegment") == 4 || Emulator.car("mSegment") == 5);

        Emulator.waitFor("s_gameSubState", 1, 20); // race 3 again: no
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 0, 5);
        Emulator.key(Emulator.RSK); // the garage from the map
        Emulator.waitFor("s_gameSubState", 9, 5);
        for (int n = 0; n < 6 && Emulator.i("s_currentSelectedRace") != 5; n++)
            Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 11, 20);
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 0, 20);

        Emulator.waitFor("s_gameSubState", 1, 20); // race 3: yes
        Emulator.key(Emulator.DOWN);
        for (int n = 0; n < 60 && Emulator.i("s_gameSubState") != 5; n++)
            Emulator.key(Emulator.FIRE);
        assertEquals(13, Emulator.car("mModelType"));
        byte[] record = Emulator.record();
        assertEquals("2210000000", statuses(record, 14));
        assertEquals(13, record[185]);
        // Bytes 8 and 9 are the low half of the saved cash, big-endian: 2000 is 0x07D0.
        assertEquals(2000, (record[8] & 0xff) << 8 | record[9] & 0xff);
    }


    /** The ten car statuses from this offset, as digits. */
    private static String statuses(byte[] b, int from) {
        StringBuffer s = new StringBuffer();
        // Bytes are appended in decimal, so digits line up with cars only while every status is
        // below 10; from + 10 must not pass b.length.
        for (int i = from; i < from + 10; i++)
            s.append(b[i]);
        return s.toString();
    }
}
