/*
 * Walks the pause menu first from free roam, then from a race. The help, map and garage screens
 * are each left with RSK, returning to the pause menu or the drive. Restart, abandon, quit and
 * exit each pass through a confirm in state 11, answered with option 1. Quitting writes the cash
 * to the record, and exiting ends the MIDlet at state -1. Every step relies on the state the
 * previous one left, so the order can't change.
 */
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PauseMenuTest {
    /**
     * LSK pauses free roam; resume, help, map and garage come back to the drive. In a race,
     * restart puts the car back at the start and abandon returns to free roam. Quit to main menu
     * saves; exit game ends the MIDlet.
     */
    @Test
    public void pauseMenu() throws Exception {
        toFreeRoam();
        pause();
        assertArrayEquals(new int[] {256, 267, 40, 22, 26, 260, 261}, (int[]) Emulator.get("menuOptions"));
        Emulator.key(Emulator.RSK);
        Emulator.waitState(22, 5);
        pause();
        Emulator.choose(256);
        Emulator.waitState(22, 5);
        assertEquals(0, Emulator.i("s_gameSubState"));

        pause();
        Emulator.choose(26);
        Emulator.waitState(9, 5);
        Emulator.key(Emulator.RSK);
        Emulator.waitState(23, 5);
        // Back from help leaves the highlight on the help entry, 26.
        assertEquals(26, ((int[]) Emulator.get("menuOptions"))[Emulator.i("s_menuPos")]);
        Emulator.choose(267);
        Emulator.waitFor("s_gameSubState", 9, 5);
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 0, 5);

        pause();
        Emulator.choose(40);
        Emulator.waitFor("s_gameSubState", 11, 20);
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 0, 20);

        // race 1, picked on the map, starts on road 5 segment 2
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 9, 5);
        // FIRE on the map takes the race highlighted first, race 1.
        Emulator.key(Emulator.FIRE);
        Emulator.toCountDown();
        Emulator.waitFor("s_gameSubState", 6, 20);
        // Waits up to 250 times 20 ms for the car to reach segment 4, so the restart's return to
        // segment 2 is a visible change.
        for (int i = 0; i < 250 && Emulator.car("mSegment") < 4; i++)
            Thread.sleep(20);
        assertTrue(Emulator.car("mSegment") >= 4);
        pause();
        // In a race, 40 is gone from the list and 259 and 258 follow 256, making eight entries.
        assertArrayEquals(new int[] {256, 259, 258, 267, 22, 26, 260, 261}, (int[]) Emulator.get("menuOptions"));
        Emulator.choose(259);
        Emulator.waitState(11, 5);
        // Option 1 accepts the confirm; abandon, quit and exit answer it the same way.
        Emulator.choose(1);
        Emulator.toCountDown();
        assertEquals(1, Emulator.i("s_currentRace"));
        assertEquals(5, Emulator.car("mCurrentRoad"));
        assertEquals(2, Emulator.car("mSegment"));
        pause();
        Emulator.choose(258);
        Emulator.waitState(11, 5);
        Emulator.choose(1);
        Emulator.waitFor("s_gameSubState", 0, 20);
        // A current race of -1 means the car is back in free roam.
        assertEquals(-1, Emulator.i("s_currentRace"));

        pause();
        // The cash is set just before quitting, so the saved value can be checked.
        Emulator.set("s_TotalCash", 4321);
        Emulator.choose(260);
        Emulator.waitState(11, 5);
        Emulator.choose(1);
        Emulator.waitState(7, 60);
        // Bytes 6 to 9 of the record hold the cash as a big-endian int, which readInt reads back
        // as 4321.
        assertEquals(4321, new DataInputStream(new ByteArrayInputStream(Emulator.record(), 6, 4)).readInt());

        // Career is started again from the main menu to reach free roam before trying exit.
        Emulator.choose(21);
        Emulator.waitState(20, 10);
        Emulator.waitFor("s_loadingStep", 51, 60);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_gameSubState", 0, 10);
        pause();
        Emulator.choose(261);
        Emulator.waitState(11, 5);
        Emulator.choose(1);
        Emulator.waitState(-1, 10);
    }

    /**
     * Waiting for state 23 keeps the next choose or key from reaching the drive.
     */
    private static void pause() throws Exception {
        Emulator.key(Emulator.LSK);
        Emulator.waitState(23, 5);
    }

    /** Career with the opening already played (CareerTest plays it): free roam in city 0. */
    private static void toFreeRoam() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.toCareer();
        Emulator.waitFor("s_gameSubState", 0, 10);
    }
}
