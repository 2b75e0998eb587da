import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class BonusTest {
    /**
     * Issue 8: city 0 race 1 has a nitro bonus on road 6 segment 3 lane 1, on the way from the start.
     * Driving onto it fills the NOS tank once; the bonus is then taken, and a second pass gives nothing.
     */
    @Test
    public void bonusFillsTheNosOnce() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        Emulator.choose(20);
        Emulator.waitState(33, 60);
        Emulator.waitFor("s_singleRaceState", 1, 10);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("s_singleRaceState", 4, 10);
        for (int n = 0; n < 6 && Emulator.i("s_currentSelectedRace") != 1; n++)
            Emulator.key(Emulator.RIGHT);
        assertEquals(0, Emulator.i("s_currentSelectedTrack"));
        Emulator.key(Emulator.FIRE);
        Emulator.waitState(20, 10);
        Emulator.waitFor("s_loadingStep", 51, 60);
        Emulator.key(Emulator.FIRE);
        // The tank is emptied during the count-down, while the cars stand still.
        Emulator.waitFor("s_gameSubState", 5, 30);
        assertEquals(1, Emulator.i("s_currentRace"));
        Object car = Emulator.get("s_playerCar");
        Object[] bonuses = (Object[]) Emulator.get("s_raceBonuses");
        assertEquals(2, bonuses.length);
        assertEquals(5, car(car, "mCurrentRoad"));
        setCar(car, "mNOSCapacity", 0);
        Emulator.waitFor("s_gameSubState", 6, 10);
        passBonus(car);
        assertEquals(1000000, car(car, "mNOSCapacity"));
        assertTrue((Boolean) field(bonuses[0], "mTaken").get(bonuses[0]));
        assertFalse((Boolean) field(bonuses[1], "mTaken").get(bonuses[1]));

        // Back before the bonus with an empty tank, set while the pause menu stops the race.
        Emulator.key(Emulator.LSK);
        Emulator.waitState(23, 5);
        Method reset = car.getClass().getDeclaredMethod("Reset", int.class, int.class, int.class, int.class);
        reset.setAccessible(true);
        reset.invoke(car, -1, 6, 1, 1);
        field(car, "mStopped").setBoolean(car, false);
        setCar(car, "mNOSCapacity", 0);
        Emulator.key(Emulator.RSK);
        Emulator.waitState(22, 5);
        passBonus(car);
        assertTrue(car(car, "mNOSCapacity") < 100000);
    }

    /**
     * Waits while the car drives itself along road 6 to segment 4, just beyond the bonus. (On the
     * way onto road 6 the road can be read before the segment is, so a segment above 4 may be stale.)
     */
    private static void passBonus(Object car) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!(car(car, "mCurrentRoad") == 6 && car(car, "mSegment") == 4)) {
            if (System.currentTimeMillis() > end)
                fail("the car is on road " + car(car, "mCurrentRoad") + " segment " + car(car, "mSegment"));
            Thread.sleep(20);
        }
    }

    private static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static int car(Object car, String name) throws Exception {
        return field(car, name).getInt(car);
    }

    private static void setCar(Object car, String name, int value) throws Exception {
        field(car, name).setInt(car, value);
    }
}
