import java.io.ByteArrayInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Canvas holding game state, menus and two sound banks, MIDI music and WAV effects, all kept in
 * static fields.
 */
public final class cGame extends Canvas implements Runnable, DISPLAY {
    static int s_lastSoundId;
    static int s_lastSoundLoop;                     // loop count of the last sound that failed to start

    static final int[] s_sndDuration;

    static Player s_sndPlayer[];
    static byte s_sndData[][];
    /**
     * Per-sound loop count: -1 not playing, 0 endless, otherwise the count passed to play.
     */
    static int s_sndLoop[];
    /**
     * Start time in s_updateTimer units, compared with s_sndDuration when getState is not used.
     */
    static long s_sndStart[];
    /**
     * Index of the current music, -1 for none.
     */
    static int s_sndPlaying;

	// When set, the big sounds are recreated before we try to play them.
	static boolean s_sndRecreateBigSounds;

	static Player s_sfxPlayer[];
    static byte s_sfxData[][];
    static int s_sfxLoop[];
    static long s_sfxStart[];
    static int s_sfxPlaying;

    static long s_newStateTime;

    static int s_conformQuestion;

    static int[] k_menuMainOption;

    final static int[] k_menuSelectLanguage;
    final static int[] k_menuConfirm;
    final static int[] k_menuIngame;
	final static int[] k_menuIngameRace;
	final static int[] k_menuIngameSingleRace;
    final static int[] k_menuOptionsOption;
    final static int[] k_menuOptionsOptionIngame;

    static int s_gameState; //  The state of the game.
    static int s_gameSubState; //  The substate of the game.
    static int s_prevGameSubState;
    static int s_prevGameState;

    static Graphics s_g; // This Graphics object points to the graphics we use for doing BB rendering.

    static Image s_imgBackBuffer; // Java screen image

    static Graphics s_gBackBuffer; // Java screen graphics

    static long s_updateTimer;

    static long s_frameCounter;
    static long s_stateTime;

    static ASprite font_normal;

    static int s_LSK;
    static int s_RSK; // left and right soft key icons

    static int s_menuPos;       // the selected menu option
    static int s_menuItemCount;

    static int s_menuBG; // The menu background.
    static int s_menuTitle; // Text id of the menu title, -1 for none.
    static int s_menuAlignment; // The alignment of the menu title and of the menu options.
    static int s_menuX;
    static int s_menuY;  // Reset to -1 to make automatic positioning.
    static int s_menuOptionsHeight;
    static int s_menuHeight;

    static boolean s_game_refreshAll; // If true it means that all the screen must be regenerated.
    static boolean s_game_refreshBB; // If true it means that the BB must be regenerated.
    static boolean s_game_refreshMenu; // If true it means that the menu must be regenerated.

    // The following values are used for the selection box in a menu.
    static int s_menuSelectionX;
    static int s_menuSelectionW;
    static int s_menuSelectionH;

    static int s_screenWidth;
    static int s_screenHeight;

    static boolean s_soundEnabled;
    static boolean s_soundSfxEnabled;

    static int[] menuOptions;
    static byte[] s_menuLoadGameText;

    static boolean isPaused;
    static boolean bGamePaused;

    static boolean s_bIsInstantPlay;

    static int s_menuHandAnimMaxHeight;
    static int s_selectedMenuCar;
    static ASprite s_menuSplashSelection;
    static boolean s_stateShouldPlaySound;
    static int s_currentRace;
    static int s_beginGameStep;

    static int s_raceSoundId;
    static int _keysPressed;

    static int s_currentTrack;
    static int s_cityIsMineLastCity;
    static int s_cityIsMineLastCar;

    private static void DetectScreenDimensions() {
        s_screenWidth = ((Displayable) GloftNSR3.s_cGameInstance).getWidth();
        s_screenHeight = ((Displayable) GloftNSR3.s_cGameInstance).getHeight();
    }

