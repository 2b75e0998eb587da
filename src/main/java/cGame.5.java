import com.nokia.mid.ui.DirectUtils;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A single canvas drives the whole game. Game_update and Game_paint each dispatch on s_gameState,
 * and s_gameSubState or s_singleRaceState refine some states.
 */
public final class cGame extends Canvas implements Runnable, DISPLAY
{

    static int s_phoneManufacturer;

    static int s_phoneModel;

    static int s_lastSoundId;

    static int s_lastSoundLoop;

    public static boolean is_soundPlay;

    static String err;

    /**
     * Milliseconds spent in the current state, increased by frameTime on each painted frame.
     */
    static long s_newStateTime;

    static int frameTime;

    static boolean s_bIsFlipped;

    static int s_gameState;

    static int s_gameSubState;

    static int s_prevGameState;

    static int s_skipRender;

    static byte[] _carStatus;

    static byte[] _tuningKitEngineStatus;

    static byte[] _tuningKitSuspensionStatus;

    static int s_TotalCash;

    static Graphics s_g;

    static cCar s_playerCar;

    static cCar[] s_enemyCar;

    static long s_fpsTime;

    static long s_renderCounter;

    static long s_frameCounter;

    static long s_stateTime;

    static ASprite font_normal;

    static int s_loadingStep;

    static boolean s_bGoToNextLoadingStep;

    /**
     * Start offsets into _StrMgr_Pack. The last entry is the pack length.
     */
    static short[] _StrMgr_Offsets;

    static byte[] _StrMgr_Pack;

    static int s_current_language;

    static boolean s_game_refreshAll;

    static boolean s_game_refreshMenu;

    static int s_screenWidth;

    static int s_screenHeight;

    static boolean isPaused;

    static int s_nbFramesRefreshAllAtInterrupt;

    static int gc_timer;

    static boolean s_stateShouldPlaySound;

    static int s_statePlaySnd;

    static int s_askQuestionSelection;

    static byte[] s_askQuestion;

    static byte s_askQuestionType;

    static byte s_questionLineNumbers;

    static int s_currentRace;

    static int s_nextRace;

    static int s_lastRace;

    static int s_singleRaceState;

    static int s_raceSoundId;

    static int _keysPressed;

    static int s_currentTrack;

    static int s_currentSelectedTrack;

    static byte s_currentSelectedRace;

    static int s_buyCost;

    static int _car_current;

    static int _current_kit_pack;

    static int _current_kit;

    /**
     * String ids of the tuning kit packs. The id 216 selects the engine status table.
     */
    static final int[] k_tuning_kit_packs_names;

    static String s_exception;

    private static void Load_String_Pack(int language)
    {
        int i = 0;
        Lib_Open(new StringBuffer().append("/TEXT_").append(language + 1).toString(), true);
        _StrMgr_Offsets = null;
        _StrMgr_Pack = null;
        s_current_language = language;
        byte[] data;
        int packSize;
        // Block 0 is the raw text of every string. Its length also ends the last string.
        _StrMgr_Pack = new byte[ (packSize = (data = Lib_GetData(0, false)).length) ];
        System.arraycopy(data, 0, _StrMgr_Pack, 0, packSize);
        data = Lib_GetData(1, false);
        // Block 1 starts with a little-endian 16-bit count. That count includes the end mark that
        // is written after the loop, so only nbOffsets-1 offsets are read from the data.
        int nbOffsets = data[i++] & 0xFF;
        nbOffsets += (data[i++] & 0xFF) << 8;
        _StrMgr_Offsets = new short[nbOffsets];
        for (int j = 0; j < nbOffsets - 1; j++)
        {
            // Each offset is two bytes, low byte first. The i++ operands run left to right, so the
            // low byte is the first one read.
            _StrMgr_Offsets[j] = (short)((data[i++] & 0xFF) + ((data[i++] & 0xFF) << 8));
        }
        // the last offset marks the end of the string pack
        _StrMgr_Offsets[nbOffsets - 1] = (short) packSize;
    }

    public static String getString(int iStringID)
    {
        // A string's bytes run from offset[id-1] up to offset[id], minus the last byte of that
        // span. Valid ids are 1 to nbOffsets-1, and id 0 indexes -1. Example: offsets 5 and 12
        // give getString(1) the bytes at 5 to 10, six bytes in all. Offsets are read as unsigned
        // 16-bit values, so positions above 65535 wrap.
        return new String(_StrMgr_Pack, (int) (_StrMgr_Offsets[iStringID - 1] & 0xFFFF), (int) ((_StrMgr_Offsets[iStringID] & 0xFFFF) - (_StrMgr_Offsets[iStringID - 1] & 0xFFFF) - 1));
    }

