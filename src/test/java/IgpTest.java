/*
 * Checks the "more games" screen run by the IGP class. The main menu first shows it as new, and a
 * visit sets IGP's visited flag and creates the igp16 record store. Its pages turn with LEFT and
 * RIGHT, and UP and DOWN move through a page's list. Selecting a page ends the MIDlet with a
 * platform request. The helpers read IGP's static fields and call its static methods through the
 * emulator's class loader, list the device's record stores, and listen to the emulator's messages
 * to catch the request.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class IgpTest {
    /** "More games" is new until visited; its pages load, turn and scroll; back returns; select ends with the page's link. */
    @Test
    public void moreGames() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(0, false);
        assertEquals(23, ((int[]) Emulator.get("menuOptions"))[2]);
        assertTrue((Boolean) Emulator.get("b_isIGPNew"));
        assertFalse(visited("wasVisited"));
        // Checked before the first visit, so the later assert shows that the visit created the
        // store.
        assertFalse(store("igp16"));

        Emulator.choose(23);
        Emulator.waitState(29, 5);
        loaded();
        assertTrue(visited("wasVisited"));
        assertEquals(0, igp("CurrentPageID"));
        Emulator.key(Emulator.RIGHT);
        // RIGHT from page 0 lands on page 4, so page ids aren't consecutive.
        assertEquals(4, igp("CurrentPageID"));
        assertEquals(2, igp("LIST_visibleItemCount"));
        Emulator.key(Emulator.DOWN);
        assertEquals(1, igp("s_ItemListIndex"));
        Emulator.key(Emulator.UP);
        assertEquals(0, igp("s_ItemListIndex"));
        Emulator.key(Emulator.RIGHT);
        assertEquals(5, igp("CurrentPageID"));
        Emulator.key(Emulator.LEFT);
        assertEquals(4, igp("CurrentPageID"));
        Emulator.key(Emulator.RSK);
        Emulator.waitState(7, 5);
        // Back leaves the highlight on index 2, the entry that was chosen.
        assertEquals(2, Emulator.i("s_menuPos"));
        assertTrue(store("igp16"));

        // The second visit loads again, then ends the MIDlet instead of going back.
        Emulator.choose(23);
        loaded();
        assertEquals("http://localhost/igp/game1", selectAndEnd());
    }

    /** Waits until IGP has run every loading step and shows its first page. */
    static void loaded() throws Exception {
        // Polls up to 250 times at 20 ms, about 5 seconds; the assert after it makes a timeout
        // fail with the state seen.
        for (int i = 0; i < 250 && igp("CurrentState") != 1; i++)
            Thread.sleep(20);
        assertEquals(1, igp("CurrentState"));
        // When every step has run, the loading step stands one past the total.
        assertEquals(igp("TotalLoadingSteps") + 1, igp("CurrentLoadingStep"));
        Thread.sleep(200);
    }

    static int igp(String name) throws Exception {
        return ((Number) Emulator.get("IGP", name)).intValue();
    }

    static boolean visited(String method) throws Exception {
        // Loads IGP through the emulator's loader, so the call reaches the class the running game
        // uses; the method is static, hence the null receiver.
        return (Boolean) Emulator.loader.loadClass("IGP").getMethod(method).invoke(null);
    }

    static boolean store(String name) throws Exception {
        // MIDP's listRecordStores returns null when the MIDlet owns no stores, hence the null
        // check.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++)
            if (names[i].equals(name))
                return true;
        return false;
    }

    /**
     * Selects the page shown and waits for the MIDlet to end. Returns the link the game left in
     * IGP.URLPlatformRequest, after checking that destroyApp handed it to the host's platformRequest.
     */
    static String selectAndEnd() throws Exception {
        // A one-element array gives the anonymous listener a slot it can write, since a captured
        // local must be final.
        final String[] request = new String[1];
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                if (text.startsWith("MIDlet requests"))
                    request[0] = text;
            }
        });
        Emulator.key(Emulator.FIRE);
        // Waits up to 100 times 50 ms, 5 seconds, until the request message has come and
        // s_midletInstance has been cleared.
        for (int i = 0; i < 100 && (request[0] == null || Emulator.get("GloftNSR3", "s_midletInstance") != null); i++)
            Thread.sleep(50);
        assertEquals(-1, Emulator.state());
        assertNull(Emulator.get("GloftNSR3", "s_midletInstance"));
        assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GloftNSR3"));
        String url = (String) Emulator.get("IGP", "URLPlatformRequest");
        // The message must end with ": " and the URL, so a different link or no request fails with
        // both shown.
        if (request[0] == null || !request[0].endsWith(": " + url))
            fail("platformRequest was not called with " + url + ": " + request[0]);
        return url;
    }
}
