import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Transform;

public final class cGame extends Canvas implements Runnable, DISPLAY {

	static final int k_cityCount;
	static int s_gameSubState;
	static Graphics s_g;
	static Graphics3D s_g3d;
	static Camera s_camera;
	static Transform s_cameraTransform;
	static Background s_background;

	static Image s_imgBackBuffer;
	static Graphics s_gBackBuffer;
	static ASprite font_normal;
	static ASprite font_interface;
	static ASprite font_interface_numbers;

	static ASprite menuArrows;
	static byte[] s_menuLoadGameText;

	static ASprite[] s_minimapSprite;
	static ASprite[] s_minimapSpriteSky;

	static ASprite s_tuning_kits;

	static ASprite s_menuHandSprite;

	static int s_menuPos;

	static int s_logoTimer;

	// Gameloft logo
	static Image s_logo;

	static int s_dt;
	static int s_loadingStep;
	static int s_current_language;
	static boolean s_bChangeLanguage;
	static boolean s_game_refreshAll;
	static boolean s_game_refreshBB;
	static boolean s_game_refreshMenu;
	static int s_screenWidth;
	static int s_screenHeight;
	static int s_softKeyAreaHeight;
	static int s_menuHandAnimMaxHeight;
	static int s_menuArrowsMaxHeight;
	static int[] s_mainMenuAnimCenterPos;
	static int[] s_mainMenuAnimPos;
	static ASprite s_menuSplashPressAnyKey;
	static cEffects s_effectStopLight;
	static int s_nextRace;

	static int _keysDisabled;
	static int _keys;
	static int _keysPressed;
	static int _keysCurrent;

	private static int _keysOn;
	private static int _keysOff;

	static int _lib_currentOffset;
	
	static ASprite s_hudInterface;
	static ASprite s_interface;
	static ASprite s_rpm;
	static ASprite s_unlockedCar;

	static Image2D[] s_garageImage2DEnemyCar;
	static ASprite[] s_garageSpriteEnemyCar;

	/**
	 * Each key maps to its own bit. Negative platform codes are folded to positive. The two
	 * soft-key bits swap when the platform inverts soft keys, and unknown keys give 0 so they are
	 * ignored.
	 */
	private static int getKeyMask(int keyCode) {
		int softkey6 = 32768;

		int softkey7 = 65536;

		
		if (PLATFORM.bInverseSoftkeys) {
			softkey6 = 65536;
			softkey7 = 32768;
		}


		keyCode = (keyCode < 0 ? -keyCode : keyCode);

		switch (keyCode) {
		case 1:
			return 1024;
		case 2:
			return 2048;
		case 3:
			return 4096;
		case 4:
			return 8192;
		case 5:
			return 16384;
		case 6:
			return softkey6;
		case 7:
			return softkey7;
		// Codes 48 to 57 are the characters '0' to '9', mapped to bits 1 to 512.
		case 48:
			return 1;
		case 49:
			return 2;
		case 50:
			return 4;
		case 51:
			return 8;
		case 52:
			return 16;
		case 53:
			return 32;
		case 54:
			return 64;
		case 55:
			return 128;
		case 56:
			return 256;
		case 57:
			return 512;
		case 11:
			return 0;
		case 42:
			return 262144;
		case 35:
			return 524288;
		case 255:
			return 131072;
		default:
			return 0;
		}
	}

	/**
	 * Released keys are cleared before pressed ones are set, so a key pressed and released within
	 * one frame still reads as down for that frame. Masking _keysOff with _keysOn keeps only those
	 * releases pending, to be applied on the next frame.
	 */
	private static void PreProcessKeys() {
		if (_keysDisabled > 0) {
			_keysDisabled--;
		}

		_keys &= ~_keysOff;
		_keys |= _keysOn;

		_keysOff &= _keysOn;
		_keysOn = 0;

		// Holds only the keys that went down since the last call, while _keysCurrent keeps the
		// full held state.
		_keysPressed = _keys & ~_keysCurrent;
		_keysCurrent = _keys;
	}

	

	protected final void keyReleased(int keyCode) {
		_keysOff |= getKeyMask(keyCode);

	}

	static InputStream _lib_is;

	static int _lib_nChunks;

	static int[] _lib_pOffset;

	static byte[][] _lib_pData;

