import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The race types, each started from the quick-race map and driven by keys to its end.
 */
public class RaceTypesTest {
    @After
    public void stop() throws Exception {
        // Each race type starts its own emulator, so it is stopped after every test.
        Emulator.stop();
    }

    /**
     * Type 1: each checkpoint gives the race's time back; finishing inside the limit, with a race time not below 0,
     * wins the full reward. No cop drives in a race below track 3.
     */
    @Test
    public void checkpointTimeRace() throws Exception {
        Emulator.quickRace(0, 1);
        boolean cop = false, back = false;
        // Samples every 40 ms for at most 1500 samples, about 60 s; back is set the first time
        // s_raceTime drops between two samples.
        for (long n = 0, last = 0, now; n < 1500 && Emulator.sub() == 6; n++, last = now) {
            cop |= (Boolean) Emulator.of(Emulator.get("s_copCar"), "mEnabled");
            back |= (now = ((Number) Emulator.get("s_raceTime")).longValue()) < last;
            Thread.sleep(40);
        }
        assertEquals(7, Emulator.sub());
        assertFalse(cop);
        assertTrue(back);
        // The next checkpoint equals the count, so every checkpoint was passed.
        assertEquals(Emulator.num("cRoad", "s_raceNrCheckPoints", 1), Emulator.car("mNextCheckPoint"));
        long time = ((Number) Emulator.get("s_raceTime")).longValue();
        // The race's time limit is scaled by 10000 to compare with s_raceTime.
        assertTrue(time >= 0 && time <= Emulator.num("cRoad", "s_raceTime", 1) * 10000);
        assertEquals(Emulator.reward(0, 1), Emulator.i("s_raceRankValue"));
    }

    /** Type 2: the car waits for a gear on '5', each '5' at high revs shifts up, LEFT/RIGHT change lane; a place under 3 wins. */
    @Test
    public void drag() throws Throwable {
        Emulator.quickRace(0, 2);
        Object car = Emulator.get("s_playerCar");
        Thread.sleep(1000);
        // Until '5' the gear is -1 and the car stands still.
        assertEquals(0, Emulator.intOf(car, "mSpeed"));
        assertEquals(-1, gear());
        Emulator.key('5');
        assertEquals(0, gear());
        int lane = Emulator.intOf(car, "mLane");
        Emulator.key(Emulator.LEFT);
        assertEquals(lane + 1, Emulator.intOf(car, "mLane"));
        Method m = car.getClass().getDeclaredMethod("GetRPM");
        m.setAccessible(true);
        // a Method would be compiled into an accessor the MIDlet's class loader cannot link
        MethodHandle rpm = MethodHandles.lookup().unreflect(m);
        for (int n = 0; n < 1500 && Emulator.sub() == 6; n++) {
            // '5' is pressed only at 4700 revs or more, which counts as high revs here.
            if ((int) rpm.invoke(car) >= 4700)
                Emulator.key('5');
            Thread.sleep(20);
        }
        assertEquals(7, Emulator.sub());
        assertTrue(gear() >= 2);
        int place = Emulator.intOf(car, "mPlace");
        assertTrue(place < 3);
        // For example place 1 wins the reward less one step; place 0 the full reward.
        assertEquals(Emulator.reward(0, 2) - place * step(0, 2), Emulator.i("s_raceRankValue"));
    }

    /** Type 3: wrecking opponents scores; the race ends as soon as the points reach the target, before the finish line. */
    @Test
    public void beatThemAll() throws Exception {
        Emulator.quickRace(3, 0);
        int target = Emulator.num("cRoad", "s_racePoints", 0);
        Emulator.ram(-1, 60);
        assertEquals(7, Emulator.sub());
        assertEquals(target, Emulator.i("s_beatThemAllPoints"));
        // Lap 0 shows the points ended the race before the first finish line.
        assertEquals(0, Emulator.car("mLap"));
        assertEquals(Emulator.reward(3, 0), Emulator.i("s_raceRankValue"));
    }

    /**
     * Type 4 (as type 0, whose wins QuickRaceTest and ResultsTest drive): the race ends at the finish line of its
     * last lap; a place under 3 wins reward - place * step; at most 2 tourists; on track 4 a cop drives in it.
     */
    @Test
    public void evasion() throws Exception {
        Emulator.quickRace(4, 0);
        int tourists = 0;
        boolean cop = false;
        Object[] cars = (Object[]) Emulator.get("s_touristCar");
        for (int n = 0; n < 1500 && Emulator.sub() == 6; n++) {
            int on = 0;
            for (int t = 0; t < cars.length; t++)
                on += (Boolean) Emulator.of(cars[t], "mEnabled") ? 1 : 0;
            tourists = Math.max(tourists, on);
            cop |= (Boolean) Emulator.of(Emulator.get("s_copCar"), "mEnabled");
            // UP is held 100 ms on every 25th sample, about once a second.
            if (n % 25 == 0)
                Emulator.hold(Emulator.UP, 100);
            Thread.sleep(40);
        }
        assertEquals(7, Emulator.sub());
        assertEquals(Emulator.num("cRoad", "s_raceNrOfLaps", 0), Emulator.car("mLap"));
        assertTrue(tourists <= 2);
        assertTrue(cop);
        int place = Emulator.car("mPlace");
        assertTrue(place < 3);
        assertEquals(Emulator.reward(4, 0) - place * step(4, 0), Emulator.i("s_raceRankValue"));
    }

    private static int step(int city, int race) throws Exception {
        return ((short[][]) Emulator.get("s_infoRaceRewardStep"))[city][race];
    }

    private static int gear() throws Exception {
        return ((Number) Emulator.get("cCar", "s_currentMaxGear")).intValue();
    }
}