    private static void SetResolutionSettings() {
        initViewPort();
    }

    private static void Update_Platform_Detection() {
        // For the first five frames the screen size is read again each frame; then the viewport is
        // set, state 0 begins and the counter restarts.
        if (s_frameCounter < 5) {
            DetectScreenDimensions();
        } else {
            SetResolutionSettings();
            setState(0);
            s_frameCounter = 0;
        }
    }

    private static void Paint_Platform_Detection() {
        // Fixed 500 by 500 fill, as the screen size is not yet settled during detection.
        s_g.setClip(0, 0, 500, 500);
        s_g.setColor(0);
        s_g.fillRect(0, 0, 500, 500);
    }

    private static void Snd_init() {
        s_sndPlaying = -1;
    }

    private static void Snd_loadSound(int soundId) {
        // Data already loaded is kept, so loading again does not reread it.
        if (s_sndData[soundId] == null)
            s_sndData[soundId] = Lib_GetData(soundId, false);

        if (PLATFORM.bPrefetchAllSounds)
            Snd_prepare(soundId);

        // -1 marks the sound as not playing; 0 would mean endless.
        s_sndLoop[soundId] = -1;
    }

    private static void Snd_unloadSound(int soundId) {
        Snd_unloadSound(soundId, true);
    }

    private static void Snd_unloadSound(int soundId, boolean unloadData) {
        if (unloadData)
            s_sndData[soundId] = null;

        if (s_sndPlayer[soundId] != null) {
            try {
                s_sndPlayer[soundId].stop();
                s_sndPlayer[soundId].deallocate();
                s_sndPlayer[soundId].close();
                s_sndPlayer[soundId] = null;
            } catch (Exception e) {
                s_sndPlayer[soundId] = null;
            }

        }
        // GC runs after every unload, so unloading all sounds runs it once per slot.
        Call_System_GC(false);
    }

    private static void Snd_unloadAllSounds() {
		// Also forgets the race sound id.
		s_raceSoundId = -1;

        for (int i = 0; i < s_sndPlayer.length; i++) {
            Snd_unloadSound(i);
        }
    }

    private static boolean Snd_prepare(int soundId) {
        // The playing index is cleared even when the player already exists, so it must be set
        // again after starting.
        s_sndPlaying = -1;

        if (s_sndPlayer[soundId] != null)
            return true;

        try {
            // On such platforms every other player is closed first, including one that is still
            // sounding.
            if (PLATFORM.bOnlyOnePrefetchedSound) {
                for (int i = 0; i < s_sndPlayer.length; i++) {
                    if (s_sndPlayer[i] != null) {
                        try {
                            s_sndPlayer[i].stop();
                            s_sndPlayer[i].deallocate();
                            s_sndPlayer[i].close();
                            s_sndPlayer[i] = null;
                        } catch (Exception e) {
                            s_sndPlayer[i] = null;
                        }
                    }
                }
            }
            // Null data makes the ByteArrayInputStream constructor throw, which ends in the false
            // return below.
            s_sndPlayer[soundId] =
                    Manager.createPlayer(new ByteArrayInputStream(s_sndData[soundId]), "audio/midi");

            s_sndPlayer[soundId].prefetch();
        } catch (Exception e) {
            // Any failure while creating or prefetching leaves the slot null.
            if (s_sndPlayer[soundId] != null) {
                try {
                    s_sndPlayer[soundId].stop();
                } catch (Exception e2) {
                }
                s_sndPlayer[soundId].deallocate();

                s_sndPlayer[soundId].close();
                s_sndPlayer[soundId] = null;
            }
            Call_System_GC(false);
            return false;
        }

        return true;
    }

