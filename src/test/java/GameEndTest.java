/*
 * Drives the emulated game into city 0's one open challenge and wins it, with the challenges of
 * cities 1 to 4 marked won in the times table beforehand. It then checks that the game is flagged
 * finished and that byte 197 of the saved record is 1. Finally it steps through every ending page
 * until the game returns to state 7.
 */
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The game's end. */
public class GameEndTest {
    /**
     * JUnit runs this after each test, pass or fail, so the next test's start never meets a
     * running game.
     */
    @After
    public void stop() throws Exception {
        Emulator.stop();
    }

    /** Winning the last challenge not yet won plays the ending pages, returns to the main menu and saves the game as finished. */
    @Test
    public void lastChallengeEndsTheGame() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        short[][] times = Emulator.times();
        // the challenges of cities 1-4 won, city 0's opened
        for (int c = 1; c < 5; c++)
            times[c][4] = 60;
        times[0][4] = -1;
        Emulator.toFreeRoam(0);
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 9, 5);
        // Presses RIGHT at most six times, stopping as soon as race 4 is highlighted; the cap ends
        // the loop if it never is.
        for (int n = 0; n < 6 && Emulator.i("s_currentSelectedRace") != 4; n++)
            Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.toCountDown();
        Emulator.waitFor("s_gameSubState", 7, 60);
        while (Emulator.i("s_stateTime") <= 2000)
            Thread.sleep(20);
        // Presses FIRE at most 20 times, stopping as soon as the state leaves 22.
        for (int n = 0; n < 20 && Emulator.state() == 22; n++)
            Emulator.key(Emulator.FIRE);
        assertTrue((Boolean) Emulator.get("s_gameFinished"));
        Emulator.waitState(35, 30);
        assertEquals(1, Emulator.record()[197]);
        int pages = Emulator.i("END_GAME_STEPS"), seen = 0;
        // Each pass keeps the highest page reached, plus one. Page 1 is given 100 ms instead of
        // FIRE, and the other pages are pressed on; with END_GAME_STEPS of 3, seen reaches 3 only
        // if s_endGame_Step reaches 2.
        for (int n = 0; n < 60 && Emulator.state() == 35; n++) {
            seen = Math.max(seen, Emulator.i("s_endGame_Step") + 1);
            if (Emulator.i("s_endGame_Step") != 1)
                Emulator.key(Emulator.FIRE);
            else
                Thread.sleep(100);
        }
        assertEquals(pages, seen);
        Emulator.waitState(7, 60);
    }
}
