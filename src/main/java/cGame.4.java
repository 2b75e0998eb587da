import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas drives the whole game: run() loops updates and repaints until s_gameState becomes -1,
 * and all game state is static.
 */
public final class cGame extends Canvas implements Runnable, DISPLAY
{
 
    static int s_lastSoundId = -1;
    static int s_sndPlaying;
   
    static boolean s_sndRecreateBigSounds = false;
    public static boolean is_soundPlay = true;
 
    

    static long s_newStateTime = 0L;

    /**
     * Entries combined with 0x1000 are locked menu options.
     */
    final static int k_menuMainOption_IGP[] =
        new int[] {
          0x1000 | 5, 6, 0x1000 | 17, 0x1000 | 3, 0x1000 | 8, 0x1000 | 9, 15, 33, 7, 18, 8, 8, 19 };
    
     final static int k_menuMainOption_NONIGP[] =
        new int[] {
            0x1000 | 5, 6, 0x1000 | 17, 0x1000 | 3, 0x1000 | 8, 0x1000 | 9, 15, 33, 7, 18, 8, 8, 19 };
    
 
   /**
    * This starts as the non-IGP list; loadInit replaces it once IGP availability is known.
    */
   static int k_menuMainOption[] = k_menuMainOption_NONIGP;
     
 
    final static int k_menuMainOption_GLIVE[] =
        new int[] { 0x1000 | 5, 6, 0x1000 | 17, 0x1000 | 3, 0x1000 | 8, 0x1000 | 9, 15, 33, 7, 18, 46, 22, 23, 24, 8, 8, 19 };

 
    final static int k_menuMainOption_NONGLIVE[] =
        new int[] { 0x1000 | 5, 6, 0x1000 | 17, 0x1000 | 3, 0x1000 | 8, 0x1000 | 9, 15, 33, 7, 18, 8, 22, 23, 24, 8, 8, 19 };
    
    static int s_phoneManufacturer;
    static int s_phoneModel;

  
    static int frameTime = 66;
   
    int   nrUpdates;
    
    static boolean s_bIsFlipped = false;
    static int[]   s_pageWidth  = new int[ 5 ];

   static int END_GAME_STEPS=9;

    
    static int   s_gameState        = -1;
    static int   s_gameSubState     = 0;

    static int    s_skipRender      = 0;
    

    static boolean s_useVibration    = false;
  
    static boolean b_isIGPNew = false;


   
    
    static Graphics s_g = null;
   
 
 
    static long   s_fpsTime         = 0;
    static int    s_slowMotionFrames= 0;
    static long   s_updateTimer     = 0;

   
    static long   s_frameCounter    = 0;

    static ASprite font_normal;
    static ASprite font_small;	
    static ASprite font_interface;
    static ASprite font_interface_numbers;

    static ASprite menuArrows;

    static int s_LSK;
    static int s_RSK;

    static int s_menuPos;
    static int s_menuItemCount;
    static int s_menuBG;
    static int s_menuTitle;
    static int s_menuAlignment;
    static int s_menuX;
    static int s_menuY;
    static int s_menuOptionsHeight;

    static Image s_logo;

    

    static int    s_game_frameDT      = 0;
    static long   s_game_totalExecutionTime = 0;
    static int    s_game_currentFrameNB = 0;
    static int    s_dt                  = 0;

    static int    s_current_language  = -1;
    static boolean s_bChangeLanguage  = false;

    static boolean s_game_refreshAll   = false;
    static boolean s_game_refreshMenu  = false;
   
    static int  s_screenWidth  = 240;
    static int  s_screenHeight = 320;

    static boolean s_soundEnabled = true;
    static boolean s_optionAutoBrake = false;

    static int[] menuOptions = null;
    static int[] menuOptionsValues = null;
    
    static boolean isPaused = false;
    static int s_nbFramesRefreshAllAtInterrupt=0;
    static boolean bGamePaused = false;
    static boolean s_bIsInPaint = false;

    static byte[] s_font_mapping;

    static int s_interfaceTop;
    static int s_interfaceBottom_height;
    static int s_viewportHeight;

    static String s_midletVersion;