    private static boolean Snd_play(int soundId, int times) {
		// In states 20 and 21 nothing is stopped or started.
		if( s_gameState == 20 || s_gameState == 21 )
        {
            return false;
        }
		
		// Music is stopped before the pause and enabled checks, so a call while paused or muted
		// still silences it.
		Snd_stop();
        if (isPaused)
            return false;
        // Disabled sound and negative ids count as success.
        if (!s_soundEnabled) {
            return true;
        }
        if (soundId < 0) {
            return true;
        }
        if (!Snd_prepare(soundId))
            return false;
        try {
            // One-shot: only the first long sound after the flag is set gets rebuilt; unloadData
            // false keeps the bytes so Snd_prepare can make a new player.
            if (s_sndRecreateBigSounds && s_sndDuration[soundId] > PLATFORM.mRecreateSoundsBiggerThanThis) {
                s_sndRecreateBigSounds = false;

                Snd_unloadSound(soundId, false);
                Snd_prepare(soundId);
            }
            // A count of 0 means endless: the player gets -1, while s_sndLoop keeps 0, which
            // Snd_isPlaying treats as always playing.
            s_sndPlayer[soundId].setLoopCount((times == 0) ? -1 : times);

            s_sndLoop[soundId] = times;
            ((VolumeControl) ((Controllable) s_sndPlayer[soundId]).getControl("VolumeControl")).setLevel(PLATFORM.mSoundVolume);

            s_sndPlayer[soundId].setMediaTime(0);
            s_sndPlayer[soundId].start();

            s_sndPlaying = soundId;
            s_sndStart[soundId] = s_updateTimer;
        } catch (Exception e) {
            // Remembers the failed request; a successful start clears it to -1.
            s_lastSoundId = soundId;
            s_lastSoundLoop = times;
            return false;
        }
        s_lastSoundId = -1;
        s_stateShouldPlaySound = false;

        return true;
    }

    private static boolean Snd_stop() {
        System.out.println("Snd_stop");
        try {
            // Stop all sounds, not only s_sndPlaying.
            for (int i = 0; i < s_sndPlayer.length; i++) {
                if (s_sndPlayer[i] != null) {
                    // Without bDeallocateOnStop the players stay prefetched and can restart
                    // without being rebuilt.
                    s_sndPlayer[i].stop();

                    // Release the player only where the platform asks for it.
                    if (PLATFORM.bDeallocateOnStop) {
                        s_sndPlayer[i].deallocate();
                        s_sndPlayer[i].close();
                        s_sndPlayer[i] = null;
                    }
                    s_sndPlaying = -1;
                    s_sndLoop[i] = -1;
                }
            }
        } catch (Exception e) {
            // An exception ends the loop, so players after the failing one are not stopped.
            s_sndPlaying = -1;
            e.printStackTrace();
            Call_System_GC(false);
            return false;
        }
        return true;
    }

    private static void Snd_pause() {
        System.out.println("Snd_pause");

		// Only the current music is stopped; s_sndPlaying keeps its index while the sound was
		// still playing.
		if( s_sndPlaying < 0 )
            return;

        if( s_sndPlayer[s_sndPlaying] == null )
            return;

        try {
			if( Snd_isPlaying() )
            {
                s_sndPlayer[s_sndPlaying].stop();
            }
            else
                s_sndPlaying = -1;

        }
        catch (Exception e) {
	        s_sndPlaying = -1;
        }
    }

    private static boolean Snd_isPlaying() {
        if (s_sndPlaying < 0) {
            return false;
        }
        // Only STARTED counts as playing; a stopped or paused player reads as idle.
        if (PLATFORM.bUseGetState) {
            if (s_sndPlayer[s_sndPlaying].getState() == Player.STARTED)
                return true;
            return false;
        }
        // Without getState, playing is estimated from elapsed update time; e.g. start 1000,
        // duration 3000, timer 3500 gives 2500 < 3000, so still playing.
        if ((s_sndLoop[s_sndPlaying] == 0) || (s_updateTimer - s_sndStart[s_sndPlaying] < s_sndDuration[s_sndPlaying])) {
            return true;
        }
        return false;
    }

