import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public 			final 	class 			cGame 
extends Canvas 
implements 		Runnable, 		DISPLAY
{
		static int 			s_conformQuestion							;

		static final int k_cityCount;
		
		static boolean[] s_citiesUnlocked;

	/* Menu system */

	static int[]						k_menuMainOption				;

	static int			s_menuPos							;
		static int			s_gameSubState					;

	static int 			s_prevMenuSelection										;
			static int			s_gameNextState							;
			
			static boolean 		s_isMapBlinking;

	static Graphics				s_g												;
	static Graphics				s_gBackBuffer									;

	static ASprite				font_normal										;
			
	static ASprite				s_minimapSprite[]								;
	
	static int 					s_menuX									;

	static int 			s_loadingStep						;
	
	static int					s_current_language								;
	
	/* Special menu for games */
	static boolean		s_game_refreshBB					;

	static int							s_screenWidth							;
	static int							s_screenHeight							;
				
	static int[]						menuOptions										;
	static boolean						s_bIsInstantPlay			;
			
	static int[]				s_mainMenuAnimCenterPos				; // Animation init x pos (center)
	static int[]				s_mainMenuAnimPos						;// Animation current x pos

	static ASprite				s_menuSplash						;
	static ASprite				s_menuSplashSelection				;
	static ASprite				s_menuSplashPressAnyKey				;

	static int					s_scrollOffset						;

	/* Race Variables */

	static int							s_beginGameStep							;

	/* Game keys */
	static int						_keysPressed								;

	/* Interface */
	static byte								s_copChaseInterfaceBlink						;

	static int						s_minimapWidth									;
	static int						s_minimapScaleFactor							;
	static int						s_minimapOffsetX								;
	static int						s_minimapOffsetY								;

	static int						s_currentSelectedTrack							;
	static byte								s_lastUnlockedTrack								;

	/* Dialogs */
	static long								s_dialogStateTime								;

	private static void initMainMenu() {

		// Allocated once, sized from k_menuMainOption, so the option count must stay the same
		// between calls.
		if (s_mainMenuAnimCenterPos == null) {
			s_mainMenuAnimCenterPos	= new int[k_menuMainOption.length];
			s_mainMenuAnimPos		= new int[k_menuMainOption.length];
		}
		
		for (int i = 0; i < s_mainMenuAnimPos.length; i++) {
			s_mainMenuAnimPos[i] = s_menuX;

			// 0x1000 marks a selectable option
			font_normal.UpdateStringSize((k_menuMainOption[i] & 0x1000) != 0 ?  k_menuMainOption[i] ^ 0x1000  :  k_menuMainOption[i]);

			s_mainMenuAnimCenterPos[i] = s_screenWidth - 50;	
		}

	}

	/* Menu engine */

	private static void loadMainMenuSprites()
	{
		if ( s_menuSplash == null ){		
			s_menuSplash = new ASprite();
			s_menuSplash.Load(Lib_GetData(0, false), 0);
		}

		if (s_menuSplashPressAnyKey == null) {		
			s_menuSplashPressAnyKey = new ASprite();
			s_menuSplashPressAnyKey.Load(Lib_GetData(1, false), 0);
		}
		
		if (s_menuSplashSelection == null) {
			s_menuSplashSelection = new ASprite();
			s_menuSplashSelection.Load(Lib_GetData(2, false), 0);

			ASprite alphamask = new ASprite();
			alphamask.Load(Lib_GetData(3, false), 0);

			// The alpha mask is a static on ASprite, so it is set only around this cache build and
			// cleared right after, leaving later builds unmasked.
			ASprite._alphaMask = alphamask;
			
			s_menuSplashSelection.BuildCacheImages(0, 0, -1, -1); 
		
			ASprite._alphaMask = null;

			// Runs only after BuildCacheImages, which still needs the cache data.
			s_menuSplashSelection.FreeCacheData(); // ImageCache can be removed
		}
	}

	private static void Update_Main_Menu()
	{	
		Menu_UpdateScrollMenu();
		
		if ((_keysPressed & 0xc020) != 0) 
		{
			switch (menuOptions[s_menuPos]) {
				
			case 20: 
				Snd_play(8, 1);
				Init_SingleRace();
				s_loadingStep = 0;
				setState(32);
				break;
			case 21:
				Snd_stop();
				Snd_play(8, 1);
				Init_CityIsMine();
				s_loadingStep = 0;
				setState(20);
				break;		
			case 22:
				setStateMenu(8, 0);
				break;
			case 26:
				setStateMenu(9, 244);
				break;
			case 23:
				Snd_stop();
				setState(29);
				Rms_loadSave(true);
				IGP.enterIGP(getString(11 + s_current_language), s_current_language);
				break;
			case 24:
				Snd_stop();
				setState(45);
				IGP.enterGLive(getString(11 + s_current_language), s_current_language);
				break;
				
			case 27:
				setState(10);
				Init_Menu_About();
				break;
				
			case 28:
					// Keeps the selection and the next state for the confirm dialog, then returns
					// so nothing else runs this frame.
					s_prevMenuSelection = s_menuPos;
									Snd_stop();
									
					initConfirmQuestion(292);
	s_gameNextState = 28;

					return;
			}
		}
	}
	
	private static void initConfirmQuestion(int question) {
		s_conformQuestion = question;
		setStateMenu(11, 0);
	}

	private static void 	Paint_Main_Menu() {
		if (s_game_refreshBB) { // Special variable for backbufferred functions (not only for menu)
			// Cleared first so the splash is drawn to the back buffer only once per request.
			s_game_refreshBB = false;		
			Menu_paintMenuSplash$11c48828(s_gBackBuffer, 0);
		}
		Menu_PaintMainMenu();
	}

///////////////////////////////////////////////////////////////////////
//RACE

	private static void paintInterface() {
		s_g.setClip(0, 0, s_screenWidth, s_screenHeight);

		// In begin step 2 only the dialog is drawn, and soft keys appear once it has run for 2000.
		if ((isGameBegining()) && (s_beginGameStep == 2)) {
			
			drawDialog();
			if (s_dialogStateTime >= 2000) {
				paintInterfaceSoftKeys();
			}
			return;
		}
		else
		if ((s_gameSubState != 7) && (s_gameSubState != 17) && (s_gameSubState != 18) && (s_gameSubState != 19)) {
			paintInterfaceMiddle();
			paintInterfaceTop();
			paintInterfaceBottom();
		}
		else {
			paintInterfaceSoftKeys();
		}
	}

	private static void initMinimap(int track) {

		s_isMapBlinking = false;

		// Update last unlocked track
		if ((!s_bIsInstantPlay) && (s_lastUnlockedTrack < track)) {
			s_lastUnlockedTrack = (byte) track;
		}

		s_currentSelectedTrack = track;

		s_minimapWidth = cRoad.s_mapWorldMaxX[s_currentSelectedTrack] - cRoad.s_mapWorldMinX[s_currentSelectedTrack]; // World map width

		// Integer world units per minimap pixel, e.g. a world width of 4000 over 50 pixels between
		// modules 0 and 1 gives 80.
		s_minimapScaleFactor = s_minimapWidth / (s_minimapSprite[s_currentSelectedTrack].GetFrameModuleX(0, 1) - s_minimapSprite[s_currentSelectedTrack].GetFrameModuleX(0, 0));
		
		// Places world min X on module 0, e.g. module x 10, min X 800, scale 80 gives 10 - 10 = 0.
		s_minimapOffsetX = s_minimapSprite[s_currentSelectedTrack].GetFrameModuleX(0, 0) - cRoad.s_mapWorldMinX[s_currentSelectedTrack] / s_minimapScaleFactor;
		s_minimapOffsetY = (cRoad.s_mapWorldMaxY[s_currentSelectedTrack] / s_minimapScaleFactor) + (s_screenHeight - font_normal.GetFontHeight() - s_minimapSprite[s_currentSelectedTrack].GetFrameHeight(0) - 6) + s_minimapSprite[s_currentSelectedTrack].GetFrameModuleY(0, 0);

		s_copChaseInterfaceBlink = 0;

		{
			// Afterwards the value is at least the highest unlocked city index.
			for (int i = 0; i < k_cityCount; i++) {
				if ((s_citiesUnlocked[i]) && (i > s_lastUnlockedTrack)) {
					s_lastUnlockedTrack = (byte) i;
				}
			}
		}

		// Map slide-in
		s_scrollOffset = s_screenWidth;
	}

}
