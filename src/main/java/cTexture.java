/*
 * Manages M3G textures addressed by a type (0 to 2) and an id (0 to 199), keeping the shared
 * Texture2D, Image2D, sprite, size, alpha choice and loaded flag for each slot in parallel static
 * arrays. getTexture hands out cTexture handles and creates the slot's Texture2D, bound to an 8x8
 * placeholder, or its ASprite, and records each handle in s_textureReferences. Loading then runs
 * in resumable steps: loadFromFiles fills type-0 slots from /res files, loadFromLibs fills types 1
 * and 2 from packed libraries, and loadBuildTextureSprites builds sprite handles into images and
 * copies sizes into plain handles. initTextures must run before getTexture, and non-alpha images
 * may come from a preallocated Image2D pool.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

/**
 * Each instance is a handle onto one slot plus its own frame, palette and flag bits; plain handles
 * of one slot share a Texture2D, while sprite handles each get their own Texture2D over a shared
 * ASprite.
 */
public final class cTexture 
{

/**
 * Base names of type-0 textures indexed by texture id; loadFromFiles appends ".png" for plain
 * slots or ".tex" for sprite slots under /res/.
 */
static final String[] s_textureFiles = new String[]{
"nissan",
"wheels",
"fordFocus",
"chrysler",
"bmw",
"golf",
"cadillac",
"impreza",
"skyline",
"mustang",
"307cc",
//desafiar
"bonus_nitro",
//vegas
"vegas_trafficlight",
"vegas_building0",
"vegas_building1",
"vegas_building2",
"vegas_HOTEL",
"vegas_bridge",
"vegas_tunel",
"vegas_CASINO",
"vegas_CASINO2",
"vegas_signs",
//frisco
"frisco_goldengate",
"frisco_building7",
"frisco_building9",
"frisco_bigsign",
"vegas_airplane",
//sankt
"sankt_building1",
"sankt_building3",
"sankt_museum",
"sankt_rustic2",
"sankt_church",
//hawai
"hawaii_building2" ,
//airport
"tourist1",
"tourist2",
"tourist3",
"police",
//mumbay
"mumbay_tower1",
"mumbay_building4",
"mumbay_building5",
"mumbay_building6",
//intersection3
"intersection3_1",
"intersection3_2",
"intersection3_3",
"intersection3_4",
"intersection3_5",
//intersection4
"intersection4_1",
"intersection4_2",
"intersection4_3",
"intersection4_4",
"intersection4_5",
//genericos
"road_block",
"1",
"2",
"raceEnd",
"platform",
"raceSt3art",
//chinatown
"chinatown_b1", "chinatown_b2", "chinatown_b3", "chinatown_b4", "chinatown_b5", "chinatown_b6", "chinatown_b7", "chinatown_b8", "chinatown_b9",
"chinatown_b10","chinatown_b11","chinatown_b12","chinatown_b13","chinatown_b14","chinatown_b15","chinatown_b16","chinatown_b17","chinatown_b18","chinatown_b19",
"chinatown_b20","chinatown_b21",
"chinatown_gate1", "chinatown_lights1", "chinatown_pole1", "chinatown_spole1", "chinatown_trash1",
"chinatown_com1234",
"chinatown_hway1",
//industrial
"industrial_b1","industrial_b2","industrial_b3","industrial_b4","industrial_b5","industrial_b6","industrial_b7","industrial_b8","industrial_b9",
"industrial_c1","industrial_c2","industrial_c3","industrial_c4",
"industrial_pass1",
"industrial_t12",
"industrial_crane1",
"industrial_hangar1",
//beach
"beach_t0","beach_t1","beach_t2","beach_t3","beach_t4","beach_t5","beach_t6",
"beach_t7","beach_t8","beach_t9","beach_t10",
"beach_t11","beach_t12","beach_t13","beach_t14","beach_t15",
"beach_t16_21",
//latino
"latino_t0","latino_t1","latino_t2","latino_t3",	
"latino_t4","latino_t5","latino_t6","latino_t7",
        "latino_t8", "latino_t9", "latino_t10","latino_t11",	
"latino_t12","latino_t13","latino_t14","latino_t15",
"latino_t16","latino_t17", "latino_t18", "latino_t19",	
        "latino_t20","latino_t21","latino_t22_23","latino_t24",
};



/**
 * Placeholder image given to every new Texture2D, because the Texture2D constructor needs an
 * image, and put back by unload and by the normal buildTexture path.
 */
public static Image2D s_dummyImg;
/**
 * All per-slot arrays below are indexed [type][id], with the ranges getTexture checks.
 */
public static Image2D[][] s_globalImages2D = new Image2D[3][200];
public static Texture2D[][] s_globalTextures = new Texture2D[3][200];
/**
 * True makes the loaders build a new RGBA Image2D with 4 bytes per pixel; false takes a pooled or
 * new RGB Image2D with 3 bytes per pixel.
 */
public static boolean[][] s_globalProcessAlpha = new boolean[3][200];
/**
 * Pixel sizes recorded when a plain slot is loaded and later copied into plain handles by
 * loadBuildTextureSprites.
 */
public static short[][] s_globalWidth = new short[3][200];
public static short[][] s_globalHeight = new short[3][200];
/**
 * Set once a slot's pixels or sprite data are in place, so rerunning a loader only loads slots
 * added since.
 */
public static boolean[][] s_globalTextureIsLoaded = new boolean[3][200];
public static ASprite[][] s_globalSprites = new ASprite[3][200];
/**
 * Handles registered by getTexture and waiting for loadBuildTextureSprites; s_textureCount is the
 * next free index and is reset to 0 once that pass finishes.
 */
public static cTexture[] s_textureReferences = new cTexture[4000];
public static int s_textureCount = 0;
//imagem utilzada
Texture2D mTexture;
/**
 * Shared sprite of the slot, set only for sprite handles.
 */
ASprite mSprite;
/**
 * Image built from the sprite frame by buildTexture and bound to mTexture.
 */
Image2D mImage2D;
//id da imagem
short mId;
//largura e altura, setada com o building textures
short mWidth;
/**
 * For sprite handles the size comes from the current frame and is halved when flag 0x04 is set;
 * for plain handles it is copied from s_globalWidth and s_globalHeight.
 */
short mHeight;
//tipo de textura (pacote)
byte mType;
//paleta atual.. em uso
byte mPal;
//frame atual da utilizacao
byte mFrame;
//tipos de utilizacao
byte mFlags;

/**
 * Must run before getTexture, since every Texture2D it creates wraps s_dummyImg.
 */
public static void initTextures()
{
	Image img = Image.createImage(8,8); s_dummyImg = new Image2D(Image2D.RGB,img);
	// mark every texture as not loaded
	for(int i = 0; i < 3; i++){
		for(int k = 0; k < 200; k++){
			s_globalTextureIsLoaded[i][k] = false;
		}
	}
}

/**
 * Returns null when type or id is out of range. Flag 0x01 marks a sprite handle and 0x04 a
 * half-size one. For plain slots only the first call creates the shared Texture2D, so later calls
 * for that slot keep its first alpha choice, filtering and wrapping.
 */
public static cTexture getTexture(int texType,int texId,boolean processAlpha,boolean mipmap,int wrapS,int wrapT,boolean sprite,boolean half)
{
    // check for valid texId
    if(texType < 0 || texType >= 3) return null; if(texId < 0 || texId >= 200) return null;

    // mipmap only if the platform allows it
    mipmap = (mipmap && PLATFORM.bUseMipmap);

    //============================================================================

	cTexture tex; tex = new cTexture();

	tex.mType  = (byte) texType;
	tex.mId = (short) texId;
	tex.mFlags = 0;
	if (sprite) tex.mFlags |= 0x01;
    if (half) tex.mFlags |= 0x04;

	tex.mPal = 0;
	tex.mFrame = 0;
	// Registered so loadBuildTextureSprites can later build or size this handle.
	s_textureReferences[s_textureCount++] = tex;

    // The sprite is shared per slot, but its alpha choice is overwritten by each call.
    if(sprite){
		ASprite spr;
        spr = s_globalSprites[texType][texId];
		s_globalProcessAlpha[texType][texId] = processAlpha;
        if(spr == null){
			spr = new ASprite();
			s_globalSprites[texType][texId] = spr;
        }
        tex.mSprite = spr;
		
        // Each sprite handle gets its own Texture2D, since handles of one sprite may show
        // different frames or palettes.
        tex.mTexture = new Texture2D(s_dummyImg);
		// The level filter is LINEAR or NEAREST only when mipmapping is kept, else BASE_LEVEL; the
		// image filter follows the platform's bilinear setting.
		tex.mTexture.setFiltering(mipmap ? ( PLATFORM.bUseBilinearTexture ? Texture2D.FILTER_LINEAR : Texture2D.FILTER_NEAREST) : Texture2D.FILTER_BASE_LEVEL,PLATFORM.bUseBilinearTexture ? Texture2D.FILTER_LINEAR : Texture2D.FILTER_NEAREST);
		tex.mTexture.setWrapping   ( wrapS                 , wrapT                 );
		tex.mTexture.setBlending( Texture2D.FUNC_REPLACE );
    }
    else{
		Texture2D tex2d;
        // Plain slots reuse the shared Texture2D once it exists.
        tex2d = s_globalTextures[texType][texId];
        if(tex2d == null){
			tex2d = new Texture2D(s_dummyImg);
            s_globalTextures[texType][texId] = tex2d;
			s_globalProcessAlpha[texType][texId] = processAlpha;
			tex2d.setFiltering(mipmap ? ( PLATFORM.bUseBilinearTexture ? Texture2D.FILTER_LINEAR : Texture2D.FILTER_NEAREST) : Texture2D.FILTER_BASE_LEVEL,PLATFORM.bUseBilinearTexture ? Texture2D.FILTER_LINEAR : Texture2D.FILTER_NEAREST);
			tex2d.setWrapping   ( wrapS                 , wrapT                 );
			tex2d.setBlending( Texture2D.FUNC_REPLACE );
        }
        tex.mTexture = tex2d;
	}
	return tex;
}

/**
 * Sets the placeholder back first so anything still holding this Texture2D draws a valid image;
 * clearing the slot also affects other handles sharing it. Since the slot's Texture2D is dropped,
 * the loaders only refill it after getTexture recreates it.
 */
public final void unload(){
    // put the dummy image back
    if(mTexture != null){
        mTexture.setImage(s_dummyImg);
    }
    mSprite = null;
    mImage2D = null;
	mTexture  = null;
	s_globalImages2D  [mType][mId] = null;
	s_globalTextures  [mType][mId] = null;
    if(s_globalSprites[mType][mId] != null){
		s_globalSprites[mType][mId].unload();
		s_globalSprites[mType][mId] = null;
    }
	s_globalTextureIsLoaded[mType][mId] = false;
}

/**
 * Clears every slot and unloads every sprite, then asks for garbage collection; handles keep their
 * own Texture2D references.
 */
public static void releaseTextures(){
	for(int i = 0; i < 3; i++){
		for(int k = 0; k < 200; k++){
			s_globalImages2D  [i][k] = null;
			s_globalTextures  [i][k] = null;
			if(s_globalSprites[i][k] != null){
				s_globalSprites[i][k].unload();
				s_globalSprites[i][k] = null;
			}
			s_globalTextureIsLoaded[i][k] = false;
		}
	}
	cGame.Call_System_GC(false);
}

/**
 * Clears only sprite slots, freeing their cache data, and marks them unloaded; plain texture slots
 * stay loaded.
 */
public static void releaseTextureSprites(){
	for(int i = 0; i < 3; i++){
		for(int k = 0; k < 200; k++){
            if(s_globalSprites[i][k] != null){
			s_globalSprites[i][k].FreeCacheData();
			s_globalSprites[i][k] = null;
			s_globalTextureIsLoaded[i][k] = false;
		}		
	}
	}
	cGame.Call_System_GC(false);
}



//========================================
// LOAD OF THE TEXTURES
//========================================

final static String[] k_texPackId = {"/meshtex","/tracktex","/commontex"};
/**
 * Number of ids each loader scans for each type.
 */
final static int[] k_texPackSize = {143,10,27};

/**
 * Cursor shared by the step loaders so a call with a step budget can resume where the last one
 * stopped.
 */
public static int s_lastTexType = 0;
public static int s_lastTexId = 0;
/**
 * Type of the currently open library pack, or -1 when none is open.
 */
public static int s_lastPackOpened = -1;
/**
 * Puts the cursor back at type 0, id 0 with no pack open.
 */
public static void loadInitialize(){

	cGame.Call_System_GC(false);

	s_lastTexType = 0;
	s_lastTexId = 0;
	s_lastPackOpened = -1;

}

/**
 * Loads types 1 and 2 from packs. Negative steps reset the cursor and load everything; zero loads
 * everything from the cursor; positive steps load at most that many slots and return -1 if more
 * remain, else 0. Example: steps 2 with three pending slots returns -1 at the third, and the next
 * call loads it.
 */
public static int loadFromLibs(int steps){

	if(steps < 0) loadInitialize();

	Image tempIMG;
	int currentStep = 0;
	int tempLastTexType = s_lastTexType;
	int tempLastTexId = s_lastTexId;

	for(int texType = tempLastTexType; texType < 3; texType++){
		for(int texId = tempLastTexId; texId < k_texPackSize[texType]; texId++){

			s_lastTexType = texType;
			s_lastTexId = texId;

			// The cursor is saved before this check, so the next call resumes at this id; an open
			// pack stays open for that call.
			if(steps > 0 && currentStep >= steps){
				return -1;
			}

  			// Type 0 is skipped here because loadFromFiles fills it.
  			if(s_globalTextures[texType][texId] != null && !s_globalTextureIsLoaded[texType][texId] && texType != 0){

				// open the pack only once per texture type
				if(s_lastPackOpened < 0){
					cGame.Lib_Open(k_texPackId[texType],false);
					s_lastPackOpened = texType;
				}

				// The entry at index texId in the open pack holds the encoded image.
				byte[] imageData = cGame.Lib_GetData(texId,false);
				tempIMG = Image.createImage(imageData,0,imageData.length);

				s_globalWidth [texType][texId] = (short) tempIMG.getWidth ();
				s_globalHeight[texType][texId] = (short) tempIMG.getHeight();

				// Non-alpha slots try the pool first, so an image with a pooled size reuses a
				// preallocated Image2D.
				s_globalImages2D[texType][texId] = 
					(!s_globalProcessAlpha[texType][texId]) 
						? poolAllocate(s_globalWidth[texType][texId],s_globalHeight[texType][texId]) 
						: new Image2D(Image2D.RGBA,s_globalWidth[texType][texId],s_globalHeight[texType][texId]); 

				// getRGB fills one ARGB int per pixel, row by row, with a scan length equal to the
				// width.
				int[] rgb = new int[s_globalWidth[texType][texId]*s_globalHeight[texType][texId]]; tempIMG.getRGB(rgb,0,s_globalWidth[texType][texId],0,0,s_globalWidth[texType][texId],s_globalHeight[texType][texId]);
				int bpp = s_globalProcessAlpha[texType][texId] ? 4 : 3;
				byte[] rgb_byte = new byte[s_globalWidth[texType][texId]*s_globalHeight[texType][texId]*bpp];
				// Each ARGB pixel is unpacked into three RGB bytes, followed by the alpha byte when
				// alpha is processed. For example, 0xFF336699 becomes 0x33, 0x66, 0x99 (then 0xFF).
				for(int pixel = 0; pixel < s_globalWidth[texType][texId]*s_globalHeight[texType][texId]; pixel++){ 
					rgb_byte[pixel*bpp+0] = (byte)((rgb[pixel]>>16)&0xFF);
					rgb_byte[pixel*bpp+1] = (byte)((rgb[pixel]>>8)&0xFF);
					rgb_byte[pixel*bpp+2] = (byte)((rgb[pixel])&0xFF);
					if(bpp == 4) rgb_byte[pixel*4+3] = (byte)((rgb[pixel]>>24)&0xFF);
				}
				// Copies the bytes into the Image2D and binds it, replacing the placeholder in the
				// shared Texture2D.
				s_globalImages2D[texType][texId].set(0,0,s_globalWidth[texType][texId],s_globalHeight[texType][texId],rgb_byte);
				s_globalTextures[texType][texId].setImage(s_globalImages2D[texType][texId]); 
			}
			// Sprites
			else if(s_globalSprites[texType][texId] != null && !s_globalTextureIsLoaded[texType][texId] && texType != 0){

				// open the pack only once per texture type
				if(s_lastPackOpened < 0){
					cGame.Lib_Open(k_texPackId[texType],false);
					s_lastPackOpened = texType;
				}

				// Sprite slots read their data from the same pack entry index.
				s_globalSprites[texType][texId].Load(cGame.Lib_GetData(texId,false),0);

			}
			else continue;

			// Only slots actually loaded count toward the step budget; skipped ones cost nothing.
			s_globalTextureIsLoaded[texType][texId] = true;
			currentStep++;
		}
		// The next type starts at id 0, and its pack is opened fresh.
		tempLastTexId = 0;
		if(s_lastPackOpened >= 0){
			cGame.Lib_Close(); s_lastPackOpened = -1;
		}
	}

	// Parks the cursor past the last type, so later calls without a reset do nothing and return 0.
	s_lastTexType = 3;
	return 0;
}

/**
 * Loads type 0 only, resuming from s_lastTexId with the same step rules as loadFromLibs. When
 * done, s_lastTexId equals the type-0 pack size, so a following loadFromLibs with non-negative
 * steps and s_lastTexType 0 skips type 0 and starts at type 1.
 */
public static int loadFromFiles(int steps){

	if(steps < 0) loadInitialize();

	Image tempIMG;
	int currentStep = 0;
	int tempLastTexType = 0;
	int tempLastTexId = 0;
	tempLastTexType = 0;
	tempLastTexId = s_lastTexId;
	for(int texId = tempLastTexId; texId < k_texPackSize[tempLastTexType]; texId++){

		s_lastTexId = texId;

		if(steps > 0 && currentStep >= steps) return -1;

  		if(s_globalTextures[tempLastTexType][texId] != null && !s_globalTextureIsLoaded[tempLastTexType][texId]){

			// The file name comes from s_textureFiles at the same id.
			tempIMG = cGame.CreateImage("/res/" + s_textureFiles[texId] + ".png");

			s_globalWidth [tempLastTexType][texId] = (short)tempIMG.getWidth ();
			s_globalHeight[tempLastTexType][texId] = (short)tempIMG.getHeight();

			s_globalImages2D[tempLastTexType][texId] = 
				(!s_globalProcessAlpha[tempLastTexType][texId]) 
					? poolAllocate(s_globalWidth[tempLastTexType][texId],s_globalHeight[tempLastTexType][texId]) 
					: new Image2D(Image2D.RGBA,s_globalWidth[tempLastTexType][texId],s_globalHeight[tempLastTexType][texId]);

			int[] rgb = new int[s_globalWidth[tempLastTexType][texId]*s_globalHeight[tempLastTexType][texId]]; tempIMG.getRGB(rgb,0,s_globalWidth[tempLastTexType][texId],0,0,s_globalWidth[tempLastTexType][texId],s_globalHeight[tempLastTexType][texId]);
			int bpp = s_globalProcessAlpha[tempLastTexType][texId] ? 4 : 3;
			byte[] rgb_byte = new byte[s_globalWidth[tempLastTexType][texId]*s_globalHeight[tempLastTexType][texId]*bpp];
			// Same unpacking as in loadFromLibs: three RGB bytes per pixel, plus alpha last when
			// processed.
			for(int pixel = 0; pixel < s_globalWidth[tempLastTexType][texId]*s_globalHeight[tempLastTexType][texId]; pixel++){ 
				rgb_byte[pixel*bpp+0] = (byte)((rgb[pixel]>>16)&0xFF);
				rgb_byte[pixel*bpp+1] = (byte)((rgb[pixel]>>8)&0xFF);
				rgb_byte[pixel*bpp+2] = (byte)((rgb[pixel])&0xFF);
				if(bpp == 4) rgb_byte[pixel*4+3] = (byte)((rgb[pixel]>>24)&0xFF);
			}
			s_globalImages2D[tempLastTexType][texId].set(0,0,s_globalWidth[tempLastTexType][texId],s_globalHeight[tempLastTexType][texId],rgb_byte);
			s_globalTextures[tempLastTexType][texId].setImage(s_globalImages2D[tempLastTexType][texId]);

		}
		// Sprites
		else if(s_globalSprites[tempLastTexType][texId] != null && !s_globalTextureIsLoaded[tempLastTexType][texId]){

			// LoadFile leaves the bytes in cGame._file_data, which Load then reads.
			cGame.LoadFile("/res/" + s_textureFiles[texId] + ".tex");

			s_globalSprites[tempLastTexType][texId].Load(cGame._file_data,0);

		}
		else continue;

		s_globalTextureIsLoaded[tempLastTexType][texId] = true;
		currentStep++;
	}
	s_lastTexId = k_texPackSize[tempLastTexType];

	return 0;
}

/**
 * Consumes s_textureReferences from the cursor: sprite handles are built unless flag 0x02 is set,
 * plain handles get their slot size, and every visited entry is cleared. Only sprite handles use
 * the step budget. Since the loaders leave s_lastTexId at a pack size, negative steps (or
 * loadInitialize first) are needed to start at index 0.
 */
public static int loadBuildTextureSprites(int steps){

	if(steps < 0) loadInitialize();

	cTexture tex; 
	int currentStep = 0;

	for(int i = s_lastTexId; i < 4000; i++){

		s_lastTexId = i;

		if(steps > 0 && currentStep >= steps) return -1;
		if(s_textureReferences[i] == null) continue;
		tex = s_textureReferences[i];
		if(( tex.mFlags & 0x01 ) != 0){
			if(( tex.mFlags & 0x02) == 0){
				tex.buildTexture(); 
			}
			currentStep++;
		}
		else{
			tex.mWidth  = s_globalWidth [tex.mType][tex.mId];
			tex.mHeight = s_globalHeight[tex.mType][tex.mId];
		}
		s_textureReferences[i] = null;
	}

	s_textureCount = 0;
	s_lastTexId = 4000;

	return 0;
}

//========================================

cTexture()
{

}

/**
 * Only records the palette; it takes effect at the next buildTexture.
 */
final void setPalette(int  pal)
{
	mPal = (byte) pal;
}

/**
 * One-shot overlay frame painted over the next texture built, then cleared.
 */
static ASprite s_textureAddSprite = null;
static int s_textureAddSpriteFrame = -1;
static int s_textureAddSpritePalette = -1;

/**
 * Builds the handle's frame into mImage2D and binds it. With bMenuCarTextureChangeSet the frame
 * modules are decoded straight into bytes, with any overlay alpha-blended in; otherwise the frame
 * and overlay are painted through an LCDUI Image.
 */
final void buildTexture()
{
	mWidth = (short) mSprite.GetFrameWidth (mFrame);
	mHeight = (short) mSprite.GetFrameHeight(mFrame);
	// Half-size handles halve both sizes, e.g. a 64x32 frame gives a 32x16 image.
	if((mFlags & 0x04) != 0){ mWidth >>= 1; mHeight >>= 1; }

    if(PLATFORM.bMenuCarTextureChangeSet)
    {
        // The Image2D is created once per handle and reused by later rebuilds.
        if(mImage2D == null){ cGame.Call_System_GC(false); mImage2D = new Image2D(Image2D.RGB,mWidth,mHeight); }

        if(s_textureAddSprite != null)
		{
			try{
				s_textureAddSprite.SetCurrentPalette(s_textureAddSpritePalette);

                int vinX, vinY, vinW, vinH;
                // The overlay rectangle starts at its first module's offset and runs to the
                // frame's width and height.
                vinX = s_textureAddSprite.GetFrameModuleX(s_textureAddSpriteFrame,0);
                vinY = s_textureAddSprite.GetFrameModuleY(s_textureAddSpriteFrame,0);
                vinW = s_textureAddSprite.GetFrameWidth(s_textureAddSpriteFrame)-vinX;
                vinH = s_textureAddSprite.GetFrameHeight(s_textureAddSpriteFrame)-vinY;
                // Each frame-module entry takes 4 bytes in _fmodules, the first holding the module
                // index.
                int off,index; off = s_textureAddSprite._frames_fm_start[s_textureAddSpriteFrame]<<2;
                index = s_textureAddSprite._fmodules[off]&0xFF;

                // Decoded overlay pixels are ARGB ints read with a row width of vinW.
                ASprite.temp = s_textureAddSprite.DecodeImage(index,0);

                mSprite.SetCurrentPalette(mPal);

                int x,y,w,h;
                int addvinW = 0;
                int fmodules = mSprite.GetFModules(0);
                for(int fm = 0; fm < fmodules; fm++){
                    // Addition binds before the shift, so this is (start + fm) << 2.
                    off = mSprite._frames_fm_start[0]+fm<<2;
                    index = mSprite._fmodules[off]&0xFF;

                    // The module is decoded into cGame._file_data at 3 bytes per pixel, the layout
                    // the blend below indexes.
                    mSprite.DecodeImageToByteArray(cGame._file_data,index,false,((mFlags & 0x04) != 0));

                    x = mSprite.GetFrameModuleX(mFrame,fm); y = mSprite.GetFrameModuleY(mFrame,fm);
                    w = mSprite.GetFrameModuleWidth(mFrame,fm); h = mSprite.GetFrameModuleHeight(mFrame,fm);
                    if((mFlags & 0x04) != 0){ x >>= 1; y >>= 1; w >>= 1; h >>= 1; }

                    // blend the overlapping part of the add sprite over this module by its alpha
                    if(vinX < x+w && vinX+vinW > x){

                    int bufW,bufH,bufX;
                    int bufY;
                    int cX,cY;
                    int dst,src,oriUse,sfUse;
                    int[] rgbU = new int[3];

                    // bufX is the overlap's first column inside the module: x=32, w=32, vinX=40
                    // gives min(64,40)-32 = 8. With vinW=48, bufW = min(64,88) - max(32,40) = 24.
                    bufX = (x+w<vinX) ? x+w : vinX; bufX -= x; bufX = (0 > bufX) ? 0 : bufX;
                    bufY = vinY;
                    bufW = ((x+w<vinX+vinW) ? x+w : vinX+vinW)-((x>vinX) ? x : vinX);
                    bufH = vinH;

                    for(int k = 0; k < bufH; k++){
                        for(int l = 0; l < bufW; l++){
                            // addvinW counts the overlay columns already used by earlier modules,
                            // so each module reads the next columns.
                            cX = addvinW+l; cY = k;
                            dst = (l+bufX+(cY+bufY)*w)*3;
                            src = cX+cY*vinW;
                            oriUse = ASprite.temp[src];
                            sfUse = ((oriUse>>24)&0xFF);
                            if(sfUse > 0){
                                rgbU[0] = (oriUse>>16)&0xFF; rgbU[1] = (oriUse>>8)&0xFF; rgbU[2] = (oriUse)&0xFF;
                                // Blends as dst + (src-dst)*alpha/256: dst 100, src 200, alpha 128
                                // gives 150.
                                rgbU[0] = (cGame._file_data[dst+0]&0xFF)+(((rgbU[0] - (cGame._file_data[dst+0]&0xFF))*sfUse)>>8);
                                rgbU[1] = (cGame._file_data[dst+1]&0xFF)+(((rgbU[1] - (cGame._file_data[dst+1]&0xFF))*sfUse)>>8);
                                rgbU[2] = (cGame._file_data[dst+2]&0xFF)+(((rgbU[2] - (cGame._file_data[dst+2]&0xFF))*sfUse)>>8);

                                cGame._file_data[dst+0] = (byte)rgbU[0]; cGame._file_data[dst+1] = (byte)rgbU[1]; cGame._file_data[dst+2] = (byte)rgbU[2];
                            }
                        }
                    }

                    addvinW += bufW;
                    }

                    // Copies the module's pixels into the image at its frame position.
                    mImage2D.set(x,y,w,h,cGame._file_data);
                }
			}
			catch(Exception e){ e.printStackTrace(); }

			// Cleared after the try, so the overlay is used only once even if decoding throws.
			s_textureAddSprite = null;
		}
		else
		{
			// Without an overlay, each module of the current frame is copied in.
			setFrame(mSprite,mFrame,false);
		}
	}
	// Normal
	else{
        // The old image is detached and dropped before allocating the new one.
        mTexture.setImage(s_dummyImg);
        mImage2D = null;

		cGame.Call_System_GC(false);

        Graphics tempG; Image tempIMG;
        tempIMG = Image.createImage(mWidth,mHeight); tempG = tempIMG.getGraphics();

        mSprite.SetCurrentPalette(mPal);
        mSprite.ModifyPaletteAlpha(mPal,255);
        mSprite.PaintFrame(tempG,mFrame,0,0,0);

        if(s_textureAddSprite != null){
            s_textureAddSprite.SetCurrentPalette(s_textureAddSpritePalette);
            s_textureAddSprite.PaintFrame(tempG,s_textureAddSpriteFrame,0,0,0);
            s_textureAddSprite = null;
        }

        // Made in RGB format, so any alpha painted into the Image is dropped.
        mImage2D = new Image2D(Image2D.RGB,tempIMG);
	}

	mTexture.setImage(mImage2D);

}

// copies every module of a sprite frame into the image

private void setFrame(ASprite sprite,int frame,boolean image2dRGBA)
{
    // Uses this handle's mImage2D as the destination.
    setFrame(mImage2D,sprite,frame,image2dRGBA);
}

/**
 * Copies every module of the frame through setModule with the handle's current palette.
 */
private void setFrame(Image2D destImg2D,ASprite sprite,int frame,boolean image2dRGBA)
{

	int fmodules = sprite.GetFModules(frame);
	for(int i = 0; i < fmodules; i++)
	{

		setModule(destImg2D,sprite,frame,i,mPal,image2dRGBA);

	}

}

/**
 * Ignores a module index past the frame's module count. Pixels pass through cGame._file_data, so
 * that buffer is overwritten on each call.
 */
private void setModule(Image2D destImg2D,ASprite sprite,int frame,int fmodule,int palette,boolean image2dRGBA){

	int x,y,w,h;

	int fmodules = sprite.GetFModules(frame);
	if(fmodule < fmodules){

		int off,index; off = sprite._frames_fm_start[frame]+fmodule<<2;
		index = sprite._fmodules[off]&0xFF;

		sprite.SetCurrentPalette(palette);
		sprite.DecodeImageToByteArray(cGame._file_data,index,image2dRGBA,((mFlags & 0x04) != 0));

		x = sprite.GetFrameModuleX(frame,fmodule); y = sprite.GetFrameModuleY(frame,fmodule);
		w = sprite.GetFrameModuleWidth(frame,fmodule); h = sprite.GetFrameModuleHeight(frame,fmodule);
		// Half-size handles halve position and size to match the halved decode.
		if((mFlags & 0x04) != 0){ x >>= 1; y >>= 1; w >>= 1; h >>= 1; }

		destImg2D.set(x,y,w,h,cGame._file_data);

	}

}

//========================================
// POOL OF IMAGE2D
//========================================

final static int[] POOL_MAX = new int[] {29,1,7,1,1,3,3,7,1};
/**
 * Width and height of each pool row; POOL_MAX gives how many images of that size poolLoad creates.
 */
final static int[][] POOL_SIZE = new int[][] {{64,64},{128,32},{32,32},{16,32},{32,16},{16,16},{64,32},{32,64},{8,16}};

static int[] poolCount = new int[9];
static Image2D[][] s_image2dPool = new Image2D[9][];

/**
 * Preallocates every pool image as RGB and resets each row's use count; poolAllocate needs this to
 * have run.
 */
static void poolLoad(){

	for(int i = 0; i < 9; i++){
		s_image2dPool[i] = new Image2D[POOL_MAX[i]]; poolCount[i] = 0;
		for(int k = 0; k < POOL_MAX[i]; k++){
			s_image2dPool[i][k] = new Image2D(Image2D.RGB,POOL_SIZE[i][0],POOL_SIZE[i][1]);
		}
	}

}

/**
 * Drops all pool images and rows, then asks for garbage collection.
 */
static void poolUnload(){

	for(int i = 0; i < 9; i++){
		for(int k = 0; k < POOL_MAX[i]; k++){
			s_image2dPool[i][k] = null;			
		}
		s_image2dPool[i] = null; 
	}

	cGame.Call_System_GC(true);

}

/**
 * Hands all pool images out again from the start, so textures still using them will share pixels
 * with new ones.
 */
static void poolReset(){

	for(int i = 0; i < 9; i++){ poolCount[i] = 0; }

}

/**
 * Gives out the next free pooled image of exactly w by h: a 64x64 request takes row 0 up to 29
 * times. A 30th such request, or a size not in POOL_SIZE, falls through to a new Image2D.
 */
private static Image2D poolAllocate(int w,int h){

	for(int i = 0; i < 9; i++){
		if(w == POOL_SIZE[i][0] && h == POOL_SIZE[i][1] && poolCount[i] < POOL_MAX[i]){
			poolCount[i]++;
			return s_image2dPool[i][poolCount[i]-1];
		}
	}
	// The fallback is RGB like the pool, since only non-alpha slots ask for pool images.
	int type = Image2D.RGB;

	return new Image2D(type,w,h);
}


}