    private static void Sfx_init() {
        s_sfxPlaying = -1;
    }

    private static void Sfx_loadSound(int soundId) {
        if (s_sfxData[soundId] == null)
            s_sfxData[soundId] = Lib_GetData(soundId, false);
        // Effects are always prefetched on load, whatever bPrefetchAllSounds says.
        Sfx_prepare(soundId);
        s_sfxLoop[soundId] = -1;
    }

    private static void Sfx_unloadSound(int soundId) {
        Sfx_unloadSound(soundId, true);
    }

    private static void Sfx_unloadSound(int soundId, boolean unloadData) {
        if (unloadData)
            s_sfxData[soundId] = null;

        if (s_sfxPlayer[soundId] != null) {
            try {
                s_sfxPlayer[soundId].stop();
                s_sfxPlayer[soundId].deallocate();
                s_sfxPlayer[soundId].close();
                s_sfxPlayer[soundId] = null;
            } catch (Exception e) {
                s_sfxPlayer[soundId] = null;
            }

        }
        Call_System_GC(false);
    }

    private static void Sfx_unloadAllSounds() {
        for (int i = 0; i < s_sfxPlayer.length; i++) {
            Sfx_unloadSound(i);
        }
    }

    private static boolean Sfx_prepare(int soundId) {
        s_sfxPlaying = -1;

		if( s_sfxPlayer[soundId] != null )
            return true;

		try {
            if (PLATFORM.bOnlyOnePrefetchedSound) {
                for (int i = 0; i < s_sfxPlayer.length; i++) {
                    if (s_sfxPlayer[i] != null) {
                        try {
                            s_sfxPlayer[i].stop();
                            s_sfxPlayer[i].deallocate();
                            s_sfxPlayer[i].close();
                            s_sfxPlayer[i] = null;
                        } catch (Exception e) {
                            s_sfxPlayer[i] = null;
                        }
                    }
                }
            }
            s_sfxPlayer[soundId] =
                    Manager.createPlayer(new ByteArrayInputStream(s_sfxData[soundId]), "audio/wav");

            s_sfxPlayer[soundId].prefetch();
        } catch (Exception e) {
            if (s_sfxPlayer[soundId] != null) {
                try {
                    s_sfxPlayer[soundId].stop();
                } catch (Exception e2) {
                }
                s_sfxPlayer[soundId].deallocate();

                s_sfxPlayer[soundId].close();
                s_sfxPlayer[soundId] = null;
            }
            Call_System_GC(false);
            return false;
        }

        return true;
    }

    static boolean Sfx_play(int soundId, int times) {
        // Unlike music, an effect never interrupts another: while one is STARTED the call returns
        // false.
        if (Sfx_isPlaying())
            return false;
        if (isPaused)
            return false;
        if (!s_soundSfxEnabled) {
            return true;
        }
        if (soundId < 0) {
            return true;
        }
		Sfx_stop();
        if (!Sfx_prepare(soundId))
            return false;
        try {
            s_sfxPlayer[soundId].setLoopCount((times == 0) ? -1 : times);

            s_sfxLoop[soundId] = times;
            ((VolumeControl) ((Controllable) s_sfxPlayer[soundId]).getControl("VolumeControl")).setLevel(PLATFORM.mSoundVolume);

			s_sfxPlayer[soundId].setMediaTime(0);
            s_sfxPlayer[soundId].start();

            s_sfxPlaying = soundId;
            s_sfxStart[soundId] = s_updateTimer;
        } catch (Exception e) {
        }
		// An exception while starting is swallowed and the call still returns true.
		return true;
    }