    static int[] s_mainMenuAnimCenterPos, s_mainMenuAnimPos;
    private static void Menu_PaintMainMenu()
    {
      

        DrawBackBuffer();  

       
      
          font_normal.SetCurrentPalette(1);
          font_normal.DrawString(s_g, 35, 10, s_screenHeight >> 4, Graphics.LEFT | Graphics.VCENTER);


     
        for(int i = 0; i < s_menuItemCount; ++i)
        {
            // the selected option slides towards its center position, the others slide back out
            if(i == s_menuPos && !isOptionLocked(i))
            {
                // The selected option moves 5 pixels per frame, the others 8. From s_menuX 120 to
                // a centre of 80 takes 8 frames in and 5 out. Both position arrays need at least
                // s_menuItemCount entries.
                if((s_mainMenuAnimPos[i] -= 5) < s_mainMenuAnimCenterPos[i])
                    s_mainMenuAnimPos[i] = s_mainMenuAnimCenterPos[i];
            }
            else
            {
                if((s_mainMenuAnimPos[i] += 8) > s_menuX)
                    s_mainMenuAnimPos[i] = s_menuX;
            }

            if (i != s_menuPos) 
            {
                s_menuSplashSelection.PaintFrame(s_g, 0, 0, s_menuY + (i * s_menuOptionsHeight), 0);
            }

            

           
            drawMenuOption(i, s_mainMenuAnimPos[i], s_menuY + (i * s_menuOptionsHeight),s_menuAlignment, font_normal,0 ); 
        }

     
        DrawSoftKeys();
    }

    private static void Menu_OptionsMenu()
    {
        if( s_game_refreshAll || s_game_refreshMenu )
        {
            s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
         

            DrawBackBuffer();
        }


        // The flags are cleared before drawing, so the menu is redrawn only after a change, a
        // resume or a refresh request.
        if( s_game_refreshAll || s_game_refreshMenu )
        {
            s_game_refreshAll = false;
            s_game_refreshMenu = false;

            if(s_menuTitle >= 0)
            {              
                font_normal.SetCurrentPalette(1);
                font_normal.DrawString(s_g, s_menuTitle, 10, s_menuY - 2*s_menuOptionsHeight, Graphics.LEFT | Graphics.VCENTER);
            }

        

            DrawSoftKeys();

       
            for(int i = 0; i < s_menuItemCount; ++i)
            {
                 if( i != s_menuPos )
                 {
                     s_menuSplashSelection.PaintFrame(s_g, 0, 0, s_menuY + (i * s_menuOptionsHeight), 0);
                 }

               // Option text starts at one eighth of the width, which is 30 pixels on a 240-wide
               // screen.
               drawMenuOption(i, s_screenWidth >> 3, s_menuY + (i * s_menuOptionsHeight), Graphics.LEFT | Graphics.VCENTER, font_normal,0);
                
            }         
        }
    }

    private static void drawGradientLine(Graphics gr, int beginX, int endX, int y, int col1, int col2)
    {
        drawGradientLine(gr, beginX, endX, y, 1, col1, col2);
    }

    private static void drawGradientLine(Graphics gr, int beginX, int endX, int y, int height, int col1, int col2)
    {       
        int minX = beginX < endX ? beginX : endX;
        int beginXabsoluteValue = minX;
        int endXcount = beginX > endX ? beginX : endX;
        // The span is split into ten strips, each at least one pixel wide; a span of 240 gives
        // step 24.
        int step = (endXcount - minX) / 10;
        if (step < 1) step = 1;

        int red1 = (col1 >> 16) & 0xFF;
        int green1 = (col1 >> 8) & 0xFF;
        int blue1 = col1 & 0xFF;

        int red2 = (col2 >> 16) & 0xFF;
        int green2 = (col2 >> 8) & 0xFF;
        int blue2 = col2 & 0xFF;
        int deltaRed = red2-red1;
        int deltaGreen = green2-green1;
        int deltaBlue = blue2-blue1;

        while (minX < endXcount)
        {
            // The colour weight is the distance left to endXcount, so the first strip gets col2
            // and the colour moves towards col1 going right. With 0xFF0000 to 0xFFFFFF over
            // 0..240, green runs 255, 229 and so on down to 25, so the line fades from white to
            // red. When beginX equals endX the loop never runs, so the divisor is never zero.
            gr.setColor(red1 + (deltaRed * (endXcount - minX)) / (endXcount - beginXabsoluteValue),
                        green1 + (deltaGreen * (endXcount - minX)) / (endXcount - beginXabsoluteValue),
                        blue1 + (deltaBlue * (endXcount - minX)) / (endXcount - beginXabsoluteValue));

            gr.fillRect(minX, y, step, height);
            minX += step;
        }
    }

