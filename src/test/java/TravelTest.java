import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Travel between cities from the end of an out-of-town road and from the map. */
public class TravelTest {
    @After
    public void stop() throws Exception {
        Emulator.stop();
    }

    /** Out-of-town road to an unlocked city: the question; no turns back, yes travels and the first visit plays the city's cut-scene; the map travels back, without one. */
    @Test
    public void roadEndQuestionAndMap() throws Throwable {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        // city 1 opened, as four races of city 0 do
        ((boolean[]) Emulator.get("s_citiesUnlocked"))[1] = true;
        // The last unlocked track is set along with the unlocked flag above.
        Emulator.set("s_lastUnlockedTrack", (byte) 1);
        Emulator.toFreeRoam(0);
        toCity1Road();
        Emulator.answerNo();
        Emulator.waitFor("s_gameSubState", 0, 5);
        // After no, the car has up to 100 × 50 ms to leave road 10 and turn back into town.
        for (int n = 0; n < 100 && road() == 10; n++)
            Thread.sleep(50);
        assertTrue(road() != 10);
        assertEquals(0, Emulator.i("s_currentTrack"));

        toCity1Road();
        // DOWN then FIRE answers yes.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.travelWithCutScene(1);
        arrive();

        // a race picked on another city's map: travel there, no cut-scene this time, and that race loads
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 9, 5);
        // DOWN on city 1's map selects city 0.
        Emulator.key(Emulator.DOWN);
        assertEquals(0, Emulator.i("s_currentSelectedTrack"));
        int race = Emulator.i("s_currentSelectedRace");
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(20, 10);
        Emulator.waitFor("s_loadingStep", 51, 60);
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(22, 30);
        // A question may meet the race's start in substate 1. It is declined until substate 2 or
        // beyond, within 100 × 100 ms.
        for (int n = 0; n < 100 && Emulator.sub() < 2; n++) {
            if (Emulator.sub() == 1)
                Emulator.answerNo();
            Thread.sleep(100);
        }
        assertTrue(Emulator.sub() >= 2 && Emulator.sub() <= 5);
        assertEquals(0, Emulator.i("s_currentTrack"));
        assertEquals(race, Emulator.i("s_currentRace"));
    }

    /** The same road to a locked city stays blocked: no question, the car stays in town, and the map offers no other city. */
    @Test
    public void roadToLockedCityStaysBlocked() throws Throwable {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.toFreeRoam(0);
        place(6, 4);
        Emulator.hold(Emulator.RIGHT, 3000);
        // For 60 × 50 ms the car never reaches road 10 and no question of type 2 (the travel
        // question) is asked.
        for (int n = 0; n < 60; n++) {
            assertTrue(road() != 10);
            if (Emulator.sub() == 1)
                assertFalse(Emulator.i("s_askQuestionType") == 2);
            Thread.sleep(50);
        }
        Emulator.key(Emulator.RSK);
        Emulator.waitFor("s_gameSubState", 9, 5);
        // With no other city unlocked, UP leaves city 0 selected.
        Emulator.key(Emulator.UP);
        assertEquals(0, Emulator.i("s_currentSelectedTrack"));
    }

    /** Places the car on ring road 6 before intersection 7 and steers right onto out-of-town road 10 (to city 1) until its question. */
    private static void toCity1Road() throws Throwable {
        place(6, 4);
        Emulator.hold(Emulator.RIGHT, 3000);
        Emulator.waitFor("s_gameSubState", 1, 10);
        assertEquals(2, Emulator.i("s_askQuestionType"));
        assertEquals(10, road());
    }

    /** Skips driving there: from the pause menu, the car is put on the road's segment, then drives on. */
    private static void place(int road, int segment) throws Throwable {
        Emulator.key(Emulator.LSK);
        Emulator.waitState(23, 5);
        Object car = Emulator.get("s_playerCar");
        // Reset is not public, so it is made accessible first.
        Method m = car.getClass().getDeclaredMethod("Reset", int.class, int.class, int.class, int.class);
        m.setAccessible(true);
        // A method handle rethrows Reset's own exception rather than an InvocationTargetException,
        // hence the Throwable clauses.
        MethodHandles.lookup().unreflect(m).invoke(car, -1, road, segment, 4);
        // RSK leaves pause (state 23) back to free roam (state 22).
        Emulator.key(Emulator.RSK);
        Emulator.waitState(22, 5);
        Emulator.key(Emulator.FIRE);
    }

    /** Free roam in the new city: the question met at the start answered no. */
    private static void arrive() throws Exception {
        Emulator.waitState(22, 30);
        Emulator.waitFor("s_gameSubState", 1, 10);
        Emulator.answerNo();
        Emulator.waitFor("s_gameSubState", 0, 5);
    }

    private static int road() throws Exception {
        return Emulator.car("mCurrentRoad");
    }
}
