import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the cGame canvas and runs its game loop on one thread. The game calls
 * destroyApp itself when its loop ends.
 */
public class GloftNSR3 extends MIDlet {
    static GloftNSR3 s_midletInstance;
    static cGame s_cGameInstance;
    static Display s_display;
    private boolean mDestroyed;

    public void startApp() {
        // startApp runs again on every resume; only the first call builds the canvas and starts
        // the loop thread.
        if (s_cGameInstance == null) {
            s_midletInstance = this;
            s_display = Display.getDisplay(this);
            s_cGameInstance = new cGame();
            s_display.setCurrent(s_cGameInstance);
            new Thread(s_cGameInstance).start();
        } else {
            // The canvas stays current while paused; setting it again would make the host
            // hide it once more after this resume.
            s_cGameInstance.showNotify();
        }
    }

    public void pauseApp() {
        // Relies on startApp having run first, which sets s_cGameInstance.
        s_cGameInstance.hideNotify();
    }

    /**
     * Opens the link picked in the "more games" or GLive pages, then ends the MIDlet. A destroy
     * from the host also ends the game loop, whose end calls this again: that call does nothing.
     */
    public void destroyApp(boolean unconditional) {
        if (mDestroyed)
            return;
        mDestroyed = true;
        cGame.s_gameState = -1;
        cGame.Game_destroy();
        if (IGP.URLPlatformRequest != null && IGP.URLPlatformRequest.length() > 0) {
            // platformRequest can throw, for example when the host cannot open the link; the
            // MIDlet still ends below.
            try {
                platformRequest(IGP.URLPlatformRequest);
            } catch (Exception e) {
            }
        }
        notifyDestroyed();
    }
}