    private static void Menu_drawIngameBackground()
    {

        if(s_game_refreshMenu)
        {
          
                Paint_Level_Play();

            // The level is painted first, so the options drawn over it must repaint in full.
            s_game_refreshAll = true;

            // The box fits all rows plus 10 pixels, with 3 extra rows for titles 32, 251 and 22
            // and 4 for any other title. For example, 4 rows of 20 with title 22 give 150, centred
            // at y 85 on a 320 screen.
            int h = (s_menuOptionsHeight * s_menuItemCount) + 10;
            if (s_menuTitle == 32 || s_menuTitle == 251 || s_menuTitle == 22 || s_menuTitle == 32)
           {
                  h += 3 * s_menuOptionsHeight  ;
            }
            
            else if(s_menuTitle >= 0)
            {
                h += (4 * s_menuOptionsHeight);
            }

            int y = (s_screenHeight - h) / 2;

           

            DrawSoftKeys();
            drawTransparentRect(0, y, s_screenWidth, h);
          
        }
    }

    private static void drawMenuOption(int id, int x, int y, int alignment, ASprite font,int COLOR_SELET)
    {
        
        if (id == s_menuPos && !isOptionLocked(id))
        {
            if (s_menuBG == 1)
            {
                // The clip limits the splash to the selected row, a band s_menuOptionsHeight tall
                // centred on y; the full-screen clip is restored afterwards.
                s_g.setClip(0, y - (s_menuOptionsHeight >> 1), s_screenWidth, s_menuOptionsHeight);
                s_menuSplash.SetCurrentPalette(1);
                s_menuSplash.PaintFrame(s_g, 0, 0, 0, 0);
               
            }

            // The two lines mark the top and bottom edges of the selected row, one pixel inside
            // the band.
            drawGradientLine(s_g, 0, s_screenWidth, y - (s_menuOptionsHeight >> 1) + 1, 0xFF0000, 0xFFFFFF);
            drawGradientLine(s_g, 0, s_screenWidth, y + (s_menuOptionsHeight >> 1) - 1, 0xFF0000, 0xFFFFFF);

            if (s_menuBG == 1)
                s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
        
        }

        int op = menuOptions[id];
        // The 0x1000 lock flag is stripped to get the string id; locked options keep the font's
        // current palette.
        if ((op & 0x1000) != 0)
        {
            op ^= 0x1000;
           
          
        }
        else
       
            font.SetCurrentPalette(COLOR_SELET);

           if (op == 23)
           {
               font.SetCurrentPalette(1);
           }

           if (op == 24)
           {
               font.SetCurrentPalette(1);
           }

           // A value of -1 from Menu_setOptionsValues draws the label alone.
           if (menuOptionsValues[id] >= 0)
           {
               font.DrawString(s_g, getString(op) + (getString(menuOptionsValues[id])), x, y, alignment);
           }
           else
           {
               font.DrawString(s_g, op, x, y, alignment);
           }



           if (op == 23 && b_isIGPNew && !IGP.wasVisited())
           {
              
               int nFrames = menuArrows.GetAFrames(0);

               // The arrow animates with the global frame count. It sits 25 pixels left of x minus
               // ASprite._text_w, read after the text is drawn.
               menuArrows.PaintAFrame(s_g, 0, s_game_currentFrameNB % nFrames, x - ASprite._text_w - 25, y, 0);

           }
         

            if (op==24 && b_isIGPNew && !IGP.wasGLiveVisited())
            {


                int nFrames = menuArrows.GetAFrames(0);
           
                menuArrows.PaintAFrame(s_g, 0, s_game_currentFrameNB % nFrames, x - ASprite._text_w - 25, y, 0);

            }

            if (op==24 && b_isIGPNew && !IGP.wasGLiveVisited() && IGP.wasVisited())
            {


                int nFrames = menuArrows.GetAFrames(0);
           
                menuArrows.PaintAFrame(s_g, 0, s_game_currentFrameNB % nFrames, x - ASprite._text_w - 25, y, 0);

            }


       
    }