    private static void playStateSound()
    {
        s_stateShouldPlaySound = false;
        // For the first 500 ms of a state, the pending sound is cleared and the counter is kept at
        // 0. After that the counter rises on every call, so it equals 1 only on the first call
        // past 500 ms. The state sound therefore plays once, until s_newStateTime drops below 500
        // again.
        if (s_newStateTime < 500)
        {
            s_lastSoundId = -1;
            s_statePlaySnd = 0;
        }
        else if (++s_statePlaySnd == 1) s_stateShouldPlaySound = true;
        if (s_stateShouldPlaySound)
        {
            if (s_gameState == 7 || s_gameState == 6) if (is_soundPlay) Snd_play(0, 1);
            if (s_gameState == 33) Snd_play(s_raceSoundId, 1);
            // This is checked apart from state 33. When both conditions hold, the race sound is
            // started twice in the same call.
            if ((s_gameSubState == 33 || s_gameSubState == 11 || s_gameSubState == 12 || s_gameSubState == 13 || s_gameSubState == 15 || s_gameSubState == 16)) Snd_play(s_raceSoundId, 1);
            if (s_gameState == 22 && s_gameSubState == 7)
            {
                if (wasRaceCompleted()) Snd_play(6, 1);
                else Snd_play(7, 1);
            }
        }
    }