    private static boolean Sfx_stop() {
        try {
            for (int i = 0; i < s_sfxPlayer.length; i++) {
                if (s_sfxPlayer[i] != null) {
                    s_sfxPlayer[i].stop();

                    // Release the player only where the platform asks for it.
                    if (PLATFORM.bDeallocateOnStop) {
                        s_sfxPlayer[i].deallocate();
                        s_sfxPlayer[i].close();
                        s_sfxPlayer[i] = null;
                    }
                    s_sfxPlaying = -1;
                    s_sfxLoop[i] = -1;
                }
            }
            return true;
        } catch (Exception e) {
            s_sfxPlaying = -1;
            e.printStackTrace();
            Call_System_GC(false);
            return false;
        }
    }

    private static boolean Sfx_isPlaying() {
        if (s_sfxPlaying < 0) {
            return false;
        }
        // Effects rely on getState only, with no timer estimate.
        if (s_sfxPlayer[s_sfxPlaying].getState() == Player.STARTED)
            return true;
        return false;
    }

    private static int setState(int state) {
        // A sound that failed in the old state is not retried in the new one.
        s_lastSoundId = -1;
        s_prevGameState = s_gameState;

        s_gameState = state;

        s_game_refreshAll = true;
        s_game_refreshBB = true;

        s_stateTime = 0;
        s_newStateTime = 0;
        return state;
    }

    public static int setSubState(int state) {
        // Only substate 7 resets s_newStateTime; s_gameState is left unchanged.
        if (state == 7) {
            s_newStateTime = 0;
        }
        s_lastSoundId = -1;
        s_prevGameSubState = s_gameSubState;
		
		s_gameSubState = state;

        s_game_refreshAll = true;
        s_game_refreshBB = true;

        s_stateTime = 0;

        return state;
    }