	/**
	 * Library layout: a 2-byte little-endian chunk count n, then n 4-byte little-endian offsets
	 * measured from the end of that header. Chunk i spans offset[i] to offset[i+1], so the last
	 * offset only marks the end and n-1 chunks are usable. With n=3 and offsets {0,100,250}, chunk
	 * 1 is 150 bytes starting at file byte 2+12+100=114.
	 */
	static boolean Lib_Open(String sLibFileName, boolean bRead) {
		
		// Only one library is open at a time. Opening a new one drops everything from the previous
		// one.
		Lib_Close();
		
		try {

			Call_System_GC(false);

			_lib_is = "a".getClass().getResourceAsStream(sLibFileName);

			Call_System_GC(false);

			_lib_currentOffset = 0;

			_lib_nChunks = _lib_is.read() & 255;

			_lib_nChunks += (_lib_is.read() & 255) << 8;

			_lib_currentOffset += 2;

			_lib_pOffset = new int[_lib_nChunks];

			for (int i = 0; i < _lib_nChunks; i++) {
				_lib_pOffset[i] = _lib_is.read() & 255;
				_lib_pOffset[i] += (_lib_is.read() & 255) << 8;
				_lib_pOffset[i] += (_lib_is.read() & 255) << 16;
				_lib_pOffset[i] += (_lib_is.read() & 255) << 24;

				_lib_currentOffset += 4;

			}
			// With bRead, every chunk is buffered and the stream is closed. Otherwise the stream
			// stays open and Lib_GetData reads chunks from it in order.
			if (bRead) {
				_lib_pData = new byte[_lib_nChunks][];

				for (int i = 0; i < _lib_nChunks - 1; i++) {
					int chunk_size;
					if ((chunk_size = _lib_pOffset[i + 1] - _lib_pOffset[i]) > 0) {
						_lib_pData[i] = new byte[chunk_size];

						// On platforms with this flag, bytes are read one at a time instead of
						// with a bulk read.
						if (PLATFORM.bStreamReadBug) {
							for (int j = 0; j < chunk_size; j++) {
								_lib_pData[i][j] = (byte) _lib_is.read();
							}
						}
						else {
							_lib_is.read(_lib_pData[i]);
						}
					}

				}

				_lib_is.close();
				_lib_is = null;
			}

			Call_System_GC(false);

			return true;
		}
		catch (Exception e) {

		}

		return false;
	}

	/**
	 * Resets the chunk count, so every later Lib_GetData returns null until a new library is
	 * opened.
	 */
	static void Lib_Close() {
		if (_lib_is != null) {
			try {
				_lib_is.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}

		_lib_is = null;
		_lib_pOffset = null;

		if (_lib_pData != null) {
			for (int i = 0; i < _lib_nChunks; i++) {
				_lib_pData[i] = null;
			}
			_lib_pData = null;
		}

		_lib_nChunks = 0;
		_lib_currentOffset = 0;

		Call_System_GC(false);

	}

	private static void Lib_FreeData(int index) {
		// Out-of-range indices are ignored. Only the library's reference is dropped, so a caller
		// that already loaded the chunk keeps its array.
		if (index < 0 || index >= _lib_nChunks - 1 || _lib_pData == null) {
			return;
		}

		_lib_pData[index] = null;
	}

	/**
	 * Returns null for an index outside 0..n-2 or for an empty chunk. Without bCopy, the caller
	 * shares the buffered array.
	 */
	static byte[] Lib_GetData(int index, boolean bCopy) {
		if (index < 0 || index >= _lib_nChunks - 1) {
			return null;
		}

		int chunk_size;
		if ((chunk_size = _lib_pOffset[index + 1] - _lib_pOffset[index]) == 0) {
			return null;
		}

		if (_lib_pData != null) {
			if (bCopy) {
				byte[] data = new byte[chunk_size];

				System.arraycopy(_lib_pData[index], 0, data, 0, chunk_size);

				return data;
			}

			return _lib_pData[index];
		}
		else {

			byte[] data = null;
			try {

				if (_lib_is == null) {
					return null;
				}
				// The stream only moves forward. Asking for a chunk that lies before the current
				// position returns null.
				int bytesToSkip;
				if ((bytesToSkip = 2 + 4 * _lib_nChunks + _lib_pOffset[index]
						- _lib_currentOffset) < 0) {
					return null;
				}
				_lib_is.skip(bytesToSkip);

				data = new byte[chunk_size];
				_lib_is.read(data);

				// Tracks the absolute file position so the next request can work out how far to
				// skip.
				_lib_currentOffset = 2 + 4 * _lib_nChunks + _lib_pOffset[index]
						+ chunk_size;
			}
			catch (Exception e) {

			}

			Call_System_GC(false);

			return data;
		}
	}

	static byte[] globalData;

	static int globalDataOffset;

	static void Lib_BindData(byte[] data) {
		globalData = data;
		globalDataOffset = 0;
	}

	static void Lib_UnBindData() {
		globalData = null;
		globalDataOffset = 0;
	}

	static float Lib_ReadFloat() {
		return Float.intBitsToFloat(Lib_ReadU32());
	}

	/**
	 * Bytes are little-endian. Java evaluates operands left to right, so the four post-increments
	 * read consecutive bytes in order. Bytes 01 02 00 00 give 513.
	 */
	static int Lib_ReadU32() {
		return (globalData[globalDataOffset++] & 255) + ((globalData[globalDataOffset++] & 255) << 8)
				+ ((globalData[globalDataOffset++] & 255) << 16)
				+ ((globalData[globalDataOffset++] & 255) << 24);
	}

	private static int Lib_ReadU16() {
		return (globalData[globalDataOffset++] & 255) + ((globalData[globalDataOffset++] & 255) << 8);
	}

	private static int Lib_ReadU8() {
		return globalData[globalDataOffset++] & 255;
	}

	/**
	 * Every array is prefixed with a 4-byte element count. A count of 2^31 or more turns negative
	 * and the allocation throws.
	 */
	static int[][] Lib_ReadIntArray2() {
		int[][] ret = new int[Lib_ReadU32()][];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = Lib_ReadIntArray();
		}
		return ret;
	}