    private void Game_paint(Graphics g)
    {
        // Game screens are painted only at exactly 240x320. Any other size gets the portrait-mode
        // message below.
        if (getWidth() == 240 && getHeight() == 320)
        {
            gc_timer = (gc_timer + 1) % 25;
            if (gc_timer == 0) Runtime.getRuntime().freeMemory();
            try
            {
                // While flipped, every state except 0 and 100 gets a black screen and nothing else
                // is drawn.
                if (s_bIsFlipped && s_gameState != 0 && s_gameState != 100)
                {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 500, 500);
                    g.setColor(0xFFFFFF);
                    int fh = Font.getDefaultFont().getHeight();
                    return;
                }
                // On these models the frame is not drawn at all while paused, so the previous
                // screen content stays.
                if (s_phoneManufacturer == 2 && (s_phoneModel == 26 || s_phoneModel == 9) && isPaused)
                {
                    return;
                }
                ++s_renderCounter;
                s_g = g;
                if (PLATFORM.bUseNokiaUI) DirectUtils.getDirectGraphics(s_g);
                // On models 13 and 12, one full refresh is scheduled every 16 painted frames. This
                // happens only when no refresh is already pending, and never during level loading
                // (state 20).
                if ((s_phoneModel == 13 || s_phoneModel == 12) && (s_renderCounter & 0x0F) == 0 && s_nbFramesRefreshAllAtInterrupt <= 0 && s_gameState != 20)
                {
                    s_nbFramesRefreshAllAtInterrupt = 1;
                }
                // While s_lastSoundId is not -1, the sound is started again on every painted
                // frame.
                if (s_lastSoundId != -1)
                {
                    Snd_play(s_lastSoundId, s_lastSoundLoop);
                }
                // Time is added before playStateSound, so the 500 ms check includes this frame.
                s_newStateTime += frameTime;
                playStateSound();
                // Pending full refreshes are not used up while in state 1. They carry over to the
                // first state painted after it.
                if (s_nbFramesRefreshAllAtInterrupt > 0 && s_gameState != 1)
                {
                    --s_nbFramesRefreshAllAtInterrupt;
                    s_game_refreshAll = true;
                    s_game_refreshMenu = true;
                }
                switch (s_gameState)
                {
                    case 1:
                        Paint_Gameloft_logo();
                        break;
                    case 2:
                        Paint_Main_Loading();
                        break;
                    case 3:
                        Paint_Main_Menu_Loading();
                        break;
                    case 4:
                        Paint_Select_Language();
                        break;
                    case 5:
                        Paint_Sound_Question();
                        break;
                    case 6:
                        Paint_Press_Any_Key();
                        break;
                    case 7:
                        Paint_Main_Menu();
                        break;
                    case 8:
                        Paint_Menu_Options();
                        break;
                    case 9:
                        Paint_Menu_Help();
                        break;
                    case 10:
                        Paint_Menu_About();
                        break;
                    case 11:
                        Paint_Confirm();
                        break;
                    case 20:
                        Paint_Level_Loading();
                        break;
                    case 21:
                        Paint_Level_Unloading();
                        break;
                    case 22:
                        Paint_Level_Play();
                        break;
                    case 23:
                        Paint_Level_Paused();
                        break;
                    case 25:
                        Paint_Level_Paused();
                        break;
                    case 28:
                        Paint_Save_And_Quit();
                        break;
                    case 29:
                        IGP.paint(g);
                        break;
                    case 30:
                        Paint_Menu_Select_Language();
                        break;
                    case 31:
                    case 32:
                        Paint_Level_Loading();
                        break;
                    case 33:
                        Paint_SingleRaceMenu();
                        break;
                    case 40:
                        Paint_Level_Play();
                        s_game_refreshAll = true;
                    // Case 40 has no break. The loading screen is painted over the race frame, and
                    // refreshAll is forced on every frame while in this state.
                    case 34:
                        Paint_Level_Loading();
                        break;
                    case 35:
                        Paint_End_Game();
                        break;
                    case 36:
                        Paint_End_Loading();
                        break;
                    case 37:
                        Paint_End_Unloading();
                        break;
                    case 38:
                        Paint_Level_Paused_Options();
                        break;
                    case 45:
                        IGP.paint(g);
                        break;
                    case 100:
                        Paint_Platform_Detection();
                        break;
                    case 666:
                        String str = err.toString();
                        s_g.setColor(0xFFFFFF);
                        s_g.fillRect(0, 0, s_screenWidth, s_screenHeight);
                        s_g.setColor(0x000000);
                        int h = 0;
                        String line = "";
                        for (int i = 0; i < str.length(); i++)
                        {
                            line = new StringBuffer().append(line).append(str.charAt(i)).toString();
                            if (line.length() >= 20)
                            {
                                s_g.drawString(line, 0, h, 0);
                                h += 24;
                                line = "";
                            }
                        }
                        break;
                }
                long currentTime;
                // The frame limiter yields until at least 50 ms have passed since the last painted
                // frame. This caps painting at 20 frames per second. s_fpsTime is taken after the
                // wait, so time spent waiting counts toward the next frame.
                while ((currentTime = System.currentTimeMillis()) - s_fpsTime < 50)
                {
                    Thread.yield();
                }
                s_fpsTime = currentTime;
                if (s_exception != null)
                {
                    s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
                    s_g.setColor(0xFF0000);
                    s_g.drawString(s_exception, 0, 30, 0);
                }
                // s_g is only valid during this paint call. Painters that run outside paint must
                // not reuse it.
                s_g = null;
            }
            catch (Throwable e)
            {
                s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
                s_g.setColor(0);
                s_g.fillRect(0, 0, s_screenWidth, s_screenHeight);
            }
        }
        else
        {
            int scrW = getWidth();
            int scrH = getHeight();
            System.out.println(new StringBuffer().append(scrW).append(",").append(scrH).toString());
            g.setColor(0);
            g.setClip(0, 0, scrW, scrH);
            g.fillRect(0, 0, scrW, scrH);
            g.setColor(0xFFFFFF);
            if (s_current_language == 0)
            {
                String tip1 = "The game is not supported";
                // Anchor 17 is HCENTER|TOP. The lines sit at -26, -13, +13 and +26 from the
                // centre, leaving the middle row empty.
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "in landscape mode.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Please switch your ";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (s_current_language == 2)
            {
                String tip1 = "Dieses spiel ist nicht";
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "im querformat spielbar.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Stelle dein handy bitte ";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (s_current_language == 6)
            {
                String tip1 = "O jogo nao roda no";
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "modo paisagem.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Favor mudar seu telefone";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (s_current_language == 1)
            {
                String tip1 = "Ce jeu n'est pas disponible";
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "en mode paysage.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Veuillez passer ";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (s_current_language == 3)
            {
                String tip1 = "Non e possibile usare";
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "il gioco in mod. landscape.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Riporta il telefono ";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (s_current_language == 4)
            {
                String tip1 = "El juego no es compatible";
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "con el modo panoramico.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Por favor cambia tu ";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (s_current_language == 5)
            {
                String tip1 = "O jogo nao roda no";
                g.drawString(tip1, scrW >> 1, (scrH >> 1) - 26, 17);
                String tip2 = "modo paisagem.";
                g.drawString(tip2, scrW >> 1, (scrH >> 1) - 13, 17);
                String tip3 = "Favor mudar seu telefone ";
                g.drawString(tip3, scrW >> 1, (scrH >> 1) + 13, 17);
            }
            else if (true)
            {
                hideNotify();
                showNotify();
                return;
            }
            if (s_current_language == 0)
            {
                String tip4 = "phone to portrait mode.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            else if (s_current_language == 2)
            {
                String tip4 = "auf hochformat ein.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            else if (s_current_language == 6)
            {
                String tip4 = "para o modo retrato.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            else if (s_current_language == 1)
            {
                String tip4 = "en mode portrait.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            else if (s_current_language == 3)
            {
                String tip4 = "in mod. portrait.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            else if (s_current_language == 4)
            {
                String tip4 = "tel\ufffdfono a modo retrato.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            else if (s_current_language == 5)
            {
                String tip4 = "para o modo retrato.";
                g.drawString(tip4, scrW >> 1, (scrH >> 1) + 26, 17);
            }
            // hideNotify and showNotify are called directly after every paint in this mode.
            hideNotify();
            showNotify();
        }
    }

    private static void Paint_SingleRaceMenu()
    {
        switch (s_singleRaceState)
        {
            case 0:
                paintGarage_Selection();
                break;
            case 1:
                paintGarage_ChooseCar();
                break;
            case 2:
                paintTuning_SelectCategory();
                break;
            case 3:
                paintTuning_SelectKit();
                break;
            case 4:
                paintMinimapFullScreen();
                break;
        }
    }

    private static void Game_update()
    {
        try
        {
            if (s_bIsFlipped && s_gameState != 0 && s_gameState != 100)
            {
                return;
            }
            switch (s_gameState)
            {
                case 0:
                    loadInit();
                    setState(1);
                    s_frameCounter = 0;
                    break;
                case 1:
                    Update_Gameloft_Logo();
                    break;
                case 2:
                    Update_Main_Loading();
                    break;
                case 3:
                    // The flag is set to true before the step runs. A step that clears it is run
                    // again next frame with the same s_loadingStep.
                    s_bGoToNextLoadingStep = true;
                    if (Update_Load_Main_Menu(s_loadingStep))
                    {
                        // When coming back from state 29 the game goes straight to the menu.
                        // Otherwise it goes to the press-any-key screen.
                        if (s_prevGameState == 29)
                        {
                            setStateMenu(7, 0);
                        }
                        else
                        {
                            setState(6);
                        }
                    }
                    if (s_bGoToNextLoadingStep)
                    {
                        ++s_loadingStep;
                    }
                    break;
                case 4:
                    Update_Select_Language();
                    break;
                case 5:
                    Update_Sound_Question();
                    break;
                case 6:
                    Update_Press_Any_Key();
                    break;
                case 7:
                    Update_Main_Menu();
                    break;
                case 8:
                    Update_Menu_Options();
                    break;
                case 9:
                    Update_Menu_Help();
                    break;
                case 10:
                    Update_Menu_About();
                    break;
                case 11:
                    Update_Confirm();
                    break;
                case 20:
                    Update_Level_Loading();
                    break;
                case 21:
                    Update_Level_Unloading();
                    break;
                case 22:
                    Update_Level_Play();
                    break;
                case 23:
                    Update_Level_Paused();
                    break;
                case 25:
                    Update_Level_Resume();
                    break;
                case 28:
                    Update_Save_And_Quit();
                    break;
                case 29:
                    boolean exiting;
                    int igpmenuKey = 0;
                    // The first matching bit wins, so changing the order changes which IGP key is
                    // sent when several keys are pressed together.
                    if ((_keysPressed & 65536) != 0)
                    {
                        igpmenuKey = 26;
                    }
                    else if ((_keysPressed & 49152) != 0)
                    {
                        igpmenuKey = 25;
                    }
                    else if ((_keysPressed & 1024) != 0)
                    {
                        igpmenuKey = 21;
                    }
                    else if ((_keysPressed & 2048) != 0)
                    {
                        igpmenuKey = 32;
                    }
                    else if ((_keysPressed & 4096) != 0)
                    {
                        igpmenuKey = 23;
                    }
                    else if ((_keysPressed & 8192) != 0)
                    {
                        igpmenuKey = 24;
                    }
                    else if ((_keysPressed & 32) != 0)
                    {
                        igpmenuKey = 25;
                    }
                    else if ((_keysPressed & 4) != 0)
                    {
                        igpmenuKey = 21;
                    }
                    else if ((_keysPressed & 16) != 0)
                    {
                        igpmenuKey = 23;
                    }
                    else if ((_keysPressed & 64) != 0)
                    {
                        igpmenuKey = 24;
                    }
                    else if ((_keysPressed & 256) != 0)
                    {
                        igpmenuKey = 32;
                    }
                    if (exiting = IGP.update(igpmenuKey))
                    {
                        setStateMenu(7, 2);
                        is_soundPlay = true;
                    }
                    // A pending platform request ends the state machine (state -1) and skips one
                    // render. This check uses length > 2, and case 45 uses length > 3.
                    if (IGP.URLPlatformRequest != null && IGP.URLPlatformRequest.length() > 2)
                    {
                        setState(-1);
                        s_skipRender = 1;
                        return;
                    }
                    break;
                case 30:
                    Update_Menu_Select_Language();
                    break;
                case 31:
                    Update_Change_Track();
                    break;
                case 32:
                    Update_Load_SingleRaceMenu();
                    break;
                case 33:
                    Update_SingleRaceMenu();
                    break;
                case 34:
                    Update_Unload_SingleRaceMenu();
                    break;
                case 35:
                    Update_End_Game();
                    break;
                case 36:
                    Update_End_Game_Loading();
                    break;
                case 37:
                    Update_End_Game_Unloading();
                    break;
                case 38:
                    Update_Level_Paused_Options();
                    break;
                case 40:
                    // Only the player car and the first enemy car are updated here. After 6000 ms
                    // of accumulated frame time this state moves to level loading (state 20).
                    s_playerCar.UpdateInput();
                    s_playerCar.UpdatePhysics();
                    s_playerCar.UpdateFX();
                    s_enemyCar[0].UpdateInput();
                    s_enemyCar[0].UpdatePhysics();
                    s_stateTime += frameTime;
                    UpdateCameraPlay(s_playerCar);
                    if (s_stateTime > 6000)
                    {
                        setState(20);
                        return;
                    }
                    break;
                case 45:
                    igpmenuKey = 0;
                    if ((_keysPressed & 65536) != 0)
                    {
                        igpmenuKey = 26;
                    }
                    else if ((_keysPressed & 49152) != 0)
                    {
                        igpmenuKey = 25;
                    }
                    else if ((_keysPressed & 1024) != 0)
                    {
                        igpmenuKey = 21;
                    }
                    else if ((_keysPressed & 2048) != 0)
                    {
                        igpmenuKey = 32;
                    }
                    else if ((_keysPressed & 4096) != 0)
                    {
                        igpmenuKey = 23;
                    }
                    else if ((_keysPressed & 8192) != 0)
                    {
                        igpmenuKey = 24;
                    }
                    else if ((_keysPressed & 32) != 0)
                    {
                        igpmenuKey = 25;
                    }
                    else if ((_keysPressed & 4) != 0)
                    {
                        igpmenuKey = 21;
                    }
                    else if ((_keysPressed & 16) != 0)
                    {
                        igpmenuKey = 23;
                    }
                    else if ((_keysPressed & 64) != 0)
                    {
                        igpmenuKey = 24;
                    }
                    else if ((_keysPressed & 256) != 0)
                    {
                        igpmenuKey = 32;
                    }
                    if (exiting = IGP.update(igpmenuKey))
                    {
                        // After the end-game screen (state 35), the main menu is reloaded through
                        // state 3 from step 0 rather than entered directly.
                        if (s_prevGameState == 35)
                        {
                            setState(3);
                            s_loadingStep = 0;
                        }
                        else if (IGP.IsAvailable)
                        {
                            setStateMenu(7, 3);
                        }
                        else
                        {
                            setStateMenu(7, 2);
                        }
                        is_soundPlay = true;
                    }
                    if (IGP.URLPlatformRequest != null && IGP.URLPlatformRequest.length() > 3)
                    {
                        setState(-1);
                        s_skipRender = 1;
                        return;
                    }
                    break;
                case 100:
                    Update_Platform_Detection();
                    break;
            }
        }
        catch (Throwable e)
        {
            showAlert(new StringBuffer().append("update: ").append(e.toString()).toString());
        }
        ++s_frameCounter;
    }

    private static void initAskQuestion(byte questionType, int questionStringId)
    {
        initAskQuestion(questionType, getString(questionStringId));
    }

    private static void initAskQuestion(byte questionType, String question)
    {
        // Questions asked from substates 12 or 16 go to substate 13. All others go to substate 1.
        if (s_gameSubState != 12 && s_gameSubState != 16)
        {
            setSubState(1);
        }
        else
        {
            setSubState(13);
        }
        s_askQuestionType = questionType;
        // The question is wrapped to the screen width minus a 10-pixel margin.
        s_askQuestion = font_normal.Str_fitToFixedWidth(question.getBytes(), s_screenWidth - 10);
        // Example: a wrapped text height of 60 with spacing 2 and font height 10 gives 5 lines.
        // The result is cast to a byte.
        s_questionLineNumbers = (byte) (ASprite._text_h / (font_normal.GetLineSpacing() + font_normal.GetFontHeight()));
    }

    private static void updateAskQuestion()
    {
        // Either key pair flips the selection, and the & 1 keeps it at 0 or 1.
        if ((_keysPressed & 1028) != 0 || (_keysPressed & 2304) != 0)
        {
            s_askQuestionSelection++;
            s_askQuestionSelection &= 1;
        }
        else if ((_keysPressed & 49184) != 0)
        {
            switch (s_askQuestionType)
            {
                // For types 0 and 1, selection 0 cancels. The race is remembered in s_lastRace and
                // the current race is set to -1.
                case 0:
                    if (s_askQuestionSelection == 0)
                    {
                        setSubState(0);
                        s_lastRace = s_currentRace;
                        s_currentRace = -1;
                    }
                    else
                    {
                        s_loadingStep = 0;
                        setSubState(10);
                        s_nextRace = s_currentSelectedRace;
                    }
                    break;
                case 1:
                    if (s_askQuestionSelection == 0)
                    {
                        setSubState(0);
                        s_lastRace = s_currentRace;
                        s_currentRace = -1;
                    }
                    else
                    {
                        setSubState(2);
                        s_loadingStep = 0;
                    }
                    break;
                case 2:
                    if (s_askQuestionSelection == 0)
                    {
                        setSubState(0);
                        s_playerCar.mSkidding = false;
                        // When not reversing, a U-turn is started. When reversing, all input is
                        // cleared, bit 64 is removed from the previous input, and a fixed speed is
                        // set. Both paths then set input 4.
                        if (!s_playerCar.mReverse)
                        {
                            s_playerCar.initUTurn();
                            s_playerCar.SetCarInput(256);
                        }
                        else
                        {
                            s_playerCar.UnsetCarInput(-1);
                            s_playerCar.mPrevUserInput &= ~64;
                            s_playerCar.mReverse = false;
                            s_playerCar.SetSpeed(11350);
                        }
                        s_playerCar.SetCarInput(4);
                    }
                    else
                    {
                        setState(31);
                        // The track switches to the next town from the car's current road. The
                        // next race is cleared and loading starts from step 0.
                        s_currentTrack = getTheNextTown(s_playerCar.mCurrentRoad);
                        s_currentSelectedTrack = s_currentTrack;
                        s_nextRace = -1;
                        s_loadingStep = 0;
                    }
                    break;
                case 3:
                    // A purchase happens only on selection 1 when the cost is at most the cash, so
                    // the cash can reach exactly 0. If the player cannot afford it, the game
                    // returns to substate 12 with no change.
                    if (s_askQuestionSelection == 1 && s_buyCost <= s_TotalCash)
                    {
                        s_TotalCash -= s_buyCost;
                        _carStatus[_car_current] = 2;
                        setPlayerPalette(0);
                    }
                    setSubState(12);
                    break;
                case 4:
                    if (s_askQuestionSelection == 1 && s_buyCost <= s_TotalCash)
                    {
                        s_TotalCash -= s_buyCost;
                        // Kits from the pack whose name id is 216 are stored in the engine table.
                        // All other packs use the suspension table.
                        byte[] tuningKitStatus = (k_tuning_kit_packs_names[_current_kit_pack] == 216) ? _tuningKitEngineStatus : _tuningKitSuspensionStatus;
                        tuningKitStatus[_current_kit] = 2;
                    }
                    setSubState(16);
                    break;
            }
            // The selection is reset so the next question starts on option 0.
            s_askQuestionSelection = 0;
            DisableKeys(0);
        }
    }
}
