import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the GloftNSR3 MIDlet in MicroEmulator's headless host at 240x320 and plays it through
 * the host's key events. The game's classes are loaded by MicroEmulator's MIDlet class loader, so
 * their static state is read by reflection. Record stores are files under a fresh home folder.
 */
class Emulator {
    /**
     * Raw key codes passed to the host's keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    /**
     * The MIDlet's class loader. Every reflective lookup goes through it, because the game's
     * classes are not visible to the test's own loader.
     */
    static ClassLoader loader;

    static {
        try {
            // Only the temp file's unique name is kept. Deleting it leaves a path with nothing
            // there, so each JVM run starts without record stores.
            File home = File.createTempFile("home", "");
            home.delete();
            // Set before any call into Config, so MicroEmulator's files go under this folder.
            System.setProperty("user.home", home.getPath());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the MIDlet with no record stores. */
    static void start() throws Exception {
        // Each suite folder under the config path holds the record store files. Deleting them
        // gives a first start.
        File[] suites = Config.getConfigPath().listFiles();
        for (int i = 0; suites != null && i < suites.length; i++) {
            File[] stores = suites[i].listFiles();
            for (int j = 0; stores != null && j < stores.length; j++)
                stores[j].delete();
        }
        restart();
    }

    /** Starts the MIDlet again, keeping the record stores. */
    static void restart() throws Exception {
        final Object old = MIDletBridge.getCurrentMIDlet();
        // Headless.main runs on its own thread so that this one can poll for the new MIDlet.
        new Thread() {
            public void run() {
                Headless.main(new String[] {"--quiet", "--rms", "file", "--propertiesjad", "GloftNSR3.jad",
                        "--resizableDevice", "240", "320", "GloftNSR3"});
            }
        }.start();
        for (int i = 0; i < 200; i++) {
            Object m = MIDletBridge.getCurrentMIDlet();
            // Must be a different instance from the previous one, so a stopped instance still
            // current is not taken for the new one.
            if (m != null && m != old && m.getClass().getName().equals("GloftNSR3")) {
                loader = m.getClass().getClassLoader();
                // Also waits for the game's instance, so later reads do not find the game
                // uninitialized.
                if (get("GloftNSR3", "s_cGameInstance") != null) return;
            }
            Thread.sleep(50);
        }
        // Gives up after 200 polls of 50 ms, about 10 s.
        fail("the MIDlet did not start");
    }

    /** Ends the game's loop, as the game does on exit, and waits for the MIDlet to be destroyed. */
    static void stop() throws Exception {
        // There is nothing to stop before any start or after the game has already exited.
        if (loader == null || get("GloftNSR3", "s_midletInstance") == null)
            return;
        set("s_gameState", -1);
        // Waits up to 5 s for the current MIDlet to change, then 500 ms more for the destroy to
        // finish.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GloftNSR3"); i++)
            Thread.sleep(50);
        Thread.sleep(500);
    }

    /** The text of a string id in the language pack loaded. */
    static String text(int id) throws Exception {
        return (String) loader.loadClass("cGame").getMethod("getString", int.class).invoke(null, id);
    }

    static Field field(String cls, String name) throws Exception {
        // getDeclaredField finds private fields of this class, but not inherited ones.
        Field f = loader.loadClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    static Object get(String name) throws Exception {
        return get("cGame", name);
    }

    static int i(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    /**
     * Field.set unwraps the value and allows only widening conversions, so a byte field needs a
     * Byte, as toQuickRaceCountDown passes.
     */
    static void set(String name, Object value) throws Exception {
        field("cGame", name).set(null, value);
    }

    static int state() throws Exception {
        return i("s_gameState");
    }

    /** Waits until the game reaches the state, failing after the time given. */
    static void waitState(int state, int seconds) throws Exception {
        waitFor("s_gameState", state, seconds);
        Thread.sleep(100);
    }

    static void waitFor(String name, int value, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (i(name) != value) {
            if (System.currentTimeMillis() > end)
                fail(name + " is " + get(name) + ", not " + value + (((Boolean) get("isPaused")) ? " (paused)" : ""));
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key, holding it long enough for the game to see it. */
    static void key(int code) throws Exception {
        // Waits out _keysDisabled so the press is not sent while the game ignores keys.
        while (i("_keysDisabled") > 0)
            Thread.sleep(20);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        // Waiting between press and release lets at least one update see the key down.
        updates();
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        updates();
    }

    /** Waits 200 ms and at least two game updates (on a loaded machine updates come late). */
    static void updates() throws Exception {
        long start = System.currentTimeMillis();
        long last = ((Number) get("s_frameCounter")).longValue();
        // Ends after two counter changes and 200 ms, or after 5 s even without updates. Several
        // frames between two polls count as one change.
        for (int seen = 0; (seen < 2 || System.currentTimeMillis() < start + 200)
                && System.currentTimeMillis() < start + 5000; Thread.sleep(5)) {
            long now = ((Number) get("s_frameCounter")).longValue();
            if (now != last)
                seen++;
            last = now;
        }
    }

    /** Moves the highlight of the current menu down to the item with this string id and selects it. */
    static void choose(int item) throws Exception {
        int[] list = (int[]) get("menuOptions");
        // At most one press per menu item. s_menuPos indexes menuOptions.
        for (int n = 0; n < list.length && list[i("s_menuPos")] != item; n++)
            key(DOWN);
        if (list[i("s_menuPos")] != item)
            fail("item " + item + " is not in the menu");
        key(FIRE);
    }

    /** From a first start to the main menu: language, sound question, press any key. */
    static void toMainMenu(int language, boolean sound) throws Exception {
        waitState(4, 60);
        // a press the game does not see (rarely, among its first key events) is pressed again
        for (int n = 0; n < 8 && i("s_menuPos") != language; n++)
            key(DOWN);
        key(FIRE);
        // Up to three retries, 5 s apart, while the language screen (state 4) stays up.
        for (int n = 0; n < 3 && state() == 4; n++) {
            Thread.sleep(5000);
            if (state() == 4)
                key(FIRE);
        }
        // State 5 is the sound question. DOWN is pressed only when sound is wanted.
        waitState(5, 60);
        if (sound)
            key(DOWN);
        key(FIRE);
        waitState(6, 60);
        key(FIRE);
        waitState(7, 10);
    }

    /** An int field of the player's car. */
    static int car(String name) throws Exception {
        return intOf(get("s_playerCar"), name);
    }

    /** From the main menu, a career past its opening (CareerTest plays it): loading, then city 0's level. */
    static void toCareer() throws Exception {
        set("s_beginGameStep", 4);
        choose(21);
        waitState(20, 10);
        waitFor("s_loadingStep", 51, 60);
        key(FIRE);
        waitState(22, 20);
    }

    /** From the main menu, free roam in the city, the garage question met at the start answered no. */
    static void toFreeRoam(int city) throws Exception {
        if (city > 0) {
            set("s_cityIsMineLastCity", city);
            ((boolean[]) get("s_levelStartCutscenePlayed"))[city] = true;
        }
        toCareer();
        // Substate 1 is the garage question met at the start.
        waitFor("s_gameSubState", 1, 30);
        answerNo();
        waitFor("s_gameSubState", 0, 10);
        assertEquals(city, i("s_currentTrack"));
    }

    /**
     * After a travel is picked: the city loads and plays its first-visit cut-scene, LSK skips it, and
     * the level loads again up to its start.
     */
    static void travelWithCutScene(int city) throws Exception {
        waitState(20, 10);
        assertEquals(city, i("s_currentTrack"));
        waitFor("s_loadingStep", 51, 60);
        key(FIRE);
        waitFor("s_gameSubState", 20, 10);
        assertEquals(city, i("s_cutscene_id"));
        key(LSK);
        // Skipping the cut-scene reloads the level, so loading runs to step 51 again.
        waitFor("s_loadingStep", 51, 30);
        assertTrue(((boolean[]) get("s_levelStartCutscenePlayed"))[city]);
        key(FIRE);
    }

    /** From a first start: quick race, first car, the map's city and race by keys, loading, countdown, until racing. */
    static void quickRace(int city, int race) throws Exception {
        toQuickRaceCountDown(city, race);
        waitFor("s_gameSubState", 6, 30);
    }

    /** From a first start: quick race, first car, the map's city and race by keys, loading, up to the countdown. */
    static void toQuickRaceCountDown(int city, int race) throws Exception {
        start();
        toMainMenu(0, false);
        choose(20);
        waitState(33, 60);
        waitFor("s_singleRaceState", 1, 10);
        key(FIRE);
        waitFor("s_singleRaceState", 4, 10);
        // the cities and the challenge a career would have opened
        set("s_lastUnlockedTrack", (byte) 4);
        // -2 marks a locked race. -1 opens it on the quick race map.
        if (times()[city][race] == -2)
            times()[city][race] = -1;
        // At most five UP presses, one per city 0 to 4.
        for (int n = 0; n < 5 && i("s_currentSelectedTrack") != city; n++)
            key(UP);
        for (int n = 0; n < 6 && i("s_currentSelectedRace") != race; n++)
            key(RIGHT);
        assertEquals(race, i("s_currentSelectedRace"));
        key(FIRE);
        waitState(20, 10);
        waitFor("s_loadingStep", 51, 60);
        key(FIRE);
        waitFor("s_gameSubState", 5, 30);
        assertEquals(city, i("s_currentTrack"));
        assertEquals(race, i("s_currentRace"));
    }

    /**
     * Drives at the opponent (the nearest one standing when index is -1) until the race ends: into its lane, nitro
     * when it is ahead, brakes when it is behind. An opponent the player has hit is worn out at once: one ram stands
     * for the several the game needs to wreck it. Returns the most a standing opponent's body was turned off the way
     * it moves.
     */
    static int ram(int index, int seconds) throws Exception {
        Object car = get("s_playerCar");
        int turned = 0;
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (sub() == 6 && System.currentTimeMillis() < end) {
            Object target = null;
            for (int e = 0; e < i("s_numberOfEnemies"); e++) {
                Object o = enemy(e);
                if ((Boolean) of(o, "mCrashed"))
                    continue;
                // Adding 6144 keeps the left side of % non-negative for differences above -6144.
                // The yaw difference is folded into -2048..2047; for example, 100 and 4000 give
                // 196.
                turned = Math.max(turned, Math.abs((intOf(o, "mCarYaw") - intOf(o, "mSpeedYaw") + 6144) % 4096 - 2048));
                // Only a car this player hit that still has life points is worn out.
                if (of(o, "mKillerCar") == car && intOf(o, "mLifePoints") > 0)
                    set(o, "mLifePoints", 0);
                // With index -1 the nearest car by track segment is chosen, otherwise only that
                // index. Wrecked cars are skipped above, so the target may stay null.
                if (index < 0 ? target == null || Math.abs(intOf(o, "mTotalSegment") - intOf(car, "mTotalSegment"))
                        < Math.abs(intOf(target, "mTotalSegment") - intOf(car, "mTotalSegment")) : e == index)
                    target = o;
            }
            if (target != null) {
                int lane = intOf(car, "mLane"), to = intOf(target, "mLane");
                int ahead = intOf(target, "mTotalSegment") - intOf(car, "mTotalSegment");
                // Within one segment either way, only the lane is matched.
                if (ahead > 1)
                    hold(UP, 60);
                else if (ahead < -1)
                    hold(DOWN, 150);
                if (lane != to)
                    hold(lane > to ? LEFT : RIGHT, 120);
            }
            Thread.sleep(40);
        }
        return turned;
    }

    /** Answers the question over the 3D view with its first option. */
    static void answerNo() throws Exception {
        if (i("s_askQuestionSelection") != 0)
            key(DOWN);
        key(FIRE);
    }

    /** Holds a key down for the time given, as a player steering or braking does. */
    static void hold(int code, int ms) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    static int sub() throws Exception {
        return i("s_gameSubState");
    }

    static short[][] times() throws Exception {
        return (short[][]) get("s_missionsTime");
    }

    static int reward(int city, int race) throws Exception {
        return ((short[][]) get("s_infoRaceReward"))[city][race];
    }

    static Object enemy(int e) throws Exception {
        return Array.get(get("s_enemyCar"), e);
    }

    /** An element of a static array of the class. */
    static int num(String cls, String name, int index) throws Exception {
        return ((Number) Array.get(get(cls, name), index)).intValue();
    }

    /** A field of an object of the game. */
    static Object of(Object o, String name) throws Exception {
        // Looks on the runtime class only, so a field declared in a superclass is not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int intOf(Object o, String name) throws Exception {
        return ((Number) of(o, name)).intValue();
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Turns the race's intro and story pages with FIRE up to its count-down. */
    static void toCountDown() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Substates 3 and 4 are the intro and story pages. The 30 s bound ends a stuck loop, and
        // the check below then fails with the state.
        while (i("s_gameSubState") != 5 && System.currentTimeMillis() < end) {
            int sub = i("s_gameSubState");
            if (sub == 3 || sub == 4)
                key(FIRE);
            Thread.sleep(100);
        }
        waitFor("s_gameSubState", 5, 1);
    }

    /** The bytes of the game's save record. */
    static byte[] record() throws Exception {
        // With false, a missing store throws rather than being created. Record id 1 is the save.
        RecordStore rs = RecordStore.openRecordStore("NSR3D", false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }
}