    // an option flagged with 0x1000 is locked
    private static boolean isOptionLocked(int id)
    {
        // A null array or an out-of-range id counts as unlocked.
        if (menuOptions != null && id >= 0 && id < menuOptions.length)
        {
            if ((menuOptions[id] & 0x1000) != 0)
                return true;
        }

        return false;
    }

    private static void DrawSoftKeys()
    {
        DrawSoftKeyLabels();
    }

    private static void DrawSoftKeyLabels()
    {
       
        // State 9 shows no softkey labels.
        if( s_gameState == 9 )
            return;

        font_small.SetCurrentPalette(0);

        if ((PLATFORM.bInverseSoftkeys))
        {

            menuArrows.GetFrameWidth(1);

            // Labels with id 0 or below are hidden, and the left label also while the highlighted
            // option is locked.
            if (s_LSK > 0)
            {
                if (!isOptionLocked(s_menuPos))
                {
                    font_small.DrawString(s_g, s_LSK, 4, s_screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
            if (s_RSK > 0)
            {

                font_small.DrawString(s_g, s_RSK, s_screenWidth - 4, s_screenHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);

            }
        }
        else
        {


            if (s_LSK > 0)
            {
                if (!isOptionLocked(s_menuPos))
                {
                    font_small.DrawString(s_g, s_LSK, 4, s_screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
            if (s_RSK > 0)
            {


                font_small.DrawString(s_g, s_RSK, s_screenWidth - 4, s_screenHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);


            }
        }
    }

    private static void Menu_setOptionsValues()
    {
        // Ids 37 and 38 are the on and off value strings for toggles. s_menuItemCount must not
        // exceed the 11 entries of menuOptionsValues.
        for (int i = 0; i < s_menuItemCount; i++)
        {
            if (menuOptions[i] == 29)
                menuOptionsValues[i] = s_soundEnabled ? 37 : 38;
           
            else if (menuOptions[i] == 30)
                menuOptionsValues[i] = s_soundEnabled ? 37 : 38;
           
            else if (menuOptions[i] == 31)
                menuOptionsValues[i] = s_useVibration ? 37 : 38;

            else if (menuOptions[i] == 34)
                menuOptionsValues[i] = s_optionAutoBrake ? 37 : 38;
           
           
            else
                menuOptionsValues[i] = -1;
        }
    }

    private static void Menu_updateOptionValues()
    {
        boolean bUpdate = false;

        // Options 29 and 30 both toggle s_soundEnabled.
        if (menuOptions[s_menuPos] == 29)
        {
             System.out.println("music");
         
            s_soundEnabled = !s_soundEnabled;
            menuOptionsValues[s_menuPos] = s_soundEnabled ? 37 : 38;
              
            // In states 8 and 38, toggling starts sound 8 if nothing is playing.
            if (((s_gameState == 8) || (s_gameState == 38)))
            {
                
                if(!Snd_isPlaying())
                   Snd_play(8,1);

                s_game_refreshAll = true;
               

            }

            bUpdate = true;
           
            
        }
      
        else if (menuOptions[s_menuPos] == 30)
        {
              System.out.println("sound");
            s_soundEnabled = !s_soundEnabled;
            menuOptionsValues[s_menuPos] = s_soundEnabled ? 37 : 38;

            if (((s_gameState == 8) || (s_gameState == 38)))
            {
                if(!Snd_isPlaying())
                   Snd_play(8,1);

                s_game_refreshAll = true;

               
             
            }


            
            bUpdate = true;
           
        }
        else if (menuOptions[s_menuPos] == 31)
        {
            s_useVibration = !s_useVibration;
            menuOptionsValues[s_menuPos] = s_useVibration ? 37 : 38;

            if (s_gameState == 8)
                s_game_refreshAll = true;

            bUpdate = true;
           
        }

        else if (menuOptions[s_menuPos] == 34)
        {
            s_optionAutoBrake = !s_optionAutoBrake;
            menuOptionsValues[s_menuPos] = s_optionAutoBrake ? 37 : 38;
           
            if (s_gameState == 8)
                s_game_refreshAll = true;

            bUpdate = true;
           
        }

        else
        {
            // Any other option leaves s_game_refreshMenu unchanged.
            return;
        }

        s_game_refreshMenu = bUpdate;
       
    }

    
   static ASprite s_menuSplash;


   static ASprite s_menuSplashSelection;
    static ASprite s_menuSplashPressAnyKey;
  
    
    private static void Menu_paintMenuSplash(Graphics g, int pal)
    {
        ASprite pic;

        if(s_gameState == 6)
        {
            pic = s_menuSplashPressAnyKey;
        }
        else
        {
            s_menuSplash.SetCurrentPalette(pal);
            pic = s_menuSplash;
        }

        pic.PaintFrame(g, 0, 0, 0, 0);
    }

    private static void UpdateTime()
    {
  
        if( s_slowMotionFrames > 0 )
        {
            // With more than 15 slow-motion frames left, frameTime is 4 ms. It then climbs back
            // towards 66 as the counter runs down: 15 left gives 6, 10 gives 26, 1 gives 62.
            frameTime = ( s_slowMotionFrames <= 15 ) ? ( 66 - ( s_slowMotionFrames * 4 ) ) : 4;
            s_slowMotionFrames--;
        }
        else
        {
            frameTime = 66;
        }
    }

    cGame()
    {
        setFullScreenMode(true);
        s_frameCounter = 0L;
        setState(100);
        setSubState(0);
        isPaused = false;
    }
    
    public final void hideNotify()
    {
        // Leaving the screen in states 6 or 7 clears is_soundPlay.
        if ((s_gameState == 7) || (s_gameState == 6) )
        {
            is_soundPlay = false;
          
           
           
         
        }
      
        Game_pause();
    }

    public final void showNotify()
    {
        // Each time the canvas is shown again, its size goes back to 240x320, replacing what
        // sizeChanged stored.
        s_screenWidth = 240;
        s_screenHeight = 320;
        s_screenWidth  = 240;
        s_screenHeight = 320;

        Game_resume();
       
    }

    static void Game_pause()
    {
        s_lastSoundId=((s_gameState == 7) || (s_gameState == 6) ) 
                    ? -1
                    : -1 ;


        // A second pause returns here, but s_lastSoundId above is reset either way.
        if( isPaused )
        {
            return;
        }

        s_updateTimer = System.currentTimeMillis();

        try
        {
            if (Snd_isPlaying())
            {
                // Sound ids below 8 are paused and the rest stopped; s_sndPlaying set to -1
                // records that nothing was playing.
                if( s_sndPlaying < 8 )
                {
                    Snd_pause();
                }
                else
                {
                    Snd_stop();
                }
            }
            else
            {
                 s_sndPlaying = -1;
            }
        }
        catch (Exception e)
        {e.printStackTrace();
        }

        isPaused = true;

        s_sndRecreateBigSounds = false;
         
         Sfx_stop();
         
        try
        {
            Thread.sleep( 200 );
        }
        catch( Exception e ){}
        Snd_stop();
    }

    static void Game_resume()
    {
       
        if( !isPaused )
        {
            return;
        }

        // Manufacturer 2 models 16 and 17 wait 200 ms before resuming.
        if( s_phoneManufacturer == 2 && ( s_phoneModel == 16 || s_phoneModel == 17 ) )
        {
            try
            {
                Thread.sleep( 200 );
            }
            catch( Exception e ){}
        }

        DisableKeys(0);
        // Restarting the timer keeps the fixed-step loop from replaying the time spent paused.
        s_updateTimer = System.currentTimeMillis();

        s_game_refreshAll = true;
        s_game_refreshMenu = true;
        bGamePaused = true;
        s_nbFramesRefreshAllAtInterrupt = 10;

       
            Snd_stop();

       
        if(s_gameState==22)
            s_updateTimer = System.currentTimeMillis();

        // During play (states 22 and 25), substates 0, 5 and 6 open menu 23 on resume; other
        // substates clear bGamePaused so play continues.
        if( s_gameState == 22 ||
            s_gameState == 25 )
        {
            if( s_gameSubState == 0 ||
                s_gameSubState == 6 ||
                s_gameSubState == 5 )
            {
                setStateMenu( 23, 0 );
                
            }
            else
            {
                
                bGamePaused       = false;
                
              
            }
        }

        if( s_gameState == 11 || s_gameState == 5)
            s_menuPos = 0;

        isPaused = false;
        s_newStateTime = 0L;

        if( s_gameState == 7 ||
            s_gameState == 6 ||
            s_gameState == 33 )
        {
            s_newStateTime = 0L;
        }

        if( !PLATFORM.bOnlyOnePrefetchedSound )
        {
            s_sndRecreateBigSounds = true;
        }
    }

    static void Game_destroy()
    {

       cTexture.poolUnload();

    }
      public final void run()
    {
     
        long lastFrameTime = 0;


        
        try
        {
            s_updateTimer = System.currentTimeMillis();
            s_fpsTime = s_updateTimer;

            
            while (true)
            {
                // State -1 ends the loop, and the MIDlet is then destroyed. The same happens when
                // any exception escapes the loop.
                if (s_gameState == -1)
                    break;

                if (isPaused)
                {
                    // While paused, nothing is updated or repainted. Manufacturer 2 models 16 and
                    // 17 sleep 10 ms instead of yielding.
                    if (s_phoneManufacturer == 2 &&
                        (s_phoneModel == 16 || s_phoneModel == 17))
                    {
                        try
                        {
                            Thread.sleep(10);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    else
                        Thread.yield();

                    continue;
                }

               

                // s_game_frameDT is measured from the timer value held before this pass's updates.
                lastFrameTime = s_updateTimer;
                UpdateTime();
                nrUpdates = 0;
            
              
                if (s_gameState == 22)
                {
                    long crt = System.currentTimeMillis();

                    // fixed-step updates, capped per rendered frame
                    while ((crt - s_updateTimer) >= 66)
                    {
                        if (nrUpdates >= PLATFORM.mMaxUpdatesPerFrame)
                        {
                            s_updateTimer = crt;
                            break;
                        }

                        if (s_skipRender > 0)
                        {
                            --s_skipRender;
                        }

                        // While paint runs, the step is retried without advancing s_updateTimer,
                        // so no update overlaps Game_paint.
                        if (s_bIsInPaint)
                        {
                            continue;
                        }

                        PreProcessKeys();

                        Game_update();

                        s_updateTimer += 66;
                        ++nrUpdates;
                    }
                        

                    
                }
                else
                {
                    if (s_skipRender > 0)
                    {
                        --s_skipRender;
                    }

                    if (s_bIsInPaint)
                    {
                        // Here continue restarts the outer loop, so this pass requests no repaint.
                        continue;
                    }

                    PreProcessKeys();
                    Game_update();

                    s_updateTimer = System.currentTimeMillis();
                }


               
           
               

                // Manufacturer 2 model 26 sleeps 10 ms on every pass.
                if (s_phoneManufacturer == 2 &&
                    s_phoneModel == 26)
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (Exception e)
                    {
                    }
                }


                // While s_skipRender is positive, no repaint is requested. serviceRepaints blocks
                // until paint finishes, so the frame time below includes drawing.
                if( s_skipRender <= 0)
                {
                    repaint();
                    serviceRepaints();
                }

                if (lastFrameTime != 0)
                    s_game_frameDT = (int)(System.currentTimeMillis() - lastFrameTime);

                // The frame time is stored as fixed point with 12 fractional bits per second: a 66
                // ms frame gives (66 << 12) / 1000 = 270.
                s_dt = (s_game_frameDT << 12) / 1000;


        System.currentTimeMillis();

        s_game_totalExecutionTime += s_game_frameDT;

                s_game_currentFrameNB++;


           
            }
        }
        catch (Exception e)
        {
        }
      
    
       GloftNSR3.s_midletInstance.destroyApp(true);
        GloftNSR3.s_midletInstance = null;
    }

    static void Call_System_GC(boolean allowed)
    {


        if( allowed )
        {
            System.gc();
        }
    }

 
    
    public final void paint(Graphics g)
    {
        // The flag lets run() skip updates while Game_paint draws, since both use the same static
        // state.
        s_bIsInPaint = true;

        Game_paint(g);
        

        s_bIsInPaint = false;


    }

    protected final void sizeChanged(int w, int h)
    {
        s_bIsFlipped = false;
        // These sizes mark the flipped layout on two devices; the pause and resume pair sets the
        // refresh flags for a full redraw.
        if( s_phoneManufacturer == 2 &&
			( ( s_phoneModel == 34 && w == 320 && h == 240 ) ||
              ( s_phoneModel == 25 && w == 416 && h == 352 ) ) )
        {
            s_bIsFlipped = true;
            Game_pause();
            Game_resume();
        }
        s_screenWidth = w;
        s_screenHeight = h;
 
           
    }
    
    private static void loadInit()
    {
    	// The CRC table is built before any sprite data is loaded.
    	ASprite.initCrcTable();

        Lib_Open( "/init", true );

        byte[] imgBuffer = Lib_GetData(0, false);
        s_logo = Image.createImage( imgBuffer, 0, imgBuffer.length );

     
	  Lib_Close();

        Lib_Open( "/font", true );

 
        // Entry 4 of the font pack is the character map, and ASprite._map_char is set to it before
        // each font is loaded.
        s_font_mapping = Lib_GetData(4, false);
        ASprite._map_char = s_font_mapping;
        font_normal = new ASprite();
        font_normal.Load(Lib_GetData(0, false), 0);
        font_small = new ASprite();
        font_small.Load(Lib_GetData(1, false), 0);
        font_small.SetLineSpacingToDefault();

        ASprite._map_char = s_font_mapping;
        font_interface = new ASprite();
        font_interface.Load(Lib_GetData(2, false), 0);

        ASprite._map_char = s_font_mapping;
        font_interface_numbers = new ASprite();
        font_interface_numbers.Load(Lib_GetData(3, false), 0);

        ASprite._map_char = s_font_mapping;

        Lib_Close();

        menuOptionsValues = new int[11];


      
          Snd_init();

          Sfx_init();

        
           
           
        s_midletVersion = GloftNSR3.s_midletInstance.getAppProperty("MIDlet-Version");
    
        
        // A missing or empty MIDlet-Version falls back to "0.0.0".
        if (s_midletVersion == null || s_midletVersion.length() == 0)
            s_midletVersion = "0.0.0";


        IGP.initialize(GloftNSR3.s_midletInstance, GloftNSR3.s_cGameInstance, 240, 320);

      
        // IGP and GLive availability choose the main menu list and END_GAME_STEPS; with neither
        // available, END_GAME_STEPS keeps its current value.
        if (IGP.IsAvailable && IGP.isGLiveAvailable())
       {
                System.out.println("vvvvv");
                END_GAME_STEPS=9;
                k_menuMainOption =  k_menuMainOption_GLIVE;
          
       }

        else
        if (IGP.IsAvailable && !IGP.isGLiveAvailable())
       {
              END_GAME_STEPS=8;
              k_menuMainOption = k_menuMainOption_IGP;
       
       }
  
        else
        if (!IGP.IsAvailable && IGP.isGLiveAvailable())
       {
                 System.out.println("33333333333333333");
                 END_GAME_STEPS=8;
                 k_menuMainOption = k_menuMainOption_NONGLIVE;
       }

        else
        {
            k_menuMainOption =  k_menuMainOption_NONIGP;
        }
       


        // Pages 0 to 3 use the full width; page 4 uses half the width plus 15, which is 135 on a
        // 240-wide screen.
        s_pageWidth[0] = s_pageWidth[1] = s_pageWidth[2] = s_pageWidth[3] = s_screenWidth;
        s_pageWidth[4] = (s_screenWidth >> 1) + 15;

        Game_resetData(); 
        
        Rms_loadSave(false);
        // A negative language after loading means none was saved. The code then starts at 0,
        // applies the locale, and uses 1 when the IGP catalog flag is set. s_bChangeLanguage marks
        // that the language was chosen here.
        if (s_current_language < 0)
        {
            
            s_current_language = 0;
            SetLanguageFromLocale();
            
            if (IGP.IsAvailable && IGP.bOrangeCatalog)
    	    {
            	s_current_language = 1;
    	    }
            
            

            s_bChangeLanguage = true;
        }

        Load_String_Pack(s_current_language);
    }

    private static void initViewPort()
    {
        int interfaceTopH = 0;
        int interfaceBottomH = 0;

        // The shared 5120-int sprite buffer is allocated once and reused.
        if (ASprite.temp == null)
            ASprite.temp = new int[5120];

        // Substates 20 and 3 reserve 30 pixels at the top and bottom, leaving a 260-pixel viewport
        // on a 320 screen.
        if (s_gameSubState == 20 || s_gameSubState == 3)
        {
            interfaceTopH = 30;
            interfaceBottomH = 30;
        }

        s_interfaceTop = interfaceTopH;
        s_interfaceBottom_height = interfaceBottomH;
        s_viewportHeight = s_screenHeight - interfaceTopH - interfaceBottomH;
    }

}