    private static int setStateMenu(int state, int selectedText) {
        s_lastSoundId = -1;
        s_menuPos = selectedText;
        menuOptions = null;
        s_menuItemCount = 0;

        // Defaults for every menu; the cases below override only what differs.
        s_LSK = 270;
        s_RSK = 265;
        s_menuBG = 1;
        s_menuTitle = -1;
        s_menuAlignment = 6;
        s_menuX = s_screenWidth >> 1;
        // -1 asks the layout block below to center the list vertically.
        s_menuY = -1;
        s_game_refreshMenu = true;
        s_stateTime = 0;
        s_newStateTime = 0;
        
		s_menuSelectionH = s_menuHandAnimMaxHeight;
		
        int menuyDecalage = 0;
        switch (state) {

                case 4:
				// build menu from text array
                menuOptions = k_menuSelectLanguage;

                s_RSK = -1;
                s_menuBG = 1;
                s_menuTitle = 32;
                s_menuX = s_screenWidth >> 1;
                s_menuAlignment = 3;
                break;

			case 5:
                menuOptions = k_menuConfirm;
                s_RSK = -1;
                s_menuBG = 1;
                s_menuAlignment = 3;
                s_menuTitle = 251;
                break;

                case 7:
                // menu with no title nor right soft key
                s_menuPos = selectedText;
                menuOptions = k_menuMainOption;
                s_RSK = -1;
                s_menuSelectionH = s_menuSplashSelection.GetFrameHeight(0);
                s_menuSelectionX = 0;
                s_menuSelectionW = s_screenWidth;
				s_menuX = s_screenWidth - 17;

				s_menuY = s_screenHeight - (int)(8.5*s_menuSelectionH) >> 1;

				// Shift binds looser than minus, so this is (height - 9.5 rows) / 2; e.g. a 320
				// pixel screen with 20 pixel rows gives (320 - 190) >> 1 = 65.
				s_menuY = s_screenHeight - (int)(9.5*s_menuSelectionH) >> 1;

                s_menuAlignment = 10;
				s_lastSoundId = 0;
                s_newStateTime = 0;

                // Sound 0 keeps playing when coming back to this menu, and nothing is stopped
                // while paused.
                if ((Snd_isPlaying() || isPaused) && s_sndPlaying != 0) {
                    if (!isPaused) // Do not stop sounds when frozen
                        Snd_stop();
                }
                initMainMenu();
				s_prevGameSubState = -1;
				s_bIsInstantPlay = false;

                // Save the previous city and car.
                if (s_cityIsMineLastCity == -1)
                    s_cityIsMineLastCity = s_currentTrack;
                if (s_cityIsMineLastCar == -1)
                    s_cityIsMineLastCar = s_selectedMenuCar;
				s_currentRace = -1;

				break;

			case 8:
                if (s_sndPlaying == 0) {
                    // Stop menu music
                    Snd_stop();
                }
                menuOptions = k_menuOptionsOption;
                s_menuTitle = 22;
                s_menuX = s_screenWidth >> 1;
                s_menuAlignment = 3;

				break;

                case 9:
                if (s_sndPlaying == 0) {
                // Stop menu music
                    Snd_stop();
                }
                bGamePaused = true;
                s_menuBG = 1;
                // This menu has no menuOptions, so the layout block is skipped; s_menuPos is used
                // here as a text id, fitted into three quarters of the width.
                s_menuItemCount = 1;
                s_menuSelectionW = s_screenWidth - (s_screenWidth >> 2);
                s_menuLoadGameText = font_normal.Str_fitToFixedWidth(getString(s_menuPos).getBytes(), s_menuSelectionW);
                s_menuOptionsHeight = ASprite._text_h;
                break;

			case 11:
                menuOptions = k_menuConfirm;
				s_menuTitle = s_conformQuestion;
                // Uses the s_menuOptionsHeight left by the previous menu, because the layout block
                // below recomputes it only afterwards.
                menuyDecalage = s_menuOptionsHeight;
                
				s_menuAlignment = 3;

				// In states 7 and 8 the splash is painted into the back buffer, and background 1
				// then draws that buffer.
				if( s_gameState == 7 || s_gameState == 8 )
                {
					Menu_paintMenuSplash$11c48828(s_gBackBuffer, 0);
                }
                else
                {
					s_menuBG = 3;
                    s_menuSelectionH = font_normal.GetFontHeight();
					s_menuSelectionX = 10;
                    s_menuSelectionW = s_screenWidth - 2 * s_menuSelectionX;
                }
                break;
				
                case 23:
                bGamePaused = true;
                // Substates 5, 6 and 7 get the race variants; all others get the general in-game
                // menu.
                if (s_gameSubState != 6 && s_gameSubState != 7 && s_gameSubState != 5)
                    menuOptions = k_menuIngame;
                else if (!s_bIsInstantPlay && (!isGameBegining() || s_beginGameStep != 0))
                    menuOptions = k_menuIngameRace;
                else
                    menuOptions = k_menuIngameSingleRace;
                s_menuBG = 3;
                s_menuSelectionH = font_normal.GetFontHeight();

                // Stop menu music
                if (Snd_isPlaying() && s_sndPlaying < 8)
                    Snd_stop();
                s_menuAlignment = 3;
				s_menuSelectionX = 10;
				s_menuX = s_screenWidth >> 1;
                s_menuSelectionW = s_screenWidth - 2 * s_menuSelectionX;
                break;

                case 30:
				// build menu from text array
                menuOptions = k_menuSelectLanguage;
                s_menuBG = 1;
                s_menuX = 17;
                s_menuTitle = 32;
                break;

			case 38:
                menuOptions = k_menuOptionsOptionIngame;
                s_menuBG = 3;
                s_menuSelectionH = font_normal.GetFontHeight();
                s_menuAlignment = 3;
				s_menuSelectionX = 10;
				s_menuX = s_screenWidth >> 1;

                s_menuSelectionW = s_screenWidth - 2 * s_menuSelectionX;
                break;

            default:
                break;
        }

		if ( menuOptions != null) {
            int iSpace = font_normal.GetLineSpacing();
            s_menuOptionsHeight = s_menuSelectionH + iSpace;
            s_menuItemCount = menuOptions.length;
			// No spacing after the last row; e.g. 20 pixel rows with 4 spacing and 5 options give
			// 24 * 5 - 4 = 116, centered on a 320 pixel screen at y = 102.
			s_menuHeight = s_menuOptionsHeight * s_menuItemCount - iSpace;
            if (s_menuY == -1) {
                s_menuY = (s_screenHeight - s_menuHeight) / 2 + menuyDecalage;
            }

            // Bit 2 moves the list down half a row and bit 0x20 a full row.
            if ((s_menuAlignment & 2) != 0) {
                s_menuY += s_menuSelectionH / 2;
            }

            if ((s_menuAlignment & 0x20) != 0) {
                s_menuY += s_menuSelectionH;
            }
            Menu_setOptionsValues();
        }
        // setState runs last, so it resets s_lastSoundId, s_stateTime and the refresh flags after
        // every case above.
        return setState(state);
    }