	static int[] Lib_ReadIntArray() {
		int[] ret = new int[Lib_ReadU32()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = Lib_ReadU32();
		}
		return ret;
	}

	static short[] Lib_ReadShortArray() {
		short[] ret = new short[Lib_ReadU32()];
		for (int i = 0; i < ret.length; i++) {
			// The cast sign-extends, so stored values above 32767 come back negative.
			ret[i] = (short) Lib_ReadU16();
		}
		return ret;
	}

	private static short[][] Lib_ReadShortArray2() {
		short[][] ret = new short[Lib_ReadU32()][];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = Lib_ReadShortArray();
		}
		return ret;
	}

	static byte[] Lib_ReadByteArray() {
		byte[] ret = new byte[Lib_ReadU32()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Lib_ReadU8();
		}
		return ret;
	}

	static byte[] _file_data;

	static int _file_size;

	/**
	 * The file starts with a 2-byte little-endian size, then the payload. _file_data must already
	 * be allocated by LoadFileDataBuffer and must hold _file_size bytes.
	 */
	public static void LoadFile(String fileName) {
		
		InputStream fileIs = null;
		try {
			
			
			fileIs = "".getClass().getResourceAsStream(fileName);
			_file_size = (fileIs.read() & 255) | ((fileIs.read() & 255) << 8);
			if(PLATFORM.bStreamReadBug) {
				for (int i = 0; i < _file_size; i++) {
					_file_data[i] = (byte) fileIs.read();
				}
			}
			else {
				fileIs.read(_file_data, 0, _file_size);
				
			}
			fileIs.close();

			Call_System_GC(false);
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void LoadFileDataBuffer() {
		if (_file_data == null) {
			_file_data = new byte[32768];
		}
		
	}

	private static void UnloadFileDataBuffer() {
		_file_data = null;

		Call_System_GC(false);
	}

	/**
	 * Decodes from the shared buffer, so the next LoadFile overwrites it.
	 */
	public static Image CreateImage(String fileName) {
		LoadFile(fileName);
		return Image.createImage(_file_data, 0, _file_size);
	}

	private static void Update_Gameloft_Logo() {
		if (s_gameSubState == 0) {
			s_logoTimer = 0;
			s_gameSubState++;

			s_game_refreshMenu = true;

		}
		else {

			if (s_gameSubState == 1) {
				s_logoTimer += s_dt;
				// The logo stays up until 4096 units of s_dt have accumulated. After that, one
				// loading step runs per call, so the frame loop keeps running between heavy steps.
				if (s_logoTimer >= 2048 << 1) {
					s_logoTimer = 0;
					s_gameSubState++;
				}
			}
			else {

				s_game_refreshMenu = false;
				s_game_refreshAll = true;

				switch (s_loadingStep++) {
				case 0:
					break;

				case 1:
					cCar.s_cameraLeverLength = 0;
					if (cFx.sTempMatrix != null) {
						cFx.sTempMatrix[0] = 0.0F;
						cFx.sTempMatrix[1] = cFx.sTempMatrix[0];
					}
					if (cFxObj.mMatrix != null) {
						cFxObj.mMatrix[0] = 0.0F;
						cFxObj.mMatrix[1] = cFxObj.mMatrix[0];
					}
					if (cLine.vtx != null) {
						cLine.vtx[0] = 0;
						cLine.vtx[1] = cLine.vtx[0];
					}
					cMath.initMath();
					break;

				case 2:

					if (cMesh.mTempM != null) {
						cMesh.mTempM[0] = 0.0F;
						cMesh.mTempM[1] = cMesh.mTempM[0];
					}
					cParticle.instantion = 0;
					cParticle.instantion++;
					// Ends at 2: 0, then 1, then doubled.
					cParticle.instantion = 2 * cParticle.instantion;
					if (cParticle.instantion < 2) {
						cParticle.instantion++;
					}
					if (cParticleSystem.mMatrix != null) {
						cParticleSystem.mMatrix[0] = 0.0F;
						cParticleSystem.mMatrix[1] = cParticleSystem.mMatrix[0];
					}

					cRoad.s_sectionCount = null;
					cTexture.s_textureCount = 0;

					break;

				case 3:
					break;

				case 4:
					font_normal.BuildCacheImages(0, 0, -1, -1);
					font_normal.BuildCacheImages(1, 0, -1, -1);
					font_normal.BuildCacheImages(2, 0, -1, -1);
					font_normal.SetLineSpacingToDefault();

					font_interface.BuildCacheImages(0, 0, -1, -1);
					font_interface.SetLineSpacingToDefault();
					font_interface.FreeCacheData();

					font_interface_numbers.BuildCacheImages(0, 0, -1, -1);
					font_interface_numbers.SetLineSpacingToDefault();
					font_interface_numbers.FreeCacheData();

					cTexture.poolLoad();

					// Load skybox.
					if (PLATFORM.bUse3DSky) {
						cRoad.load3DSky();
					}

					for (int i = 0; i < k_cityCount; i++) {
						loadTrackData(i);
						cRoad.loadRoadGeometry(cRoad.s_tempRoadData, i, false);
						cRoad.buildFences(i);
						// Only one city's raw road data is held at a time.
						cRoad.s_tempRoadData = null;
					}

					break;

				case 5:

					LoadFileDataBuffer();

					Lib_Open("/menu", true);

					loadMainMenuSprites();
					break;
				
				case 6:

					s_menuHandSprite = new ASprite();
					s_menuHandSprite.Load(Lib_GetData(5, false), 0);
					s_menuHandSprite.BuildCacheImages(0, 0, -1, -1);
					s_menuHandSprite.FreeCacheData();
					
					s_menuHandSprite.GetAFrameWidth(0);
					s_menuHandAnimMaxHeight = s_menuHandSprite.GetAFrameHeight(0);
					
					s_interface = new ASprite();
					s_interface.Load(Lib_GetData(6, false), 0);
					Lib_FreeData(6);

					s_interface.BuildCacheImages(0, 0, -1, -1);
					s_interface.FreeCacheData();

					s_rpm = new ASprite();
					s_rpm.Load(Lib_GetData(7, false), 0);
					Lib_FreeData(7);

					s_rpm.BuildCacheImages(0, 0, -1, -1);
					s_rpm.BuildCacheImages(1, 0, -1, -1);
					s_rpm.FreeCacheData();

					
					break;
				case 7:

					menuArrows = new ASprite();
					menuArrows.Load(Lib_GetData(4, false), 0);
					menuArrows.BuildCacheImages(0, 0, -1, -1);
					menuArrows.FreeCacheData();
					
					s_softKeyAreaHeight = 0;
					
					int frame_height;
					for (int i = 0; i < menuArrows._modules_w.length; i++) {
						if ((frame_height = menuArrows.GetModuleHeight(i)) > s_softKeyAreaHeight) {
							s_softKeyAreaHeight = frame_height;
						}
					}
					// Soft-key area is the tallest arrow module plus 2 pixels.
					s_softKeyAreaHeight += 2;
					
					
					Lib_Close();

					break;
				case 8:

					s_imgBackBuffer = Image.createImage(s_screenWidth, s_screenHeight);
					s_gBackBuffer = s_imgBackBuffer.getGraphics();

					Call_System_GC(true);
					break;
				// Steps 0 to 8 are done. A language change goes to the menu, otherwise loading
				// restarts from step 0 in state 2.
				default:
					s_loadingStep = 1;

					if (s_bChangeLanguage) {
						setStateMenu(4, s_current_language);
					}
					else {
						s_loadingStep = 0;
						setState(2);
					}
					break;

				}

			}
		}

	}
	
	
	private static void Paint_Gameloft_logo() {

		// A full refresh clears to white once, then the flag is reset after this paint.
		if (s_game_refreshAll) {
			s_g.setColor(0xFFFFFF);
			s_g.fillRect(0, 0, s_screenWidth, s_screenHeight);
		}

		if ((s_game_refreshAll || s_game_refreshMenu) && s_logo != null) {
			s_g.drawImage(s_logo, s_screenWidth >> 1, s_screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
		}

		s_game_refreshAll = false;
	}
	
	
	private static void Update_Select_Language() {
		Menu_UpdateScrollMenu();

		// 0xc020 is 32768|16384|32: the soft-key bit 32768, key code 5 and digit '5'.
		if ((_keysPressed & 0xc020) != 0) {
			
			int i;
			
			if (s_menuPos != s_current_language) {
				s_current_language = s_menuPos;
				i = 0;
			}
			else {
				i = 1;
			} 

			// 0 when the language changed, 1 when it is unchanged.
			s_loadingStep = i;

			Rms_loadSave(true);

			Menu_setMetricFromLanguage();

			setState(2);

		}

	}
	
	
	private static void Paint_Select_Language() {
		if (s_game_refreshBB) {
			s_game_refreshBB = false;

			Menu_paintMenuSplash$11c48828(s_gBackBuffer, 0);

		}

		Menu_PaintMenu();

	}
	
	
	
	
	private static void Update_Main_Loading() {

		Call_System_GC(true);

		switch (s_loadingStep) {
		case 1:
			s_g3d = Graphics3D.getInstance();

			s_camera = new Camera();

			s_cameraTransform = new Transform();

			s_background = new Background();
			s_background.setColorClearEnable(false);

			cTexture.initTextures();
			break;
		case 2:

			if (s_bChangeLanguage) {
				s_bChangeLanguage = false;
				Load_String_Pack(s_current_language);

			}

			Menu_setMetricFromLanguage();

			break;
		case 3:
			
			Rms_loadSave(true);
			break;
		case 4:
			font_normal.BuildCacheImages(1, 0, -1, -1);
			font_normal.FreeCacheData();
			font_normal.SetLineSpacingToDefault();
			break;
		case 5:
			cRoad.loadSpecialObjects();
			s_garageSpriteEnemyCar = new ASprite[2];
			s_garageImage2DEnemyCar = new Image2D[2];

			for (int i = 0; i < 2; i++) {
				// 99 is Image2D.RGB, giving 64x32 buffers, one per enemy car.
				s_garageImage2DEnemyCar[i] = new Image2D(99, 64, 32);
			}
			
			
			break;
		case 7:

			s_menuLoadGameText = null;

			setStateMenu(5, 0);

			break;
		}

		s_loadingStep++;
	}
	
	private static void Paint_Main_Loading() {
		Menu_DrawLoadingScreen$2563266(7);
	}
	
	
	

	private static void Paint_Main_Menu_Loading() {
		Menu_DrawLoadingScreen$2563266(51);
	}

	/**
	 * Called once per step number. Numbers without a case do nothing. Returns true only at step
	 * 51, which also resets s_loadingStep.
	 */
	private static boolean Update_Load_Main_Menu(int loadingStep) {

		Call_System_GC(true);
		
		
		boolean sound = false;
		
		switch (loadingStep) {
		case 1:
			
			s_nextRace = -1;
			Rms_loadSave(true);
			
			if (s_imgBackBuffer == null) {
				s_imgBackBuffer = Image.createImage(s_screenWidth, s_screenHeight);
				s_gBackBuffer = s_imgBackBuffer.getGraphics();
			}
			s_background.setColorClearEnable(PLATFORM.bClearBackgroundMenu);
			break;

		case 2:
			s_logo = null;

			
			LoadFileDataBuffer();
			
			// "/menu" stays open until step 10, so steps 7 and 9 can still read chunks 4 and 5.
			Lib_Open("/menu", true);


			loadMainMenuSprites();
			break;
		case 7:
			// The null checks reuse sprites already built during the logo loading.
			if (menuArrows == null) {
				menuArrows = new ASprite();
				menuArrows.Load(Lib_GetData(4, false), 0);
				menuArrows.BuildCacheImages(0, 0, -1, -1);
				menuArrows.FreeCacheData();
			}

			
			int nFrames = menuArrows.GetFrames();
			for (int frame = 0; frame < nFrames; frame++) {
				// Only grows, since each frame's height is compared with the stored maximum.
				s_menuArrowsMaxHeight = Math.max(menuArrows.GetFrameHeight(frame), s_menuArrowsMaxHeight);					
			}
			
			
			break;
		case 9:

			if (s_menuHandSprite == null) {
				s_menuHandSprite = new ASprite();
				s_menuHandSprite.Load(Lib_GetData(5, false), 0);
				s_menuHandSprite.BuildCacheImages(0, 0, -1, -1);
				s_menuHandSprite.FreeCacheData();
			}

			break;
		case 10:

			Lib_Close();
			break;
		case 11:

			if (s_tuning_kits == null) {

				Lib_Open("/misc", true);

				s_tuning_kits = new ASprite();
				s_tuning_kits.Load(Lib_GetData(1, false), 0);
				Lib_Close();
			}

			break;
		case 12:

			if (s_unlockedCar == null) {
				s_unlockedCar = new ASprite();
			}

			break;
		case 13:

			loadMenuSounds();

			break;

		case 14:
			
			Snd_prepare(0);
			break;
		case 39:
			// "/pngs" stays open until step 49, where the minimap chunks are read.
			Lib_Open("/pngs", true);
			break;
		case 40:

			s_hudInterface = new ASprite();
			s_hudInterface.Load(Lib_GetData(1, false), 0);
			
			Lib_FreeData(1);
			
			s_hudInterface.BuildCacheImages(0, 0, -1, -1);
			s_hudInterface.FreeCacheData();

			// Créé l'effet des feux rouges d'accélération.
			if (s_effectStopLight == null) {
				s_effectStopLight = new cEffects();
				cEffects.createStopLightLight();
			}

			break;
		case 48:

			s_minimapSprite = new ASprite[k_cityCount];
			for (int i = 0; i < k_cityCount; i++) {
				s_minimapSprite[i] = new ASprite();
				s_minimapSprite[i].Load(Lib_GetData(i + 8, false), 0);
			}

			break;
		case 49:
			s_minimapSpriteSky = new ASprite[k_cityCount];
			for (int i = 0; i < k_cityCount; i++) {
				s_minimapSpriteSky[i] = new ASprite();
				// Sky chunks start 5 past the minimap chunks, so the two ranges stay apart only
				// while k_cityCount is at most 5.
				s_minimapSpriteSky[i].Load(Lib_GetData(i + 8 + 5, false), 0);
			}

			Lib_Close();
			break;

		case 50:
			loadTrackInfo();
			initRacesStats();
			break;

		case 51:
			Call_System_GC(false);
		
			
			
			s_loadingStep = 0;

			s_menuLoadGameText = null;
			
			sound = true;
			
			break;
		default:
			break;
		}
		
		return sound;
	}

	private static void loadMenuSounds() {
		Lib_Open("/sound", true);

		Snd_loadSound(0);
		
		Snd_loadSound(8);

		Lib_Close();

	}
	
	
	/**
	 * References are dropped before each collection so the memory can be reclaimed.
	 */
	private static void unloadMainMenu() {

		Call_System_GC(true);

		s_menuSplashPressAnyKey = null;

		s_imgBackBuffer = null;
		s_gBackBuffer = null;
		
		Call_System_GC(true);

		

		
		
		s_mainMenuAnimCenterPos = null;
		s_mainMenuAnimPos = null;

	}
	
	
	

}
