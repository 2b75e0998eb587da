import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;

public final class cGame extends Canvas implements Runnable, DISPLAY
{
    static int frameTime;

    static int s_gameState;

    static int s_gameSubState;
    static int s_gameNextSubState;
 
    static int s_prevMenuSelection;

    static int s_gameNextState;

    static Graphics s_g;
    static cCar s_playerCar;


    
    static int s_felonyPercent;
    
    static int s_felonyLevel;
    
    static int s_camYaw;
    
    static Graphics s_gBackBuffer;
    
    static long s_stateTime;

    static ASprite font_normal;
    static ASprite font_small;
    static ASprite font_interface;
    static ASprite font_interface_numbers;

    
 
    static int s_RSK;
    static int s_menuPos;
    
    static int s_game_currentFrameNB;
    
    static int s_loadingStep;

    static int s_current_language;
    static boolean s_game_refreshAll;
    static boolean s_game_refreshBB;

    static int s_screenWidth, s_screenHeight;
    static boolean s_soundEnabled;
    static boolean s_soundSfxEnabled;
    static boolean s_metric;
    
    static int[] menuOptions;

    static boolean bGamePaused;
    
    static boolean s_bIsInstantPlay;
    
    static Alert s_dbgOnPhone;
    
    static ASprite s_menuSplashSelection;
    
    static byte s_font_mapping[];
 
    static int s_currentRace;
    static int s_nextRace;



    static boolean s_gameRestarted;


    static int s_beginGameStep;



    static int s_raceSoundId;

    static int _keysPressed;
    static int _keysCurrent;




    static ASprite s_rpm;


    static long s_maxMessageTime;
    static int s_interfMsgId;
    
    static int s_currentTrack;
    static int s_currentSelectedTrack;
    
    static byte s_currentSelectedRace;
    
    static short[][] s_missionsTime;
    
    static String s_slideMessage;
    static long s_slideTimer;

    static String s_barMessage;
    static long s_barTimer;

    static int blinkStr;
    static int s_blinkY;
    static boolean s_shouldBlink;    

    static byte[] mCountDownFlags;
    static int[] mCountDownYaws;
    static int mCountDownAngle;
    static int[][] mCountDownPos;
    static int[] mCountDownDistance;
    static int mCountDownX;
    static int mCountDownY;
    static int mCountDownZ;
    static int mFreezeCounter;
    static boolean mCanGOO;
    static boolean mIsCountdownAlive;
    static cFxObj mCountDown;
    static ASprite mCountDownSprite;

    static int minigameRPM;
    static boolean startWithTurbo;
    static boolean s_showAfterRaceMessage;
    
    //------------------------------------------------------------------------------
    private static int drawInterfaceString(int idStrInterface, int x, int y, int align)
    {
    	//Set default mapping
		ASprite._map_char = s_font_mapping;
		
    	//Draw interface string
    	font_interface.UpdateStringSize(idStrInterface);
    	font_interface.DrawString(s_g, idStrInterface, x, y, align);
    	
    	//Reset default mapping
		ASprite._map_char = s_font_mapping;
		
		// Width of the text measured by UpdateStringSize.
		return ASprite._text_w;
    }
    
    //------------------------------------------------------------------------------
    private static void drawInterfaceString(String str, int x, int y, int align)
    {
    	//Set default mapping
		ASprite._map_char = s_font_mapping;
    	
    	//Draw interface string
    	font_interface.DrawString(s_g, str, x, y, align);
    	
    	//Reset default mapping
		ASprite._map_char = s_font_mapping;
    }
    
    //-----------------------------------------------------------------------------------
    private static void drawInterfaceNumbers(String str, int x, int y, int align)
    {
    	//Set default mapping
		ASprite._map_char = s_font_mapping;
    	
    	font_interface_numbers.DrawString(s_g, str, x, y, align);
    	
    	//Reset default mapping
		ASprite._map_char = s_font_mapping;
    }    