	private static void Menu_UpdateScrollMenu() {
        // previous option, wrapping to the last one
        if ((_keysPressed & 0x404) != 0) {
            // Wraps at both ends, e.g. with 5 options 0 goes to 4 and 4 goes to 0. With both key
            // groups in one frame the two moves cancel. With zero options the index becomes -1.
            s_menuPos = (s_menuPos > 0 ? s_menuPos : s_menuItemCount) - 1;
            s_game_refreshMenu = true;
        }
        // next option, wrapping to the first one
        if ((_keysPressed & 0x900) != 0) {
            s_menuPos = s_menuPos < s_menuItemCount - 1 ? s_menuPos + 1 : 0;
            s_game_refreshMenu = true;
        }
    }


     private static void DrawBackBuffer() {
        s_g.drawImage(s_imgBackBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    private static void Menu_PaintMenu() {
        // The background is redrawn only on a full or menu refresh; the flags are cleared only in
        // the second block, after this one has read them.
        if (s_game_refreshAll || s_game_refreshMenu) {
            s_g.setClip(0, 0, s_screenWidth, s_screenHeight);

            if (s_menuBG == 0) {
                s_g.setColor(0);
                s_g.fillRect(0, 0, s_screenWidth, s_screenHeight);
            }
            if (s_menuBG == 1)
                DrawBackBuffer();
            if (s_menuBG == 3)
                Menu_drawIngameBackground();
        }

        if (s_game_refreshAll || s_game_refreshMenu) {
            s_game_refreshAll = false;
	        s_game_refreshMenu = false;

            if (s_menuTitle >= 0) {
                font_normal.SetCurrentPalette(0);
                byte[] text = font_normal.Str_fitToFixedWidth(getString(s_menuTitle).getBytes(), s_screenWidth - 10);
                // The title sits two rows above the first option.
                font_normal.DrawPage(s_g, text, s_menuX, s_menuY - 2 * s_menuOptionsHeight, s_menuAlignment);
            }
            DrawSoftKeys();

            int i;
            for (i = 0; i < s_menuItemCount; i++) {
                int palette = 0;
                // Palette 2 marks the selected option.
                if (i == s_menuPos)
                    palette = 2;

                // Titles 32, 251 and 22 start the list at s_menuY; every other title pushes it one
                // row down.
                if (s_menuTitle == 32
						|| s_menuTitle == 251
                        || s_menuTitle == 22
						|| s_menuTitle == 32) {
                        drawMenuOption(i, s_menuX, s_menuY + i * s_menuOptionsHeight, s_menuAlignment, font_normal, palette);
                }
                // other titled menus start one row lower
                else if (s_menuTitle >= 0) {
                    drawMenuOption(i, s_menuX, s_menuY + (i + 1) * s_menuOptionsHeight, s_menuAlignment, font_normal, palette);
                } else {
                    drawMenuOption(i, s_menuX, s_menuY + i * s_menuOptionsHeight, s_menuAlignment, font_normal, palette);
                }
            }
        }
    }


}