    //------------------------------------------------------------------------------    
    static void addFelonyPercent(int multiplier)
    {
        // A negative multiplier lowers the percent. The result is always kept within 0..100 before
        // the level is recomputed.
        s_felonyPercent += multiplier;
        
        //Clamp values
        if (s_felonyPercent > 100)
        {
            s_felonyPercent = 100;
        }
        else
        if (s_felonyPercent < 0)
        {
            s_felonyPercent = 0;
        }
        
        //Update interface values
        Interface_SetFelonyLevel(s_felonyPercent);
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void Interface_SetFelonyLevel(int percent)
    {

        // Levels by percent: 0 gives 0, 1-33 gives 1, 34-65 gives 2, 66-89 gives 3, and 90 or more
        // keeps the default 4.
        s_felonyLevel = 4;
        
        if (percent<1)
        {
            s_felonyLevel = 0; 
        }
        else
        if (percent < 34)
        {
            s_felonyLevel = 1; 
        }
        else
        if (percent < 66)
        {
            s_felonyLevel = 2; 
        }
        else
        if (percent < 90)
        {
            s_felonyLevel = 3; 
        }
    }

    //-----------------------------------------------------------------------------------------------------
    static void initBarMessage(String msg)
    {
        // Restarts the display time for the new message.
        s_barTimer   = 0;
        s_barMessage = msg;
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void drawBarMessage()
    {
        if (s_barMessage == "")
            return;
        
        // The bar message stays up for 1500 ms of accumulated frame time and is then cleared.
        s_barTimer += frameTime;

        if (s_barTimer >= 1500)
        {
            s_barMessage    = "";
            return;
        }

        s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
        s_menuSplashSelection.PaintFrame(s_g, 0, s_screenWidth, 100, 1);
        
        font_normal.SetCurrentPalette(2);
        font_normal.DrawString(s_g, s_barMessage, s_screenWidth >> 1, 100, 3);
    }
    
    //-----------------------------------------------------------------------------------------------------
    static void initSlideUpMessage(String szSlideMessage)
    {
    	s_slideTimer   = 0;
    	s_slideMessage = szSlideMessage;
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void drawSlideUpMessage()
    {
        if (s_slideMessage == "")
            return;
        
        // The slide message lasts 1000 ms.
        s_slideTimer += frameTime;

        if (s_slideTimer >= 1000)
        {
            s_slideMessage    = "";
            
            return;
        }

        s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
        
        // The message starts a quarter of the screen above the bottom and rises another quarter
        // over 1000 ms. With height 320 it moves from y 240 to 160.
        int yPos = s_screenHeight - ((s_screenHeight >> 1) >> 1) - (int)(s_slideTimer*(s_screenHeight >> 2)/1000);

        font_normal.SetCurrentPalette(0);
        font_normal.DrawString(s_g, s_slideMessage, s_screenWidth >> 1, yPos, 3);
    }
    
    //-----------------------------------------------------------------------------------------------------
    static void resetMessages(byte type)
    {
        // Type 0 clears every message and falls into type 4. Types 1, 2 and 3 clear the slide,
        // interface and bar message. Type 4 only stops blinking.
        switch (type)
        {
            case 0: s_slideMessage = "";
                    s_interfMsgId  = -1;
                    s_maxMessageTime  = -1;
                    s_barTimer  = -1;
                    s_barMessage = "";
                    // fall through: also stop the blinking message
            case 4: s_shouldBlink = false;
                    break;        
            case 1: s_slideMessage = "";
                    break;
        
            case 2: s_interfMsgId  = -1;
                    s_maxMessageTime  = -1;
                    break;
        
            case 3: s_barTimer  = -1;
                    s_barMessage = "";
                    break;
        }
    }
    
    //-----------------------------------------------------------------------------------------------------
    static void initBlinkingMesage(int str, int y)
    {
        // No blinking message is started or drawn while the sub-state is 20.
        if (s_gameSubState == 20)
            return;
        
        blinkStr      = str;
        s_shouldBlink    = true;
        s_blinkY         = y; 
    }

    //-----------------------------------------------------------------------------------------------------
    private static void drawBlinkingMessage()
    {
        if (s_shouldBlink)
        {
            if (s_gameSubState == 20)
                return;
            
            // 500 ms cycle: palette 0 for the first 250 ms, palette 2 for the rest.
            if ((s_stateTime%500) < 250)
            {
                font_small.SetCurrentPalette(0);
            }
            else
            {
                font_small.SetCurrentPalette(2);
            }
            
            font_small.DrawString(s_g, blinkStr, (s_screenWidth>>1) + 10, s_blinkY, 3);
        }
        
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static boolean isRaceCompleted(int a_trackIndex, int a_raceIndex)
    {
        // check to see if game finished
        if(s_missionsTime[a_trackIndex][a_raceIndex] >= 0)
            return true;
        
        return false;
    }
    //-----------------------------------------------------------------------------------------------------
    private static void Update_Sound_Question()
    {
        Menu_UpdateScrollMenu();
        if ((_keysPressed & 0xc020) != 0)
        {
            // Row 0 turns both music and effects off. Any other row turns both on.
            s_soundEnabled      = (s_menuPos == 0)? false : true;
            s_soundSfxEnabled   = s_soundEnabled;
            
            // Loading restarts from step 0 after the state change.
            setState(3);
            
            //Init loading
            s_loadingStep = 0;            
        }
    }
    //-----------------------------------------------------------------------------------------------------
    private static void Paint_Sound_Question()
    {
        //Refresh backbuffer of this screen
        if (s_game_refreshBB)
        {
            s_game_refreshBB = false;
            Menu_paintMenuSplash$11c48828(s_gBackBuffer, 0);
        }
        Menu_PaintMenu();
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void Update_Press_Any_Key()
    {
        //Check exit keys
        if (_keysPressed != 0)
        {
            setStateMenu(7, 0);
        }
    }
    //-----------------------------------------------------------------------------------------------------
    private static void Paint_Press_Any_Key()
    {
        //Refresh backbuffer of this screen
        if (s_game_refreshBB)
        {
            s_game_refreshBB = false;
            Menu_paintMenuSplash$11c48828(s_gBackBuffer, 0);
        }
        
        //Draw bb
        DrawBackBuffer();
        
        //Blinking text
        if ((s_game_refreshAll) || ((s_game_currentFrameNB % 20) <= 10))
        {
            s_game_refreshAll = false;
            
            //draw string
            int options_y = MENU_PRESS_ANY_KEY_Y;
            font_small.DrawString(s_g, 18, s_screenWidth >> 1, options_y, 33);
        }
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void SetLanguageFromLocale()
    {
        // get current lang
        String strCurrLang = "";
        strCurrLang = GetPhoneDefaultLangage();

        // Only the first two characters of the locale (as in "fr-FR") are compared, upper-cased.
        // Unmatched languages keep the current setting. BR and PT both select 5.
        strCurrLang = strCurrLang.substring(0, 2);
        strCurrLang = strCurrLang.toUpperCase();
        
        // set new language
        if(strCurrLang.compareTo("EN") == 0)
            s_current_language = 0;
        else if(strCurrLang.compareTo("FR") == 0)
            s_current_language = 1;
        else if(strCurrLang.compareTo("DE") == 0)
            s_current_language = 2;
        else if(strCurrLang.compareTo("IT") == 0)
            s_current_language = 3;
        else if(strCurrLang.compareTo("ES") == 0)
            s_current_language = 4;
        else if((strCurrLang.compareTo("BR") == 0) || (strCurrLang.compareTo("PT") == 0))
            s_current_language = 5;
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static String GetPhoneDefaultLangage()
    {
        // Comparing locale data
        String langCode = null;
         
        try 
        {     
            // Falls back to "EN" when the property is absent or reading it throws.
            langCode = System.getProperty("microedition.locale");
        }
        catch (Exception e)
        {       
            langCode = null;
        }
         
        // We should always have the langCode but just in case
        if(langCode == null)
        {
            return "EN";
        }
        return langCode;
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void Menu_setMetricFromLanguage()
    {
    	// Only language 0 uses non-metric units.
    	s_metric = (s_current_language == 0) ? false : true;
    }    
    //-----------------------------------------------------------------------------------------------------
    private static void Menu_drawLoadingBarBackground(int xPos, int yPos)
    {
        //Draw background
        Menu_paintMenuSplash$11c48828(s_g, 1);
        
        //Draw progress bar text
        font_normal.SetCurrentPalette(0);
        // Loading strings are stored one per language at consecutive ids from 11.
        font_normal.DrawString(s_g, 11 + s_current_language, xPos, yPos, 33);
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void Menu_drawLoadingBar$3b4dfe4b(int currentState, int numStates)
    {
    	s_rpm.SetCurrentPalette(0);
    	
        int xf = (s_screenWidth>>1) + (s_rpm.GetFrameWidth(1)>>1) + 2;
        int yf = (s_screenHeight>>1) - 6;
         
        //Get speedo circle center
        int x  = xf + s_rpm.GetFrameModuleX(0,0);
        int y  = yf + s_rpm.GetFrameModuleY(0,0);
         
        // The clip limits the repaint to a band above the speedo position, so the rest of the
        // loading screen is kept.
        s_g.setClip(0, yf - s_rpm.GetFrameHeight(1) - 20, s_screenWidth, s_rpm.GetFrameHeight(1)+10);
         
        
        Menu_paintMenuSplash$11c48828(s_g, 1);
        
        //Draw speedo
        s_rpm.PaintFrame(s_g, 1,
                        xf,
                        yf,
                         0
                         );
 
        //Draw speedo needle
        
        int radius = ((s_rpm.GetFrameWidth(1)>>1) -7);
        
        //Compute line angle
        int radians = 1024 + 512;
         
        // The needle sweeps 3072 angle units from a start of 1536. At step 5 of 10, (3*2048*5)>>1
        // = 15360, and 15360 / 10 = 1536, giving 3072. numStates must be above zero.
        radians += ((3*2048*currentState)>>1)/numStates;            

        // cMath cos and sin are scaled by 4096, hence the shift by 12.
        int x_end = x + ((radius * cMath.cos(radians)) >> 12);
        int y_end = y + ((radius * cMath.sin(radians)) >> 12);
        
         
        s_g.setColor(0x00EE0705);
        // Nine offset copies draw a thick red needle, then a thin yellow line is drawn over its
        // centre.
        for (int i = -1; i<=1; i++)
        {
            for (int j = -1; j<=1; j++)
                s_g.drawLine(x+i , y+j, x_end+i, y_end+j);
        } 
        
        
        s_g.setColor(0x00FED31F);
        s_g.drawLine(x, y, x_end, y_end);
        
        
        //Draw percent 
        int val = currentState*100/numStates;
        // Frame 5 + d shows digit d. For 57, the tens digit paints frame 10 and the units digit
        // frame 12.
        int i = val;
        
        int pr = val;
            
        if (i>=100)
        {
            s_rpm.PaintFrame(s_g, 5+i/100,
                    xf + s_rpm.GetFrameModuleX(2,0),
                    yf + s_rpm.GetFrameModuleY(2,0),
                     0
                     );
            i%=100;
        }            
        // The tens test uses the unreduced value so that 100 still draws a tens 0 after i becomes
        // 0.
        if (pr>=10)
        {
            s_rpm.PaintFrame(s_g, 5+i/10,
                    xf + s_rpm.GetFrameModuleX(3,0),
                    yf + s_rpm.GetFrameModuleY(3,0),
                     0
                     );        
            i%=10;
        }
        s_rpm.PaintFrame(s_g, 5+i%10,
                xf + s_rpm.GetFrameModuleX(4,0),
                yf + s_rpm.GetFrameModuleY(4,0),
                 0
                 );
        
      
        
    }
    
    //-----------------------------------------------------------------------------------------------------
        private static void Menu_DrawLoadingScreen$2563266(int nbLoadingSteps)
        {
            if (s_game_refreshAll)
            {
                s_game_refreshAll = false;
                
                //Clear screen
                s_g.setColor(0);
                // The screen is cleared and the background drawn only on a full refresh. Later
                // frames only redraw the speedo.
                s_g.fillRect(0, 0,
                             s_screenWidth, s_screenHeight);
                
                //Draw progress bar
                final int yPos = 55;
                Menu_drawLoadingBarBackground(s_screenWidth >> 1, yPos);
                
            }
    
            //Update progress bar
            Menu_drawLoadingBar$3b4dfe4b(s_loadingStep, nbLoadingSteps);
        }
        
    //-----------------------------------------------------------------------------------------------------
        private static void Menu_DrawLevelLoadingScreen$2563266(int nbLoadingSteps)
        {
            if (s_game_refreshAll)
            {
                s_game_refreshAll = false;
                
                //Clear screen
                s_g.setColor(0);
                s_g.fillRect(0, 0,
                             s_screenWidth, s_screenHeight);
                
                //Draw progress bar
                final int yPos = 55;
                Menu_drawLoadingBarBackground(s_screenWidth >> 1, yPos);
                
            }
    
            //Update progress bar
            Menu_drawLoadingBar$3b4dfe4b(s_loadingStep, nbLoadingSteps);
        }    
    
        //-----------------------------------------------------------------------------------------------------
        private static void showAlert(String msg)
        {
            s_dbgOnPhone = new Alert(msg);
            s_dbgOnPhone.setTimeout(Alert.FOREVER);
            
            s_dbgOnPhone.setString(msg);
            
            // FOREVER keeps the alert up until dismissed, then the display returns to the game
            // canvas.
            GloftNSR3.s_display.setCurrent(s_dbgOnPhone, GloftNSR3.s_cGameInstance);
        }
            
    
    /*************************************************************************************
    *
    *   Level Paused
    *
    **************************************************************************************/
    private static void Update_Level_Paused()
    {
        Menu_UpdateScrollMenu();
        
        // Going back restores the row that was selected before the menu opened.
        if ((s_RSK >= 0) && 
            ((_keysPressed & 0x10000) != 0)
           )
        {
            s_gameState        = 25;
            s_menuPos = s_prevMenuSelection;
        }
        
        if (((_keysPressed & 0xc020) != 0) || (_keysPressed & 0x8000) != 0)
        {       
            // Options 256 and 30 make no click here. Option 30 clicks on left or right below.
            if ((menuOptions[s_menuPos] != 256) && (menuOptions[s_menuPos] != 30))
                Snd_play(8, 1);
            
            switch(menuOptions[s_menuPos])
            {
                case 22:
                    setStateMenu(38, 0);
                    // The same condition picks the return row in cases 22, 26, 260 and 261. It
                    // differs by one row between the two branches, so change them together.
                    if( (s_gameSubState == 0) || s_bIsInstantPlay || ((isGameBegining()) && (s_beginGameStep == 0)))
                    {
                        s_prevMenuSelection = 3;
                    }
                    else
                    {
                        s_prevMenuSelection = 4;
                    }
                    break;
                    
                case 26:
                    setStateMenu(9, 0xF4);
                     
                    if( (s_gameSubState == 0) || s_bIsInstantPlay || ((isGameBegining()) && (s_beginGameStep == 0)))
                    {
                        s_prevMenuSelection = 4;
                    }
                    else
                    {
                        s_prevMenuSelection = 5;
                    }
                    
                    s_gameNextState = 22;
                    break;    
                    
                case 40:
                    setStateMenu(22, 0);
                    bGamePaused = false;
                    setSubState(10);
                    s_nextRace  = s_currentSelectedRace;
                    s_loadingStep = 0;
                    break;
                    
                case 256:
                	s_gameState=  25; 
                    break;
                    
                case 258:
                    // Ignored while the game is beginning.
                    if (isGameBegining())
                        return;
                    
                    initConfirmQuestion(290);
                    
                    s_prevMenuSelection = 2;
                    if (s_bIsInstantPlay)
                    {
						s_gameNextState     = 21;
                    }
                    else
                    {
                        s_gameNextState     = 22;
                        s_gameNextSubState  = 8;
                        s_loadingStep       = 0;
                        s_game_refreshAll	= true;
                        s_showAfterRaceMessage = false;
                    }
                    break;
                    
                case 259:
                    initConfirmQuestion(293);
                    
                    s_prevMenuSelection = 1;
                    s_gameNextState     = 22;
                    // With no current race the game goes back to sub-state 0. Otherwise the race
                    // is reloaded from step 0 as a restart.
                    if (s_currentRace == -1)
                    {
                        s_gameNextSubState = 0;
                    }
                    else
                    {
                        s_gameRestarted    = true;
                        s_gameNextSubState = 2;
                        s_loadingStep      = 0;
                    }
                    break;
                    
                case 260:
                    initConfirmQuestion(291);
                    
                    //Confirm question
                    s_gameNextState    = 21;
                    s_loadingStep          = 0;
                    
                    if (s_gameSubState == 0 || s_bIsInstantPlay || ((isGameBegining()) && (s_beginGameStep == 0)))
                    {
                        s_prevMenuSelection = 5;
                    }
                    else
                    {
                        s_prevMenuSelection = 6;
                    }
                    break;
                    
                case 261:
                    initConfirmQuestion(292);
                    s_prevMenuSelection = (s_gameSubState == 0 || s_bIsInstantPlay || ((isGameBegining()) && (s_beginGameStep == 0)))? 6 :7;
                     
                    //Confirm question
                    s_gameNextState    = 28;
                    
                    Menu_updateOptionValues();
                    break;
                    
                case 267:
                    setStateMenu(22, 0);
                    bGamePaused = false;
                    setSubState(9);
                    s_currentSelectedTrack = s_currentTrack;
                    s_currentSelectedRace  = (byte) s_currentRace;
                    updateSelectedRace(s_gameState == 33, 0, true);
                    s_game_refreshAll = true;
                    break;
                    
               default:
                    Menu_updateOptionValues();
                    break;
            }
        }
        
        // Left and right keys change option values. Only options 30 and 34 click.
        if ( ((_keysPressed & 0x1010) != 0) ||
             ((_keysPressed & 0x2040) != 0)
           )
        {
            Menu_updateOptionValues();
            if  ((menuOptions[s_menuPos] == 30) ||
                 (menuOptions[s_menuPos] == 34))
                Snd_play(8, 1);
        }
        
    }
    //-----------------------------------------------------------------------------------------------------
    private static void Paint_Level_Paused()
    {
        Menu_PaintMenu();
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void Update_Level_Resume()
    {
    	setState(22);
        bGamePaused = false;
        // Sub-state 0 resumes the looping free-run sound. Sub-state 6 replays the race sound once.
        if  (s_gameSubState == 0)
        {
            Snd_play(getIdForFreeRunSound(), PLATFORM.s_ingameSoundLoop);
        }
        else
        if (s_gameSubState == 6)
        {
            Snd_play(s_raceSoundId, 1);
        }
        
		setState(22);
        bGamePaused = false;
    }
    
    //-----------------------------------------------------------------------------------------------------
    private static void Update_Level_Paused_Options()
    {
        Menu_UpdateScrollMenu();
        
        if ((s_RSK >= 0) && ((_keysPressed & 0x10000) != 0))
        {
            setStateMenu(23, s_prevMenuSelection);
        }
        
        if (((_keysPressed & 0xc020) != 0) || 
          ((_keysPressed & 0x8000) != 0) ||
          ((_keysPressed & 0x1010) != 0) ||
          ((_keysPressed & 0x2040) != 0))
        {                              
            Menu_updateOptionValues();
        }
    }
    //-----------------------------------------------------------------------------------------------------
    private static void Paint_Level_Paused_Options()
    {
        Menu_PaintMenu();
    }
    
    private static void initCountDown(int angle, int centerX, int centerY, int centerZ)
    {
        mCountDownAngle = angle;
        mCountDownX = centerX;
        mCountDownY = centerY;
        mCountDownZ = centerZ;
        // Four countdown items start with only the rotating flag (2) and without the visible flag
        // (1). Their yaws are staggered a quarter turn apart, so they come into view one after
        // another.
        for (int i = 0; i < 4; i++)
        {
            mCountDownFlags[i] = 2;
            mCountDownDistance[i] = 0;
        }
        mCountDownYaws[0] = 0;
        mCountDownYaws[1] = -16384;
        mCountDownYaws[2] = -32768;
        mCountDownYaws[3] = -49152;
        // Starting at 250 means the first update does not wait for a freeze.
        mFreezeCounter = 250;
        mCanGOO = false;
        mIsCountdownAlive = true;
        Snd_play(9, 1);
    }
    
    private static void updateCountDown()
    {
        for (int i = 0; i < 4; i++)
        {
            // While frozen, the whole update waits 250 ms of accumulated frame time, and the break
            // skips every item. Only the frozen branch advances the counter.
            if (mFreezeCounter < 250)
            {
                mFreezeCounter += frameTime;
                break;
            }
            if ((mCountDownFlags[i] & 2) != 0)
            {
                // At 28 units per ms a quarter turn of 16384 takes about 585 ms.
                mCountDownYaws[i] += 28 * frameTime;
                if (mCountDownYaws[i] >= 0)
                {
                    // Once the yaw reaches 0 the item becomes visible and keeps rotating (both
                    // bits set).
                    mCountDownFlags[i] = (byte)(3);
                }
                if (mCountDownYaws[i] >= 16384)
                {
                    // Stops rotation exactly at 16384 and starts a 250 ms freeze before anything
                    // else moves.
                    mCountDownFlags[i] = (byte)(mCountDownFlags[i] & ~2);
                    mCountDownYaws[i] = 16384;
                    mFreezeCounter = 0;
                    break;
                }
            }
            if ((mCountDownFlags[i] & 2) == 0)
            {
                // Distance grows by 200 per frame, not per ms. After 5 frames it reaches 1000,
                // passes 800 and the item is hidden.
                mCountDownDistance[i] += 200;
            }
            if (mCountDownDistance[i] > 800)
            {
                mCountDownFlags[i] = (byte)(mCountDownFlags[i] & ~1);
            }
        }
        for (int i = 0; i < 4; i++)
        {
            // The yaw is kept at 16 times finer steps than the angle cMath takes, so a
            // quarter-turn yaw of 16384 adds 1024 here.
            int fi = mCountDownAngle + (mCountDownYaws[i] >> 4);
            // Places each item at the point (1000, 1000) rotated by fi about the countdown centre,
            // so x = cos - sin and y = sin + cos, scaled by 4096 and shifted back by 12.
            mCountDownPos[i][0] = mCountDownX + (((((1000 * cMath.cos(fi)) >> 12) - ((1000 * cMath.sin(fi)) >> 12))));
            mCountDownPos[i][1] = mCountDownY + (((((1000 * cMath.sin(fi)) >> 12) + ((1000 * cMath.cos(fi)) >> 12))));
            mCountDownPos[i][2] = mCountDownZ;
        }
        // GO is allowed once the last item has stopped rotating.
        if ((mCountDownFlags[3] & 2) == 0)
        {
            mCanGOO = true;
        }
    }
    
    private static void postUpdateCountDown()
    {
        if (mFreezeCounter < 250)
        {
            mFreezeCounter += frameTime;
            return;
        }
        // After GO only item 3 keeps moving out. The countdown ends once it is past 1200.
        mCountDownDistance[3] += 200;
        if (mCountDownDistance[3] > 1200)
        {
            mIsCountdownAlive = false;
        }
    }
    
    private static void renderCountDown(Graphics3D g3d)
    {
        // Drawn from item 3 down to 0.
        for (int i = 3; i >= 0; i--)
        {
            if ((mCountDownFlags[i] & 1) != 0)
            {
                int _angle = (s_camYaw - 2048);
                mCountDown.mModelTrans.setIdentity();
                mCountDown.mModelTrans.postTranslate(mCountDownPos[i][0] / PLATFORM.mCoord2JsrDivider, (mCountDownPos[i][1]) / PLATFORM.mCoord2JsrDivider, (mCountDownPos[i][2]) / PLATFORM.mCoord2JsrDivider);
                // postRotate takes degrees. Dividing by 11.37 converts the engine angle.
                mCountDown.mModelTrans.postRotate(_angle / 11.37F, 0.0F, 0.0F, 1.0F);
                mCountDown.mModelTrans.postTranslate(0.0F, mCountDownDistance[i] / PLATFORM.mCoord2JsrDivider, 0.0F);
                // Past 8192, halfway through its quarter turn, the item uses animation i. Before
                // that it uses 4 + i.
                if (mCountDownYaws[i] > 8192)
                {
                    mCountDown.renderAnim(g3d, 0, i);
                }
                else
                {
                    mCountDown.renderAnim(g3d, 0, 4 + i);
                }
            }
        }
    }
    
    private static void render2DCountDown()
    {
        // Only the highest-numbered visible item is considered, and it is drawn only once past the
        // halfway yaw.
        for (int i = 3; i >= 0; i--)
        {
            if ((mCountDownFlags[i] & 1) != 0)
            {
                if (mCountDownYaws[i] > 8192)
                {
                    mCountDownSprite.PaintFrame(s_g, i, s_screenWidth >> 1, s_screenHeight >> 1, 0);
                }
                break;
            }
        }
    }

    private static void updateCountDownMinigame()
    {
        if ((_keysCurrent & 0x4424) != 0)
        {
            // Rise and fall are per 1024 ms of frame time. With frameTime 50 the RPM gains 390
            // while a key in 0x4424 is held, or loses 341 otherwise.
            minigameRPM += (8000 * frameTime) >> 10;
        }
        else
        {
            minigameRPM -= (7000 * frameTime) >> 10;
        }
        if (minigameRPM < 0)
        {
            minigameRPM = 0;
        }
        if (minigameRPM >= 6000)
        {
            
            minigameRPM = 6000;
        }
    }

    private static void countDownMinigameResult()
    {
        startWithTurbo = false;
        // With the clamp at 6000, the turbo start window is 4500 to 6000 inclusive.
        if (minigameRPM >= 4500 && minigameRPM < 6500)
        {
            // A good start fills the NOS capacity.
            s_playerCar.mNOSCapacity = 1000000;
            startWithTurbo = true;
        }
    }
}
