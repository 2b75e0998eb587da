import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * In-game promotion pages (IGP) and GLive screen.
 * This class is controlled by an internal finite state machine.
 * It displays pages of IGPs if there's a valid configuration, otherwise does nothing.
 */
public final class IGP implements Runnable, CommandListener {

    public static String CODE_VERSION               = "1.8";
    public static String signature                  = "IGP-Signature=" + CODE_VERSION;

    private static String DATA_VERSION              = "";
    public static String URLPlatformRequest;
    public static boolean bOrangeCatalog            = false;

    private static Font sysFont;                        /* System font (during loading screen)*/

    /** IGP Engine resources */
    private static int BOX_COLOR                    = 0xFF0000; /** CALL TO ACTION BUTTON COLOR */
    private static int IGP_TEXT_CATALOG_ORANGE;
    private static int IGP_TEXT_VISIT_YOUR_PORTAL;
    private static int IGP_TEXT_PRESS_5_TO_VISIT;
    private static int IGP_TEXT_PRESS_5_TO_GET_IT;
    private static int IGP_TEXT_SELECT;
    private static int IGP_TEXT_BACK;
    private static int IGP_TEXT_TOUCHVISIT;
    private static int IGP_TEXT_TOUCHGET;
    private static int IGP_TEXT_DPADVISIT;
    private static int IGP_TEXT_DPADGET;
    private static int IGP_TEXT_GLIVE_1;
    private static int IGP_TEXT_GLIVE_2;
    private static int IGP_TEXT_GLIVE_PRESS;
    private static int IGP_TEXT_GLIVE_TOUCH;
    private static int IGP_EXIT_CONFIRM;
    private static int IGP_TEXT_WN_GAME_0;
    private static int IGP_TEXT_BS_GAME_0;
    private static int PROMOTION_CHUNK_ID = -1;
    public static String[] AvailableLanguages       = new String[0];

    /** Screen resolution: */
    private static int IGP_SCRW, IGP_SCRH, IGP_HALF_SCRW, IGP_HALF_SCRH;

    /** DATA resource file chunk count */
    private static int _lib_nChunks;

    /** DATA resource file offsets */
    private static int[] _lib_pOffset;

    /** Array of buffered resources */
    private static byte[][] _lib_pData;

    /** Read position in the current chunk */
    private static int dataOffset;

    /** Fonts management mechanism */
    private static byte[] fontDescriptor;           /* Data resource file fonts descriptor */
    private static int fontHeight;                  /* Font height */
    private static Image[] fontImage;               /* Font image */
    private static int drawColor;                   /* Selected color */
    private static int[] s_line_w;
    private static int s_text_h;
    private static int s_text_w;
    private static boolean bDetermineSizeOnly;

    /** JAD key prefixes of the WN, BS and catalog lists */
    private static final String[] PAGE_LIST_PREFIXES =
    {
        "URL-WN",
        "URL-BS",
        "URL"
    };

    /** Redirection management mechanism.
     * Common to all operator / locales.
     */
    private static String s_URL_TEMPLATE_GAME;
    private static boolean b_useIGPRedir = false;

    /** IGP Content access for each language on this application */
    private static String[] WNList, BSList, CatalogList;
    private static int NumberOfPromos;              /* Number of promos */
    private static int NumberOfPages;               /* Number of pages */

    /** Text Management */
    private static String [] _StrMgr_Pack;          /* Strings pack */
    private static short[] _StrMgr_Offsets;         /* Strings offsets */

    /** Helper attributes for arrows logic */
    private static int _arrowPressedCounter;
    private static boolean _redArrowLeft;
    private static boolean _redArrowRight;

    /** Was any iGP visited? */
    public static boolean wasVisited = false;
    private static boolean wasVisitedCached = false;
    public static boolean wasGLiveVisited = false;
    private static boolean wasGLiveVisitedCached = false;

    /** Internal MIDlet instance. Needed to call platformRequest  */
    private static MIDlet MidletInstance;

    /** Internal Game Canvas instance. Needed to setCommandListener  */
    private static Canvas GameInstance;

    /** URL to perform a platformRequest on */
    private static String URLPlatformRequestPending;

    /** Automatic or supervised iGP */
    private static boolean useCommandBar = false;
    private static CommandListener GameCmdListener = null;

    /** Our singleton */
    public static IGP igpInstance = null;


    /** Indicates that is GLive running */
    private static boolean GLiveRunning = false;

    /** Indicates that iGP available */
    public static boolean IsAvailable = false;


    /** IGP control attributes and parameters */
    private static int CurrentState;                /* Current iGP state */
    private static int CurrentPageID;               /* Current splash page index */
    private static int CurrentLoadingStep;          /* Current loading progress step */
    private static int TotalLoadingSteps;           /* Total loading progress steps */

    /** Resource data */
    private static Image[] GlobalImages;            /* Global images that wont change in runtime */
    private static Image[] PageImages;              /* Page images */
    private static Image GLiveImage;                /* GLive Logo */
    private static Image[][] LIST_Images;           /* Images of each list item */
    private static String[][] LIST_URLs;            /* Valid URLs of each list */
    private static int[][] ValidLISTIdx;            /* Keeps a tracking on what indexes are valid on a LIST (valid idx -> real idx)*/
    private static int[][] LIST_Texts;              /* Text ids of the list items */
    private static int[] LIST_nbItems;              /* Number of valid items for each list */
    private static int currentList;                 /* Current list navigating */
    private static int currentList_nbItems;         /* Current list number of items*/
    private static int LIST_visibleItemCount;       /* Current Visible item count for a list */
    private static int s_igpListDisplayItemStart;   /* From which index should we start displaying items on a list */
    private static int s_ItemListIndex;             /* What item are we pointing at */
    private static int ValidRealPages = -1;         /* Number of valid pages */

    /** Splash mechanism (URL, validity and ID) */
    private static String[] PageURLs;               /* Array of URLs for each valid promo/page */
    private static boolean[] PageValid;             /* Array of booleans indicating which promos/spash pages are valid (Related with PageURLs)*/
    private static int pageTextId;                  /* Current selected page text */

    /** Display CALL TO ACTION Button Switch */
    private static boolean bDisplayButton;

    /** Bitfield indicating which soft keys should be shown (1: left, 2: right) */
    private static byte s_displaySoftKeys;

    /** Page/Promo Scroll properties */
    private static boolean bIsListPage;             /* Is current page a WN or BS one? */
    private static int iButtonStringId;             /* Current Button String id */

    /** Geometric attributes */
    private static int box_w;
    private static int box_h;
    private static int box_x;
    private static int box_y;

    private static int CurrentLanguage;             /* Current iGP resource language */
    private static Image PageFROGLogo;              /* Orange France logo */
    private static Image PagePromotionImage;        /* Current Promotion Content Image */

    /** Non constant string pointers */
    private static String s_textPt;                 /* Promotion page summary (URL-PT) */
    private static String StringLoading;            /* Current Loading string */
    private static String s_urlOperator;            /* Persistent last parsed URL-OPERATOR=url */

    // Our command actions on our (possible) Command Bar
    private static Command cmdSelect;
    private static Command cmdBack;

    // Parsed GLive url
    private static String GLiveURL;

    // Cached GLive availability
    public static boolean IsGLiveAvailable;

    static boolean bHeaderHasOrangeCatalog =  false;

    /**
     * Reads the chunk count and the offset table of /dataIGP into memory and closes the stream. It
     * returns false on any failure, leaving the tables cleared by closeDataIGP.
     */
    private static boolean openDataIGP()
    {
        closeDataIGP();
        try
        {
            int i;
            InputStream is;
            is = "a".getClass().getResourceAsStream( "/dataIGP" );
            // The count is a little-endian 16-bit value. For example, the bytes 0x03 0x01 give 3 +
            // 256 = 259 chunks.
            _lib_nChunks = is.read() & 0xFF;
            _lib_nChunks += ( is.read() & 0xFF ) << 8;
            _lib_pOffset = new int[ _lib_nChunks ];
            for( i = 0; i < _lib_nChunks; i++ )
            {
                // Each offset is a little-endian 32-bit value, counted from the end of the offset
                // table.
                _lib_pOffset[ i ] = is.read() & 0xFF;
                _lib_pOffset[ i ] += ( is.read() & 0xFF ) << 8;
                _lib_pOffset[ i ] += ( is.read() & 0xFF ) << 16;
                _lib_pOffset[ i ] += ( is.read() & 0xFF ) << 24;
            }
            is.close();

            return true;
        }
        catch( Exception e )
        {
            return false;
        }
    }


    private static void closeDataIGP()
    {
        _lib_pOffset = null;
        _lib_pData = null;
        _lib_nChunks = 0;
        System.gc();
    }


    private static byte[] readDataIGP( int index )
    {
        // Valid indices run from 0 to _lib_nChunks - 2, because chunk i's size is the gap to
        // offset i + 1, so the last offset only closes the chunk before it.
        if( index < 0 || index >= _lib_nChunks - 1 )
            return null;

        int chunk_size = ( _lib_pOffset[ index + 1 ] - _lib_pOffset[ index ] );
        if( chunk_size == 0 )
            return null;

        if( _lib_pData != null )
        {
            // _lib_pData is always set to null in the code shown, so this cached path is taken
            // only if something else fills that array.
            return _lib_pData[ index ];
        }
        byte[] data = null;
        try
        {
            InputStream is = null;
            is = "a".getClass().getResourceAsStream( "/dataIGP" );
            // The stream is reopened for every read, so the skip steps over the 2-byte chunk count
            // and the 4-byte offset table before the chunk's own offset. For example, with 10
            // chunks and an offset of 100, it skips 2 + 40 + 100 = 142 bytes.
            is.skip( 2 + ( 4 * _lib_nChunks ) + _lib_pOffset[ index ] );
            data = new byte[ chunk_size ];
            // read may return fewer bytes than asked for, so the loop keeps reading until the
            // chunk is full. If the stream ends early the rest of the array stays zero and is
            // still returned.
            for( int off = 0, n; off < chunk_size; off += n )
            {
                n = is.read( data, off, chunk_size - off );
                if( n < 0 )
                    break;
            }
            is.close();
        }
        catch( Exception e )  { }
        return data;
    }


    /**
     * Reads an unsigned little-endian 16-bit value at dataOffset and moves dataOffset forward by
     * 2, so every reader that follows depends on this shared cursor. The bytes 0x2C 0x01 give 300.
     */
    private static int readInt( byte[] data )
    {
        return ( ( ( int )data[ dataOffset++ ] & 0xFF )
                 + ( ( ( int )data[ dataOffset++ ] & 0xFF ) << 8 ) );
    }


    /**
     * Each image is stored as a 16-bit length followed by that many bytes of PNG data, and the
     * cursor ends just past the image.
     */
    private static Image readImage( byte[] data )
    {
        int size = readInt( data );
        Image img = CreateImage( data, dataOffset, size );
        dataOffset += size;
        return img;
    }


    private static Image CreateImage( byte[] data, int offset, int size )
    {
        return Image.createImage( data, offset, size );
    }

    private static String getString( int strIdx )
    {
        return ( new StringBuffer( "" ).append( _StrMgr_Pack[ strIdx ] ) ).toString();
    }

    /**
     * Each character has 4 descriptor bytes: 0 is source x, 1 is source y, 2 is width and 3 is
     * height in the font image. Character 'A' (65) starts at byte 260.
     */
    private static int getFontMetric( int character, int metricFlag )
    {
        return fontDescriptor[ ( character << 2 ) + metricFlag ] & 0xFF;
    }


    /**
     * Draws the string with the given id
     * @param id string id
     * @param g the graphics context
     * @param x x position
     * @param y y position
     * @param anchor anchor as from graphics
     */
    private static void drawString( int id, Graphics g, int x, int y, int anchor )
    {
        drawString( getString( id ), g, IGP_SCRW, x, y, anchor );
    }

    private static void drawString( String str, Graphics g, int max_width, int x, int y, int anchor )
    {
        drawStringWrapped( str, g, x, y, anchor );
    }

    /**
     * This runs in two passes. The first measures the width of each line into s_line_w and sets
     * s_text_w and s_text_h. The second draws only when bDetermineSizeOnly is false, and a
     * measure-only call resets that flag, so it lasts for just one call.
     */
    private static void drawStringWrapped( String str, Graphics g, int x, int y, int anchor )
    {
        String split = str;
        IGP.s_line_w[ 0 ] = 0;
        s_text_w = 0;
        int line = 0;
        int len = split.length();
        for( int i = 0; i < len; i++ )
        {
            int c;
            // A real newline starts a new line only while line < 10, because s_line_w has 10
            // slots. After that a newline is measured like any other character.
            if( ( c = split.charAt( i ) ) == '\n' &&
                    line < 10 )
            {
                IGP.s_line_w[ line ]++;
                if( IGP.s_line_w[ line ] > s_text_w )
                    s_text_w = IGP.s_line_w[ line ];
                IGP.s_line_w[ ++line ] = 0;
            }
            else if( c == '\\' &&
                     split.charAt( ++i ) == 'N' )
            {
                IGP.s_line_w[ line ]++;
                if( IGP.s_line_w[ line ] > s_text_w )
                    s_text_w = IGP.s_line_w[ line ];
                IGP.s_line_w[ ++line ] = 0;
            }
            else if( c != 0 )
            {
                // Code 0 is ignored and code 1 takes no width. Other characters advance by their
                // width minus 1, so neighbouring glyphs overlap by one pixel.
                if( c != 1 )
                    IGP.s_line_w[ line ] += ( getFontMetric( c, 2 ) - 1 );
            }
        }
        IGP.s_line_w[ line ]++;
        if( IGP.s_line_w[ line ] > s_text_w )
            s_text_w = IGP.s_line_w[ line ];
        // For example, three lines with a fontHeight of 12 give a height of 36.
        IGP.s_text_h = ( line + 1 ) * fontHeight + line * ( 0 );
        if( !bDetermineSizeOnly )
        {
            y += ( ( 0 ) * line ) / 2;
            line = 0;
            // BOTTOM and VCENTER shift the text block up by its full height or by half of it.
            if( ( anchor & Graphics.BOTTOM ) != 0 )
                y -= IGP.s_text_h;
            else if( ( anchor & Graphics.VCENTER ) != 0 )
                y -= IGP.s_text_h >> 1;
            int posX = x;
            boolean newLine = true;
            boolean from_newline = false;
            SetClip( g, 0, 0, IGP_SCRW, IGP_SCRH );
            for( int i = 0; i < len; i++ )
            {
                int c = split.charAt( i );
                if( newLine )
                {
                    posX = x;
                    // RIGHT and HCENTER are applied separately for each line.
                    if( ( anchor & Graphics.RIGHT ) != 0 )
                        posX -= IGP.s_line_w[ line ];
                    else if( ( anchor & Graphics.HCENTER ) != 0 )
                        posX -= IGP.s_line_w[ line ] >> 1;
                    newLine = false;
                }
                if( c == '\n' &&
                        line < 10 )
                {
                    // Lines after the first are placed 2 pixels closer than fontHeight.
                    y += ( fontHeight + ( 0 ) ) - 2;
                    line++;
                    newLine = true;
                    from_newline = true;
                }
                else if( c == '\\' &&
                         split.charAt( ++i ) == 'N' )
                {
                    y += ( fontHeight + ( 0 ) ) - 2;
                    line++;
                    newLine = true;
                    from_newline = true;
                }
                else
                {
                    if( from_newline )
                    {
                        from_newline = false;
                        // When a break comes right after a space, the next line moves left by half
                        // that space's width. A leading space on the new line costs only half its
                        // width and is not drawn.
                        if( split.charAt( i - 2 ) == ' ' )
                            posX -= ( getFontMetric( split.charAt( i - 2 ), 2 ) - 1 ) >> 1;
                        if( c == ' ' )
                        {
                            posX += ( getFontMetric( c, 2 ) - 1 ) >> 1;
                            continue;
                        }
                    }
                    // The clip is narrowed to this one glyph so that drawRegion cannot pick up
                    // neighbouring glyphs from the font sheet.
                    SetClip( g, posX, y, getFontMetric( c, 2 ), getFontMetric( c, 3 ) );
                    DrawRegion( g, fontImage[ drawColor ], getFontMetric( c, 0 ), getFontMetric( c, 1 ),
                                getFontMetric( c, 2 ), getFontMetric( c, 3 ), posX, y );
                    posX += ( getFontMetric( c, 2 ) - 1 );
                }
            }
            SetClip( g, 0, 0, IGP_SCRW, IGP_SCRH );
            // The colour always goes back to 0 after drawing, so a caller that wants the second
            // font colour has to set drawColor before each call.
            drawColor = 0;
        }
        else
            bDetermineSizeOnly = false;
    }

    /**
     * Initializes library
     * @param midlet Your main midlet (Needed for a platformRequest call if necessary)
     * @param game Your Game Canvas instance
     * @param scrw Canvas Width
     * @param scrh Canvas Height
     */
    public static void initialize( MIDlet midlet, Canvas game, int scrw, int scrh )
    {
        initialize( midlet, game, scrw, scrh, null );
    }

    /**
     * Initializes library, with a command bar if a command listener is given
     * @param midlet Your main midlet (Needed for a platformRequest call if necessary)
     * @param game Your Game Canvas instance (To call setCommandListener)
     * @param scrw Canvas Width
     * @param scrh Canvas Height
     * @param cmdListener Your command listener
     */
    private static void initialize( MIDlet midlet, Canvas game, int scrw, int scrh, CommandListener cmdListener )
    {
        IGP_SCRW		= scrw;
        IGP_SCRH 		= scrh;
        IGP_HALF_SCRW 	= IGP_SCRW >> 1;
        IGP_HALF_SCRH 	= IGP_SCRH >> 1;

        if( MidletInstance != null ) return;

        if( midlet == null )
            throw new RuntimeException( "MIDlet instance can't be null" );

        if( game == null )
            throw new RuntimeException( "Canvas instance can't be null" );

        // With a listener, the command bar takes the place of the drawn soft keys. The game's
        // listener is kept so that it can be put back when iGP exits.
        if( cmdListener != null )
        {
            useCommandBar = true;
            if( igpInstance == null )
            {
                igpInstance = new IGP();
            }
            GameCmdListener = cmdListener;
        }

        MidletInstance = midlet;
        GameInstance = game;

        // Read and parse IGP URLs
        readAndParseURLs();

        // Keeps the signature string referenced
        new StringBuffer( IGP.signature ).append( "" ).toString();
    }

    /**
     * Checks if a given url is valid or not
     * @param url URL to check validity
     * @param checkFlags 1: reject null/empty, 2: reject "DEL", 4: reject "NO" and "0"
     * @return If given URL is valid or not
     */
    private static boolean checkURL( String url, int checkFlags )
    {
        if( url == null )
        {
            // Null counts as valid unless flag 1 is set. With flag 7, null, blank, "DEL", "NO" and
            // "0" are all rejected.
            return ( checkFlags & 1 ) != 0 ? false : true;
        }
        url = url.trim();
        if( ( ( checkFlags & 1 ) != 0 && url.length() == 0 )
                || ( ( checkFlags & 2 ) != 0 && url.toUpperCase().compareTo( "DEL" ) == 0 )
                || ( ( checkFlags & 4 ) != 0
                     && ( url.toUpperCase().compareTo( "NO" ) == 0
                          || url.toUpperCase().compareTo( "0" ) == 0 ) ) )
            return false;

        return true;
    }

    /**
     * Redirection URL Generator
     * Generates the final URL for a given key from a ';' separated "KEY=value" string
     * @param appProp -- The JAD Property (value) that contains all values and keys
     * @param code -- The key identifier we want a value for
     * @param urlTemplate -- The URL template to embed our value in (at "XXXX")
     * @return Embedded URL (valid URL happy case / empty sad case)
     */
    private static String getRedirLink( String appProp, String code, String urlTemplate )
    {
        String url = "";
        try
        {
            if( urlTemplate == null  || appProp == null || code == null) return url;
            // The search is a plain substring match. A key such as "N" would also match inside
            // "XN=", so codes must not end another code with "=".
            int startPos = appProp.indexOf( code + "=" );
            urlTemplate = urlTemplate.trim();
            if( startPos < 0
                    || urlTemplate.length() <= 0 ) return url;
            startPos += code.length() + 1; // pointing to data we want (after the IDX= e.g: after N=)
            int endPos = appProp.indexOf( ";", startPos ); // reading until end ';'
            if( endPos < 0 ) endPos = appProp.length(); // We hit the end of the property
            url = appProp.substring( startPos, endPos );
            url = url.trim();
            if( url.length() == 0
                    || url.compareTo( "0" ) == 0
                    || url.toUpperCase().compareTo( "NO" ) == 0 )
                url = "";
            else if( url.toUpperCase().compareTo( "DEL" ) != 0 &&
                     ( code.compareTo( "OP" ) != 0 ) ) // "OP" means Operator Catalog (the value is used as is)
            {
                // The template must contain "XXXX". If it does not, indexOf gives -1 and substring
                // throws, and the catch returns "".
                int separatorPos = urlTemplate.indexOf( "XXXX" );
                url = ( new StringBuffer() )
                      .append( urlTemplate.substring( 0, separatorPos ) )
                      .append( url )
                      .append( urlTemplate.substring( separatorPos + "XXXX".length() ) ).toString(); // embedding step
            }
        }
        catch( Exception e )
        {
            url = "";
        }
        return url;
    }

    /**
     * Splash page parser helper function
     * @param page Page from splash page type
     * @param code Code to read from an URL-PREFIX key for that splash
     * @param check see checkURL rules
     * @param jadEntry Category redirectionLink Key
     * @param urlTemplate URL template to append [useIGPRedir]
     */
    private static void parseSplash( int page, String code, int check, String jadEntry, String urlTemplate )
    {
        try
        {
            String url = null;

            // With redirection, the value comes from the ';' list in jadEntry, put into the
            // template. Without it, it comes from the JAD key "URL-<code>". The extra NO/0 test is
            // always true, so only checkURL decides.
            if( checkURL( url = ( b_useIGPRedir ? getRedirLink( getAppProperty( jadEntry ), code, urlTemplate ) : getAppProperty( "URL-" + code ) ), check )
                    && ( url.toUpperCase().compareTo( "NO" ) != 0
                         || url.toUpperCase().compareTo( "0" ) != 0 ) )
            {
                PageURLs[ page ] = url;
                PageValid[ page ] = true;
            }
        }
        catch( Exception e )  { }
    }

    /**
     * List parser helper function
     * @param index index from array LIST_URLs to fill
     * @param list_codes Codes of the list items
     * @param currentList_item_start items inital text index
     * @param jadEntry JAD redirection Key link
     */
    private static void parseList( int index, String[] list_codes, int currentList_item_start, String jadEntry )
    {
        int itemNo = list_codes.length;
        LIST_URLs[ index ] = new String[ itemNo ];
        ValidLISTIdx[ index ] = new int[ itemNo ];
        LIST_Texts[ index ] = new int [ itemNo ];
        int nbItems = 0;

        // In Orange catalog mode the arrays are created but no item is made valid, so list pages
        // stay hidden.
        if( bOrangeCatalog ) return;

        String url, urlTemplate = "";
        if( b_useIGPRedir )
        {
            try
            {
                jadEntry = getAppProperty( jadEntry );
                // Index 2 is the catalog list. Its items use the operator URL with "&ctg=" and the
                // item code in place of XXXX.
                if( index != 2 ) // WN & BS redirection
                {
                    urlTemplate = s_URL_TEMPLATE_GAME;
                }
                else
                {
                    // Catalog redirection
                    if( s_urlOperator.length() > 0 )
                    {
                        urlTemplate = new StringBuffer()
                                      .append( s_urlOperator )
                                      .append( "&ctg=" ).append( "XXXX" ).toString();
                    }
                }
            }
            catch( Exception e )  { }
        }
        for( int j = 0; j < list_codes.length; j++ )
        {
            try
            {
                // The last item of the WN and BS lists is the "more" entry. It links to a category
                // or to the list's base JAD key rather than to a game.
                if( ( index != 2 )
                        && ( j == itemNo - 1 ) ) // "more"
                {
                    url = "";
                    if( b_useIGPRedir )
                    {
                        if( s_urlOperator.length() > 0 )
                        {
                            url = getRedirLink( getAppProperty( "IGP-CATEGORIES" ), list_codes[ j ],
                                                new StringBuffer()
                                                .append( s_urlOperator )
                                                .append( "&ctg=" ).append( "XXXX" ).toString() );
                        }
                    }
                    else
                    {
                        url = getAppProperty( PAGE_LIST_PREFIXES[ index ] );
                    }
                }
                else
                {
                    if( b_useIGPRedir )
                    {
                        if( list_codes[ j ].compareTo( "GLDT" ) == 0 )
                        {
                            url = getRedirLink( jadEntry, list_codes[ j ], s_URL_TEMPLATE_GAME );
                        }
                        else if( ( list_codes[ j ].compareTo( "CATALOG" ) == 0 ) ) // This will set the CATALOG link
                        {
                            url = s_urlOperator;
                        }
                        else
                        {
                            url = getRedirLink( jadEntry, list_codes[ j ], urlTemplate );
                        }
                    }
                    else
                    {
                        url = getAppProperty( PAGE_LIST_PREFIXES[ index ] + "-" + list_codes[ j ] );
                    }
                }
                if( ( checkURL( url, 7 ) ) )
                {
                    // LIST_URLs is packed by valid position, while LIST_Texts is indexed by the
                    // original item index j. ValidLISTIdx maps the first to the second.
                    LIST_URLs[ index ][ nbItems ] = url; // 1st array is from list, 2nd is order of valid url
                    ValidLISTIdx[ index ][ nbItems++ ] = j; // Save each valid item index. They can be Sparse! (e.g: 0,2,5)
                    LIST_Texts[ index ][ j ] = currentList_item_start + j;
                }
            }
            catch( Exception e )
            {
            }
        }
        if( nbItems > 0 )
        {
            // List index 0 maps to page 4 and index 1 to page 5. Index 2 would mark page 6, which
            // the catalog check below also controls.
            PageValid[ index + 4 ] = true;
            LIST_nbItems[ index ] = nbItems;
        }
    }

    /**
     * Resource List parser. This handles parsing of resources with variable sized string index
     * @return List of parsed list values
     */
    private static String[] readHeaderList( byte [] data )
    {
        String[] list = new String[ readInt( data ) ];
        for( int i = 0; i < list.length; i++ )
        {
            int strLen = readInt( data );
            list[ i ] = new String( data, dataOffset, strLen );
            dataOffset += strLen;
        }
        return list;
    }

    /**
     * Computes the text indexes that follow the page texts
     * @param PROMOS promo codes from the data header
     */
    private static void initGenericIndex( String[] PROMOS )
    {
        // Texts 0..3 and one text per promo come first, then one slot that is skipped by the
        // increment below. For example, 3 promos give firstIndex 6 + 1 = 7 for
        // IGP_TEXT_CATALOG_ORANGE.
        int firstIndex = ( ( PROMOS.length - 1 > 0 ) ? PROMOS.length - 1 : 0 ) + 4;
        firstIndex++;
        IGP_TEXT_CATALOG_ORANGE = firstIndex++;
        IGP_TEXT_VISIT_YOUR_PORTAL = firstIndex++;
        IGP_TEXT_PRESS_5_TO_VISIT = firstIndex++;
        IGP_TEXT_PRESS_5_TO_GET_IT = firstIndex++;
        IGP_TEXT_SELECT = firstIndex++;
        IGP_TEXT_BACK = firstIndex++;
        IGP_TEXT_TOUCHVISIT = firstIndex++;
        IGP_TEXT_TOUCHGET = firstIndex++;
        IGP_TEXT_DPADVISIT = firstIndex++;
        IGP_TEXT_DPADGET = firstIndex++;
        IGP_TEXT_GLIVE_1 = firstIndex++;
        IGP_TEXT_GLIVE_2 = firstIndex++;
        IGP_TEXT_GLIVE_PRESS = firstIndex++;
        IGP_TEXT_GLIVE_TOUCH = firstIndex++;
        IGP_EXIT_CONFIRM = firstIndex++;
        IGP_TEXT_WN_GAME_0 = firstIndex;
        // The WN item texts start at IGP_TEXT_WN_GAME_0, and the BS texts follow straight after
        // all WN entries.
        IGP_TEXT_BS_GAME_0 = IGP_TEXT_WN_GAME_0 + WNList.length;
    }

    static boolean bHeaderHasGLive =  false;

    /**
     * This reads and parses 'dataIGP'
     */
    private static void readAndParseURLs()
    {
        byte [] data;
        String[] PROMOS;

        try
        {
            openDataIGP();

            // Header section is in the first chunk
            readInt( data = readDataIGP( 0 ) );

            // Read variable sized index vector
            AvailableLanguages = readHeaderList( data );
            PROMOS = readHeaderList( data );
            WNList = readHeaderList( data );
            BSList = readHeaderList( data );
            CatalogList = readHeaderList( data );
            bHeaderHasOrangeCatalog = readInt( data ) == 1;
            bHeaderHasGLive = readInt( data ) == 1;

            // Read DATA VERSION
            try
            {
                int len = readInt( data );
                DATA_VERSION = new String( data, dataOffset, len );
                // The result of the comparison is not used, so a version mismatch does not change
                // availability.
                DATA_VERSION.equals( CODE_VERSION );
            }
            catch( Exception e )
            {
                IsAvailable = false;
            }

            closeDataIGP();
        }
        catch( Exception e )
        {
            IsAvailable = false;
            return;
        }

        initGenericIndex( PROMOS );
        NumberOfPromos = PROMOS.length;
        // The count is the promos plus the fixed pages. The page arrays have a fixed 9 slots:
        // promos 0..2, promotion 3, WN 4, BS 5, catalog 6, Orange 7 and GLive 8.
        NumberOfPages = NumberOfPromos + 5;
        PageURLs = new String[ 9 ];
        PageValid = new boolean[ 9 ];
        for( int i = 0; i < PageValid.length; i++ )
            PageValid[ i ] = false;
        LIST_URLs = new String[ PAGE_LIST_PREFIXES.length ][];
        ValidLISTIdx = new int[ PAGE_LIST_PREFIXES.length ][];
        LIST_Texts = new int[ PAGE_LIST_PREFIXES.length ][];
        LIST_nbItems = new int[ PAGE_LIST_PREFIXES.length ];
        try
        {
            String url = null;
            // Do we want to load Orange France catalog entries? (And is it possible?)
            if( ( Integer.parseInt( url = getAppProperty( "URL-ORANGE" ) ) == 1 ) )
            {
                if( !bHeaderHasOrangeCatalog ) throw new RuntimeException( "Trying load Orange France but Resources are not present on dataIGP\nHave you checked include Orange France option at IGPDataConfig.properties file?" );
            }
            bOrangeCatalog = ( bHeaderHasOrangeCatalog ) ? Integer.parseInt( url ) == 1 : false;
        }
        catch( Exception e )  { }

        /** Redirection is used only if a game URL template is given */
        try
        {
            // trim throws when the key is missing, so b_useIGPRedir becomes true only when
            // URL-TEMPLATE-GAME is present.
            s_URL_TEMPLATE_GAME = getAppProperty( "URL-TEMPLATE-GAME" );
            s_URL_TEMPLATE_GAME = s_URL_TEMPLATE_GAME.trim();
            b_useIGPRedir = true;
        }
        catch( Exception e ) { }

        /** Data integration -- Splash */
        for( int i = 0; i < NumberOfPromos; i++ )
        {
            // Promo pages take ids 0 to NumberOfPromos - 1. Since PageURLs has 9 slots, more than
            // 9 promos would run out of room, and the exception is swallowed inside parseSplash.
            parseSplash( i, PROMOS[ i ], 7, "IGP-PROMOS", s_URL_TEMPLATE_GAME );
        }

        /** Store operator URL */
        String str, l_urlOperator = null;
        try
        {
            if( checkURL( l_urlOperator = getAppProperty( "URL-OPERATOR" ), 7 ) )
            { s_urlOperator = l_urlOperator; }
            if( ( str = getAppProperty( "URL-PT" ) ) != null )
            {
                // Convert "\n" / "\N" escapes into line breaks
                s_textPt = "";
                int len = str.length();
                for( int i = 0; i < len; i++ )
                {
                    char c = str.charAt( i );
                    if( i < len - 1 &&
                            c == '\\' &&
                            ( ( str.charAt( i + 1 ) == 'n' ) || ( str.charAt( i + 1 ) == 'N' ) ) )
                    {
                        s_textPt += '\n';
                        i++;
                        continue;
                    }
                    s_textPt += c;
                }
                s_textPt = s_textPt.toUpperCase();
                if( !checkURL( s_textPt, 7 ) ) s_textPt = null;
            }
        }
        catch( Exception e )  { }

        // Promotion page
        if( !bOrangeCatalog && checkURL( s_urlOperator, 7 ) )
        {
            // The promotion page always takes page 3, which paint and initPage treat as the
            // promotion page.
            parseSplash( 3, "PROMO",
                         7, "IGP-CATEGORIES",
                         ( new StringBuffer() )
                         .append( s_urlOperator )
                         .append( "&ctg=" )
                         .append( "XXXX" )
                         .toString() );
        }

        /** Data integration -- WN && BS lists */
        parseList( 0, WNList, IGP_TEXT_WN_GAME_0, "IGP-WN" );
        parseList( 1, BSList, IGP_TEXT_BS_GAME_0, "IGP-BS" );

        /** Data integration -- CATALOG page */
        if( !bOrangeCatalog && checkURL( getRedirLink( getAppProperty( "IGP-CATEGORIES" ), "OP", s_urlOperator ), 7 ) )
        {
            PageURLs[ 6 ] = s_urlOperator;
            if( checkURL( s_urlOperator, 7 ) )
                PageValid[ 6 ] = true;
        }
        if( bOrangeCatalog ) // Orange France catalog page
        {
            try
            {
                if( checkURL( s_urlOperator, 7 ) )
                {
                    PageURLs[ 7 ] = s_urlOperator;
                    PageValid[ 7 ] = true;
                }
            }
            catch( Exception e )  { }
        }

        try
        {
            GLiveURL = getAppProperty( "URL-GLIVE" ).trim();
            // GLive needs an http or https link and its resources in the header
            if( !( GLiveURL.startsWith( "http://" ) || GLiveURL.startsWith( "https://" ) )
                    || !( bHeaderHasGLive ) )
                IsGLiveAvailable = false;
            else
                IsGLiveAvailable = true;
        }
        catch( Exception e )
        {
            IsGLiveAvailable = false;
        }

        // iGP becomes available only if at least one page, including list pages, is valid. GLive
        // availability is tracked on its own.
        ValidRealPages = getPagesCount();
        if( ValidRealPages > 0 )
        {
            IsAvailable = true;
        }
    }

    /**
     * Initializes iGP and enters iGP state
     *
     */
    public static void enterIGP( String loadingMsg, int appLanguage )
    {
        GLiveRunning = false;
        commonConstruct( loadingMsg, appLanguage );
        // The step count is the 4 set-up steps, the promo pages and the fixed pages, plus one
        // final step that closes the data file.
        TotalLoadingSteps = 4 + NumberOfPromos + 1 + 1 + 1 + 1 + 1 + 1;
        MarkIGPsAsVisited();
        CurrentPageID = getFirstValidPage();
        if( useCommandBar )
        {
            ( ( Displayable )GameInstance ).setCommandListener( igpInstance );
        }
    }

    private static void commonConstruct( String loadingMsg, int appLanguage )
    {
        // An out-of-range language returns early without resetting the state or the loading step,
        // and s_line_w may still be null.
        if( appLanguage < 0 ||
                appLanguage >= AvailableLanguages.length )
            return; // We don't support invalid Languages
        if( appLanguage <= AvailableLanguages.length )
            CurrentLanguage = appLanguage;
        else
            CurrentLanguage = 0;
        StringLoading = loadingMsg;
        BOX_COLOR = 0xFF0000; // Reset color each time we open GLive/iGP
        CurrentLoadingStep = -1;
        CurrentState = 0;
        CurrentPageID = 0; // Page 0 default
        s_igpListDisplayItemStart = 0;
        s_ItemListIndex = 0;
        s_line_w = new int[ 10 ];
        sysFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    }

    /**
     * Initializes GLive and enters its state
     *
     */
    public static void enterGLive( String loadingMsg, int appLanguage )
    {
        commonConstruct( loadingMsg, appLanguage );
        BOX_COLOR = 0xFF6600;
        TotalLoadingSteps = 5;
        MarkGLiveAsVisited();
        GLiveRunning = true;
        // GLive always uses page slot 8, the last entry of the page arrays.
        CurrentPageID = 8;
    }

    private static int getPagesCount()
    {
        int nbValidPages = 0;
        for( int i = 0; i < PageValid.length; i++ )
            if( PageValid[ i ] )
                nbValidPages++;
        return nbValidPages;
    }

    private static int getFirstValidPage()
    {
        for( int cPage = 0; cPage < PageValid.length; cPage++ )
            if( PageValid[ cPage ] )
                return cPage;
        return -1;
    }

    /**
     * Maps a loading step to a resource type. Steps before startId give step - 1, so step -1 gives
     * -2, step 0 gives -1 (allocate), step 1 gives 0 (open), and so on. Steps past the pages give
     * 11 (close). Promo steps give 4, the next step gives 5, and later steps give 7 and above.
     */
    private static int getIGPType( int currentId, int startId )
    {
        if( currentId <= startId - 1 )
        {
            return currentId - 1;
        }
        else if( currentId > NumberOfPages + startId - 1 )
        {
            return 11;
        }
        currentId -= startId;
        if( currentId < NumberOfPromos )
        {
            return 4;
        }
        if( ( currentId -= NumberOfPromos ) == 0 )
        {
            return 5;
        }
        return 7 + currentId - 1;
    }

    private static void loadResources( int loadStep )
    {
        byte[] data = null;

        dataOffset = 0;

        int loadType;
        int chunkId;
        if( GLiveRunning )
        {
            loadType = loadStep;
            chunkId = loadStep;
        }
        else
        {
            loadType = getIGPType( loadStep, 5 );
            // In iGP the chunk ids lag one step behind the load step, so the text bank at step 2
            // reads chunk 1. GLive uses the step as the chunk id directly.
            chunkId = loadStep - 1;
        }
        int page = loadStep - 5;

        if( !GLiveRunning && page > 0 && loadStep < NumberOfPages + 4 )
        {
            // loadStep is at least 6 here, so this early return never happens, and every page in
            // range first gets the default image at index 10.
            if( loadStep == 0 && !PageValid[ page ] )
                return;
            // Default page image until the page's own one is loaded
            PageImages[ page ] = GlobalImages[ 10 ];
        }
        switch( loadType )
        {
        case -1:
        {
            GlobalImages = new Image[ 12 ];
            PageImages = new Image[ NumberOfPages ];
            LIST_Images = new Image[ 3 ][];
            LIST_Images[ 0 ] = new Image [ WNList.length ];
            LIST_Images[ 1 ] = new Image [ BSList.length ];
            LIST_Images[ 2 ] = new Image[ CatalogList.length ];
            return;
        }
        case 0:
        {
            openDataIGP();
            return;
        }
        case 1:
        {
            // Text bank
            data = readDataIGP( chunkId );

            /* Skip the other languages */
            for( int k = 0; k < CurrentLanguage; k++ )
            {
                int size = readInt( data );
                dataOffset += size;
            }
            // read size
            readInt( data );

            int size;

            // read string data
            _StrMgr_Pack = new String[ size = readInt( data ) ];
            byte[] rawData = new byte[ size ];
            System.arraycopy( data, dataOffset, rawData, 0, size );
            dataOffset += size;
            // read string index table
            readInt( data );
            int nStrings;
            _StrMgr_Offsets = new short[ nStrings = ( data[ dataOffset++ ] & 0xFF ) | ( ( data[ dataOffset++ ] & 0xFF ) << 8 ) ];
            for( int k = 0; k < nStrings - 1; k++ )
            {
                _StrMgr_Offsets[ k ] = ( short )( ( data[ dataOffset++ ] & 0xFF ) + ( ( data[ dataOffset++ ] & 0xFF ) << 8 ) );
            }
            // The last end offset is set to the total size, so the last string runs to the end of
            // the data. Offsets are 16-bit, so a string block must stay within 65535 bytes.
            _StrMgr_Offsets[ nStrings - 1 ] = ( short )size;
            // unpack all strings
            for( int k = 0; k < nStrings; k++ )
            {
                int off = ( k == 0 ) ? 0 : ( _StrMgr_Offsets[ k - 1 ] & 0xFFFF );
                int len;
                // Empty strings are left as null in _StrMgr_Pack. getString then returns the text
                // "null" for them.
                if( ( len = ( _StrMgr_Offsets[ k ] & 0xFFFF ) - off ) != 0 )
                {
                    try
                    {
                        _StrMgr_Pack[ k ] = new String( rawData, off, len, "UTF-8" );
                    }
                    catch( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            }
            if( useCommandBar )
            {
                // command bar mechanism
                cmdSelect = new Command( getString( IGP_TEXT_SELECT ), Command.OK, 1 );
                cmdBack = new Command( getString( IGP_TEXT_BACK ), Command.BACK, 1 );
                setCommandBar( true, true );
                return;
            }

            break;
        }
        case 2:
        {
            // Fonts
            fontImage = new Image[ 2 ];
            // The font chunk starts with the size of the PNG. The cursor is reset so that
            // readImage reads that size again, and createFont gets the same PNG starting at byte
            // 2.
            int imageSize = readInt( data = readDataIGP( chunkId ) ); // img size
            dataOffset = 0;
            fontImage[ 0 ] = readImage( data );
            // createFont changes the shared chunk buffer in place. This is done after fontImage[0]
            // is made, so that the first colour keeps the original palette.
            fontImage[ 1 ] = createFont( data, 2, imageSize, 1, 0xFF0000 );
            int descSize = readInt( data ); // desc size in bytes
            int fontMaxCode;
            fontDescriptor = new byte[ ( ( fontMaxCode = readInt( data ) ) + 1 ) * 4 ];
            // Each descriptor entry is 6 bytes: a 16-bit character code followed by its 4 metric
            // bytes. The table is sized by the highest code, so characters it does not hold read
            // as zero.
            int nrChars = descSize / ( 6 ); // 6 = 16 bits char code + 4 bytes data
            for( int k = 0; k < nrChars; k++ )
            {
                int imageNameInt = readInt( data ) << 2;
                System.arraycopy( data, dataOffset, fontDescriptor, imageNameInt, 4 );
                dataOffset += 4;
            }
            // Byte 131 is byte 3 (height) of character 32, the space.
            fontHeight = fontDescriptor[ 131 ]; // height of the space character
            return;
        }
        case 3:
        {
            // Global images
            data = readDataIGP( chunkId );

            // Global image indices used elsewhere: 0..7 are arrow parts, 8 and 9 are the soft
            // keys, 10 is the logo and default page image, and 11 is the "more" item image.
            for( int k = 0; k < 12; k++ )
            {
                GlobalImages[ k ] = readImage( data );
            }
            break;
        }
        case 11:
        {
            closeDataIGP();
            return;
        }
        default:
        {
            if( GLiveRunning )
            {
                loadGLiveResources( loadType );
                return;
            }
            loadIGPResources( loadType, chunkId, page );
            break;
        }
        }
    }

    private static void loadIGPResources( int loadStep, int chunkId, int page )
    {
        byte[] data = null;
        int list = 0;
        int resource_nbItems = 0;
        switch( loadStep )
        {
        case 4:
        case 6:
            // The promo pages and the catalog page use one image each, taken from their own chunk.
            PageImages[ page ] = readImage( readDataIGP( chunkId ) );
            return;
        case 5:
            PagePromotionImage = readImage( data = readDataIGP( chunkId ) );
            return;
        case 7:
            resource_nbItems = WNList.length - 1;
            break;
        case 8:
            break;
        case 9:
            // The promotion frame chunk is recoloured: the palette colour 0xFF3300 is swapped for
            // 0x598B, and the 2-byte length prefix is skipped.
            PROMOTION_CHUNK_ID = 4 + NumberOfPromos;
            data = readDataIGP( PROMOTION_CHUNK_ID );
            PageImages[ page ] = createImageFromPal( data, 2, data.length - 2, 0xFF3300, 0x598B );
            return;
        case 10:
            if( bOrangeCatalog )
            {
                // The Orange data is the second-to-last chunk: the page image followed by the
                // Orange logo.
                data = readDataIGP( _lib_nChunks - 2 );
                PageImages[ page ] = readImage( data );
                PageFROGLogo = readImage( data );
            }
            return;
        default:
            return;
        }
        if( loadStep == 8 )
            resource_nbItems = BSList.length - 1;
        list = loadStep - 7;
        data = readDataIGP( chunkId );
        int idx;
        for( idx = 0; idx < resource_nbItems; idx++ )
        {
            LIST_Images[ list ][ idx ] = readImage( data );
        }
        // The final slot of each list gets the shared "more" image, not an image from the chunk.
        LIST_Images[ list ][ idx ] = GlobalImages[ 11 ];
    }

    private static void loadGLiveResources( int loadStep )
    {
        byte[] data;
        switch( loadStep )
        {
        case 4:
        {
            // The GLive chunk comes just before the Orange chunk when there is one. Otherwise it
            // is the last readable chunk.
            int gLiveChunkId = _lib_nChunks - 1 - ( ( bHeaderHasOrangeCatalog ) ? 2 : 1 );
            GLiveImage = readImage( data = readDataIGP( gLiveChunkId ) );
            break;
        }
        default:
            break;
        }
    }

    /**
     * Unloads iGP resources
     * @param complete full resources shutdown or not
     */
    private static void unloadResources( boolean complete )
    {
        PagePromotionImage = null;
        for( int i = 0; i < LIST_Images.length; i++ )
            if( LIST_Images[ i ] != null )
                for( int j = 0; j < LIST_Images[ i ].length; j++ )
                {
                    LIST_Images[ i ][ j ] = null;
                }
        // The page images are cleared, but the other fields stay set until a full unload.
        for( int i = 0; i < NumberOfPages; i++ )
        {
            PageImages[ i ] = null;
        }
        if( complete )
        {
            closeDataIGP();
            fontDescriptor = null;
            fontImage = null;
            for( int i = 0; i < 12; i++ )
            {
                GlobalImages[ i ] = null;
            }
            GlobalImages = null;
            GLiveImage = null;
            _StrMgr_Offsets = null;
            _StrMgr_Pack = null;
            s_line_w = null;
            StringLoading = null;
            PageImages = null;
            PageFROGLogo = null;
            LIST_Images = null;
        }
        System.gc();
    }

    private static int getPNGChunkOffset( byte[] buffer, int offset, int length, String chunkName )
    {
        // This is a plain byte search, so pixel data that happens to contain the four name bytes
        // could give a false match.
        for( int i = offset; i < length - 4 /*String size*/; i++ )
            if( ( buffer[ i ] & 0xFF ) == ( int )chunkName.charAt( 0 )
                    && ( buffer[ i + 1 ] & 0xFF ) == ( int )chunkName.charAt( 1 )
                    && ( buffer[ i + 2 ] & 0xFF ) == ( int )chunkName.charAt( 2 )
                    && ( buffer[ i + 3 ] & 0xFF ) == ( int )chunkName.charAt( 3 ) )
                return i;
        return -1;
    }

    private static Image createImageFromPal( byte[] buffer, int offset, int length, int paletteColor, int finalColor )
    {
        int pngPlteOffset = getPNGChunkOffset( buffer, offset, length, "PLTE" );
        int pngtRNSOffset = getPNGChunkOffset( buffer, offset, length, "tRNS" );
        Image img = null;
        if( pngPlteOffset > 0 && pngtRNSOffset > 0 )
        {
            // The PNG chunk length is stored big-endian in the 4 bytes just before the chunk type.
            int plteBytesSize = ( ( buffer[ pngPlteOffset - 4 ] << 24 ) & 0xff000000 ) +
                                ( ( buffer[ pngPlteOffset - 3 ] << 16 ) & 0xff0000 ) +
                                ( ( buffer[ pngPlteOffset - 2 ] << 8 ) & 0xff00 ) +
                                ( ( buffer[ pngPlteOffset - 1 ] << 0 ) & 0xff );
            for( int i = 0; i < plteBytesSize; i++ )
            {
                // Only an entry that is not fully transparent and exactly matches paletteColor is
                // replaced. If none matches, the method returns null.
                if( ( buffer[ ( pngtRNSOffset + 4 ) + i ] != 0x00 )
                        && ( ( buffer[ ( pngPlteOffset + 4 ) + 3 * i ] & 0xFF ) == ( ( ( paletteColor & 0x00FF0000 ) >> 16 ) & 0xFF ) )
                        && ( ( buffer[ ( pngPlteOffset + 4 ) + 3 * i + 1 ] & 0xFF ) == ( ( ( paletteColor & 0x0000FF00 ) >> 8 ) & 0xFF ) )
                        && ( ( buffer[ ( pngPlteOffset + 4 ) + 3 * i + 2 ] & 0xFF ) == ( ( paletteColor & 0x000000FF ) ) ) )
                {
                    // found index of color at palette
                    int tempColor = ArrayToInt( buffer, ( pngPlteOffset + 4 ) + 3 * i, 3 );
                    IntToArray( buffer, ( pngPlteOffset + 4 ) + 3 * i, 3, finalColor ); // replacing
                    // recalculating CRC for PLTE
                    byte[] tmpBuf = new byte[ plteBytesSize + 4 ];
                    System.arraycopy( buffer, pngPlteOffset, tmpBuf, 0, ( plteBytesSize + 4 ) );
                    // This is the standard PNG CRC-32 with the reflected polynomial 0xEDB88320. It
                    // is computed over the chunk type and data, which is why the copy starts at
                    // the type.
                    long[] crc_table = new long[ 256 ];
                    for( int n = 0; n < 256; n++ )
                    {
                        long c = ( long )n;
                        for( int k = 0; k < 8; k++ )
                        {
                            c = ( ( c & 1L ) == 1L ) ? 0xEDB88320L ^ ( c >> 1 ) : c >> 1;
                        }
                        crc_table[ n ] = c;
                    }
                    long c = 0xFFFFFFFFL;
                    for( int n = 0; n < tmpBuf.length; n++ )
                    {
                        c = crc_table[ ( ( int )( c ^ tmpBuf[ n ] ) & 0xFF ) ] ^ ( c >> 8 );
                    }
                    c = c ^ 0xFFFFFFFFL;
                    // get tmp crc
                    int tempCRC = ArrayToInt( buffer, ( pngPlteOffset + 4 ) + plteBytesSize, 4 );
                    IntToArray( buffer, ( pngPlteOffset + 4 ) + plteBytesSize, 4, ( int )c ); // replacing CRC
                    System.gc();
                    // The image is decoded from the patched buffer, and then the palette entry and
                    // CRC are restored so that the shared chunk stays unchanged.
                    img = Image.createImage( buffer, offset, length ); // creation
                    // restore the buffer
                    IntToArray( buffer, ( pngPlteOffset + 4 ) + 3 * i, 3, tempColor ); // original palette index
                    IntToArray( buffer, ( pngPlteOffset + 4 ) + plteBytesSize, 4, tempCRC ); // original CRC
                    break;
                }
            }
        }
        return img;
    }


    private static void IntToArray( byte[] buffer, int startOffset, int nbBytes, int intValue )
    {
        for( int i = nbBytes - 1; i >= 0; i-- )
            buffer[ startOffset + nbBytes - 1 - i ] = ( byte )( ( intValue & ( 0xff << ( 8 * i ) ) ) >> ( 8 * i ) );
    }


    private static int ArrayToInt( byte[] buffer, int startOffset, int nbBytes )
    {
        int retVal = 0;
        for( int i = nbBytes - 1; i >= 0; i-- )
            retVal += ( buffer[ startOffset + nbBytes - 1 - i ] << ( 8 * i ) & ( 0xff << ( 8 * i ) ) );
        return retVal;
    }

    /**
     * IGP engine 'drive' method
     * States: 0 loading, 1 idle, 2 loading a splash, 3 exit confirmation, 4 exit
     * @param action action code
     * @return true when iGP/GLive is finished or not available
     */
    public static boolean update( int action )
    {
        // When the mode in use is unavailable, this returns true at once, so the caller sees iGP
        // as finished.
        if( ( GLiveRunning && !isGLiveAvailable() )
                || ( !GLiveRunning && !IsAvailable ) ) return true;
        switch( CurrentState )
        {
        case 0: // loading
        {
            // One resource step runs per call, starting at step -1, so the progress bar moves
            // forward between frames.
            if( CurrentLoadingStep >= TotalLoadingSteps )
            {
                CurrentState = 1;
                initPage();
                if( !GLiveRunning )
                {
                    for( int i = 0; i < PageImages.length; i++ )
                    {
                        int imgW, imgH;
                        if( PageImages != null &&
                                PageImages[ i ] != null )
                        {
                            // A page image bigger than the screen stops the game with an
                            // exception, because the layout code assumes the images fit.
                            if( ( imgW = PageImages[ i ].getWidth() ) > IGP_SCRW ) throw new RuntimeException( ( new StringBuffer( "IGP::Page " ) )
                                        .append( i )
                                        .append( " image width bigger than Screen width(" ).append( IGP_SCRW ).append( ")" ).toString() );
                            if( ( imgH = PageImages[ i ].getHeight() ) > IGP_SCRH ) throw new RuntimeException( ( new StringBuffer( "IGP::Page " ) )
                                        .append( i )
                                        .append( " image height bigger than Screen height(" ).append( IGP_SCRH ).append( ")" ).toString() );
                        }
                    }
                }
            }
            else
            {
                loadResources( CurrentLoadingStep );
            }
            CurrentLoadingStep++;
            break;
        }
        case 1: // idle
        {
            switch( action )
            {
            case 32: // down
            {
                if( bIsListPage )
                {
                    if( s_ItemListIndex < currentList_nbItems - 1 )
                    {
                        s_ItemListIndex++;
                        if( s_ItemListIndex - s_igpListDisplayItemStart >= LIST_visibleItemCount )
                        {
                            s_igpListDisplayItemStart++;
                        }
                    }
                }
                break;
            }
            case 21: // up
            {
                if( bIsListPage )
                {
                    if( s_ItemListIndex > 0 )
                    {
                        s_ItemListIndex--;
                        if( s_ItemListIndex - s_igpListDisplayItemStart < 0 )
                            s_igpListDisplayItemStart--;
                    }
                }
                break;
            }
            case 23: // left
            {
                if( ValidRealPages <= 1 ) break;
                // Searches backwards from the current page, wrapping from 0 to 8, until it finds a
                // valid page. This depends on ValidRealPages being more than 1, or it would spin.
                for( int cPage = ( CurrentPageID == 0 ) ? 8 : CurrentPageID, searchLoop = ( CurrentPageID == 0 ) ? 1 : 0; ; )
                    if( searchLoop != 0 )
                    {
                        CurrentPageID = cPage;
                        if( !PageValid[ CurrentPageID ] )
                        {
                            if( CurrentPageID == 0 )
                            {
                                cPage = 8;
                                searchLoop = 1;
                            }
                            else
                            {
                                cPage = CurrentPageID;
                                searchLoop = 0;
                            }
                        }
                        else
                        {
                            _redArrowLeft = true;
                            break;
                        }
                    }
                    else
                    {
                        cPage--;
                        searchLoop = 1;
                    }
                // falls through to the shared page change handling
            }
            case 24: // right
            {
                if( ValidRealPages <= 1 ) break;
                if( !_redArrowLeft )
                {
                    for( int cPage = ( CurrentPageID == 8 ) ? 0 : CurrentPageID, searchLoop = ( CurrentPageID == 8 ) ? 1 : 0; ; )
                        if( searchLoop != 0 )
                        {
                            CurrentPageID = cPage;
                            if( !PageValid[ CurrentPageID ] )
                            {
                                if( CurrentPageID == 8 )
                                {
                                    cPage = 0;
                                    searchLoop = 1;
                                }
                                else
                                {
                                    cPage = CurrentPageID;
                                    searchLoop = 0;
                                }
                            }
                            else
                            {
                                _redArrowRight = true;
                                break;
                            }
                        }
                        else
                        {
                            cPage++;
                            searchLoop = 1;
                        }
                }
                s_igpListDisplayItemStart = 0; /* when using arrows always reset start index!! */
                s_ItemListIndex = 0; /* when using arrows always reset item list index */
                initPage();
                break;
            }
            case 25: // select
            {
                String url = null;
                url = ( GLiveRunning )
                      ? GLiveURL
                      : PageURLs[ CurrentPageID ];
                // On list pages the selected item's URL takes the place of the page URL, using the
                // packed position.
                if( bIsListPage ) url = LIST_URLs[ currentList ][ s_ItemListIndex ];
                if( url != null && url.length() > 0 )
                {
                    // The request is performed on the next paint
                    URLPlatformRequest = url;
                }
                break;
            }
            case 26: // back
            {
                CurrentState = 4;
                break;
            }
            default:
                break;
            }
            break;
        }
        case 2: // loading a splash page
        {
            // Nothing in the code shown sets state 2, which reloads only the current page's image.
            unloadResources( false );
            CurrentLoadingStep = 5 + CurrentPageID;
            loadResources( CurrentLoadingStep );
            if( PageImages != null &&
                    PageImages[ CurrentPageID ] != null )
            {
                int imgW, imgH;
                if( ( imgW = PageImages[ CurrentPageID ].getWidth() ) > IGP_SCRW ) throw new RuntimeException( ( new StringBuffer( "IGP::Page " ) )
                            .append( CurrentPageID )
                            .append( " image width bigger than Screen width(" ).append( IGP_SCRW ).append( ")" ).toString() );
                if( ( imgH = PageImages[ CurrentPageID ].getHeight() ) > IGP_SCRH ) throw new RuntimeException( ( new StringBuffer( "IGP::Page " ) )
                            .append( CurrentPageID )
                            .append( " image height bigger than Screen height(" ).append( IGP_SCRH ).append( ")" ).toString() );
            }
            CurrentState = 1;
            break;
        }
        case 3: // exit confirmation
        {
            switch( action )
            {
            case 25:
                // Nothing shown sets URLPlatformRequestPending, so confirming here leaves the
                // request null unless other code sets it.
                URLPlatformRequest = URLPlatformRequestPending;
                break;
            case 26:
                CurrentState = 1;
                URLPlatformRequestPending = null;
                break;
            default:
                break;
            }
            break;
        }
        case 4: // exit
        {
            // A full unload also closes the data file, so entering again has to run the whole
            // loading sequence.
            unloadResources( true );
            if( useCommandBar )
            {
                ( ( Displayable )GameInstance ).setCommandListener( GameCmdListener );
                removeCommands();
            }
            GLiveRunning = false;
            return true; /* end of iGP/GLive workflow */
        }
        default:
            break;
        }
        return false; /* continue iGP/GLive workflow */
    }

    private static void initPage()
    {
        if( GLiveRunning )
        {
            s_ItemListIndex = 0;
            currentList_nbItems = 0; // Force to zero list items on change page
            s_igpListDisplayItemStart = 0; // Force to index 0 on lists at change page
            bIsListPage = false; // Force resetting to non list type
            bDisplayButton = true;
            s_displaySoftKeys |= 1 | 2;
            iButtonStringId = IGP_TEXT_GLIVE_PRESS;
            pageTextId = IGP_TEXT_GLIVE_PRESS;
            return;
        }
        s_displaySoftKeys = 0;
        pageTextId = CurrentPageID;
        s_ItemListIndex = 0;
        currentList_nbItems = 0; // Force to zero list items on change page
        s_igpListDisplayItemStart = 0; // Force to index 0 on lists at change page
        bIsListPage = false; // Force resetting to non list type
        // The call-to-action button shows only for pages with a usable URL. The list pages turn it
        // off, and the catalog pages turn it on.
        bDisplayButton = PageURLs[ CurrentPageID ] != null && PageURLs[ CurrentPageID ].length() > 0 && PageURLs[ CurrentPageID ].compareTo( "DEL" ) != 0;
        if( ( CurrentPageID == 4 ) ) // WN list page
        {
            currentList = 0;
            bIsListPage = true;
            bDisplayButton = false;
        }
        if( ( CurrentPageID == 5 ) ) // BS list page
        {
            currentList = 1;
            bIsListPage = true;
            bDisplayButton = false;
        }
        if( ( CurrentPageID == 6 ) || ( CurrentPageID == 7 ) )
        {
            bDisplayButton = true;
        }
        if( bDisplayButton || bIsListPage ) s_displaySoftKeys |= 1;
        s_displaySoftKeys |= 2;
        iButtonStringId = IGP_TEXT_PRESS_5_TO_VISIT;
        // Promo pages 0..2 say "get it", while the other pages say "visit".
        if( ( CurrentPageID == 0 ) ||
                ( CurrentPageID == 1 ) ||
                ( CurrentPageID == 2 ) )
        {
            iButtonStringId = IGP_TEXT_PRESS_5_TO_GET_IT;
        }
        if( bIsListPage )
        {
            currentList_nbItems = LIST_nbItems[ currentList ];
            iButtonStringId = IGP_TEXT_PRESS_5_TO_GET_IT;
            if( CurrentPageID == 6 )
            {
                bDisplayButton = true;
                iButtonStringId = IGP_TEXT_PRESS_5_TO_VISIT;
            }
        }
    }

    /**
     * IGP engine 'draw' method
     * @param g graphics context
     */
    public static void paint( Graphics g )
    {
        // Lets make sure iGP is available
        if( ( GLiveRunning && !isGLiveAvailable() )
                || ( !GLiveRunning && !IsAvailable ) ) return;

        if( URLPlatformRequest != null )
        {
            // The request and the MIDlet shutdown happen from paint, after the frame in which
            // select was pressed.
            doPlatformRequest();
            return; // exit method here
        }

        final Graphics _gBB = g;
        SetClip( g, 0, 0, IGP_SCRW, IGP_SCRH );
        SetClip( _gBB, 0, 0, IGP_SCRW, IGP_SCRH );

        switch( CurrentState )
        {
        case 0: // loading
        {
            g.setColor( 0x000000 ); //black
            g.fillRect( 0, 0, IGP_SCRW, IGP_SCRH );
            drawProgressBar(
                g,
                IGP_HALF_SCRH /*y*/,
                ( IGP_SCRW * 3 ) / 4 /*Width*/,
                CurrentLoadingStep,
                TotalLoadingSteps );
            if( StringLoading != null )
            {
                // A blank loading message returns after the bar, so no text is drawn.
                if( StringLoading.trim().equals( "" ) ) return;
                g.setColor( 0xffffff ); //white
                g.setFont( sysFont );
                g.drawString( StringLoading, IGP_HALF_SCRW, IGP_HALF_SCRH - 5, Graphics.BOTTOM | Graphics.HCENTER );
            }
            break;
        }
        case 1: // idle
        {
            // Update box_x, box_y, box_w and box_h for the flashing box
            getFlashingBoxRect();
            // Paint the background
            if( GLiveRunning )
            {
                int gLiveBlueColor = 0x0099FF;
                _gBB.setColor( gLiveBlueColor );
                _gBB.fillRect( 0, 0, IGP_SCRW, IGP_SCRH );
            }
            else
            {
                int gradientTop = 0x03141C;
                int gradientCenter = 0x0088D7;
                if( CurrentPageID == 3 ) // promotion page
                {
                    gradientTop = 0xAA6600;
                    gradientCenter = 0xF4F201;
                }
                if( CurrentPageID == 6) // catalog page
                {
                    gradientTop = 0xAA6600;
                    gradientCenter = 0xF4F201;
                }
                if( CurrentPageID == 7 ) // Orange France catalog page
                {
                    gradientTop = gradientCenter = 0x000000;
                }
                drawGradient( _gBB, /*x*/0, /*y*/0, IGP_SCRW, IGP_SCRH, gradientTop, gradientCenter );
            }
            drawSoftkeys( _gBB );
            if( bIsListPage )
            {
                drawList( _gBB );
            }
            else if( GLiveRunning )
            {
                final int logo_height = GLiveImage.getHeight();
                // Each measurement pass needs the flag set again, because drawStringWrapped clears
                // it after measuring.
                bDetermineSizeOnly = true;
                drawString( getString( IGP_TEXT_GLIVE_1 ), _gBB, IGP_SCRW, IGP_HALF_SCRW, 0, Graphics.TOP | Graphics.HCENTER );
                final int str1Height = s_text_h;
                bDetermineSizeOnly = true;
                drawString( getString( IGP_TEXT_GLIVE_2 ), _gBB, IGP_SCRW, IGP_HALF_SCRW, 0, Graphics.TOP | Graphics.HCENTER );
                final int str2Height = s_text_h;
                // The spare height is split into 5 equal gaps around the logo, the two texts and
                // the button.
                int freeSpace, padding = ( ( freeSpace = IGP_SCRH - logo_height - box_h - str1Height - str2Height ) / 5 );
                _gBB.drawImage( GLiveImage, IGP_HALF_SCRW, 0, Graphics.TOP | Graphics.HCENTER );
                int offset_y = 0 + ( logo_height /*y*/+ padding );
                drawString( getString( IGP_TEXT_GLIVE_1 ), _gBB, IGP_SCRW, IGP_HALF_SCRW, offset_y, Graphics.TOP | Graphics.HCENTER );
                offset_y += ( str1Height + padding );
                drawString( getString( IGP_TEXT_GLIVE_2 ), _gBB, IGP_SCRW, IGP_HALF_SCRW, offset_y, Graphics.TOP | Graphics.HCENTER );
                offset_y += ( str2Height + padding );
                int box_y_position = offset_y + ( ( IGP_SCRH - offset_y ) / 2 );
                box_y = ( box_y_position - ( box_h >> 1 ) );
            }
            else if( ( CurrentPageID == 7 ) ) // Orange France catalog page
            {
                int logo_offset_x = ( IGP_SCRW * 9 ) / 100;
                int logo_offset_y = IGP_SCRH - GlobalImages[ 8 ].getHeight() - 3;
                _gBB.drawImage( PageFROGLogo, IGP_SCRW - logo_offset_x, logo_offset_y, Graphics.BOTTOM | Graphics.RIGHT );
                int text_height, text_padding, text_area_height;
                bDetermineSizeOnly = true;
                drawString( IGP_TEXT_CATALOG_ORANGE, null, 0, 0, 0 );
                text_height = s_text_h;
                text_area_height = box_y - PageImages[ CurrentPageID ].getHeight();
                text_padding = Math.abs( ( text_area_height - text_height ) / 3 );
                text_padding = ( text_padding < 3 ) ? 3 : text_padding;
                drawString( getString( IGP_TEXT_CATALOG_ORANGE ), _gBB, IGP_SCRW - ( ( GlobalImages[ 4 ].getWidth() + 8 ) * 2 ),
                            ( GlobalImages[ 4 ].getWidth() + 8 ), PageImages[ CurrentPageID ].getHeight() + text_padding, Graphics.TOP | Graphics.LEFT );
                box_y = ( PageImages[ CurrentPageID ].getHeight() + text_padding + s_text_h + ( box_h / 2 ) + text_padding );
                _gBB.drawImage( PageImages[ CurrentPageID ], IGP_HALF_SCRW, 2, Graphics.TOP | Graphics.HCENTER );
            }
            else if( ( CurrentPageID == 3 ) )
            {
                // Promotion page
                boolean draw_logo = ( IGP_SCRH >= 128 );
                boolean draw_text = ( s_textPt != null && s_textPt.length() > 0 );
                int logo_height = ( draw_logo ) ? GlobalImages[ 10 ].getHeight() : 0;
                int frame_height = PagePromotionImage.getHeight();
                int max_text_height = ( draw_text ) ? fontHeight * 3 : 0;
                int taken_space = logo_height + frame_height + max_text_height + ( IGP_SCRH - ( box_y ) );
                int free_space = Math.max( 0, IGP_SCRH - ( taken_space ) );
                int padding = free_space / 6;
                padding = Math.max( 2, padding );
                int offset_y = padding;
                if( draw_logo )
                {
                    _gBB.drawImage( GlobalImages[ 10 ], IGP_HALF_SCRW, offset_y, Graphics.TOP | Graphics.HCENTER );
                    offset_y += logo_height + padding;
                }
                offset_y += ( PagePromotionImage.getHeight() / 2 );
                _gBB.drawImage( PagePromotionImage, IGP_HALF_SCRW - 1, offset_y, Graphics.VCENTER | Graphics.HCENTER );
                drawString( getString( pageTextId ), _gBB, PagePromotionImage.getWidth() * 9 / 20, IGP_HALF_SCRW + 2, offset_y, Graphics.VCENTER | Graphics.HCENTER );
                offset_y += ( PagePromotionImage.getHeight() / 2 );
                if( draw_text )
                {
                    int text_area_height = box_y - offset_y - GlobalImages[ 8 ].getHeight();
                    drawString( s_textPt, _gBB, IGP_SCRW, IGP_HALF_SCRW, offset_y + ( text_area_height / 2 ), Graphics.VCENTER | Graphics.HCENTER );
                }
            }
            else if( ( CurrentPageID == 6 ) )
            {
                // Operator catalog page
                boolean draw_logo = ( IGP_SCRH >= 128 );
                int logo_height = ( draw_logo ) ? GlobalImages[ 10 ].getHeight() : 0;
                int frame_height = PageImages[ CurrentPageID ].getHeight();
                int taken_space = logo_height + frame_height + ( IGP_SCRH - ( box_y ) );
                int free_space = Math.max( 0, IGP_SCRH - ( taken_space ) );
                int padding = free_space / ( draw_logo ? 5 : 4 );
                padding = Math.max( 2, padding );
                int offset_y = padding;
                if( draw_logo )
                {
                    _gBB.drawImage( GlobalImages[ 10 ], IGP_HALF_SCRW, offset_y, Graphics.TOP | Graphics.HCENTER );
                    offset_y += logo_height + padding;
                }
                _gBB.drawImage( PageImages[ CurrentPageID ], IGP_HALF_SCRW, offset_y, Graphics.TOP | Graphics.HCENTER );
                int oldColor = drawColor;
                drawColor = 1;
                drawString( getString( pageTextId ), _gBB,
                            PageImages[ CurrentPageID ].getWidth() / 2,
                            IGP_HALF_SCRW, offset_y + PageImages[ CurrentPageID ].getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER );
                drawColor = oldColor;
            }
            else // Default splash page layout
            {
                int splash_height = PageImages[ CurrentPageID ].getHeight();
                int max_text_height = ( fontHeight * 2 );
                int taken_space = ( splash_height + max_text_height );
                int free_space = Math.max( 0, IGP_SCRH - ( taken_space ) );
                int padding = free_space / 4;
                padding = Math.max( 0, padding );
                int offset_y = padding;
                int splash_y = padding;
                _gBB.drawImage( PageImages[ CurrentPageID ], IGP_HALF_SCRW, splash_y, Graphics.TOP | Graphics.HCENTER );
                offset_y += splash_height + padding;
                int maxWidht = useCommandBar ? IGP_SCRW : IGP_SCRW - ( GlobalImages[ 9 ].getWidth() + GlobalImages[ 8 ].getWidth() );
                int text_area_height = IGP_SCRH - offset_y;
                drawString( getString( pageTextId ), _gBB, maxWidht, IGP_HALF_SCRW, offset_y + ( text_area_height / 2 ), Graphics.VCENTER | Graphics.HCENTER );
            }
            if( !GLiveRunning && ValidRealPages > 1 )
            {
                /** Arrows animation */
                int interval = Math.abs( ( int )( System.currentTimeMillis() / 80 % 8 ) - 4 );
                int imgLeft = 5;
                int imgRight = 7;
                int img4 = 1;
                int img6 = 3;
                if( _redArrowLeft )
                {
                    imgLeft = 4;
                    img4 = 0;
                    _arrowPressedCounter++;
                }
                g.drawImage( GlobalImages[ imgLeft /* left */ ], ( ( 1 + interval ) ), IGP_HALF_SCRH, Graphics.LEFT | Graphics.VCENTER );
                g.drawImage( GlobalImages[ img4 /* 4 */ ], ( 1 + interval ) + 6 /*LEFT Padd*/, IGP_HALF_SCRH, Graphics.LEFT | Graphics.VCENTER );
                if( _redArrowRight )
                {
                    imgRight = 6;
                    img6 = 2;
                    _arrowPressedCounter++;
                }
                g.drawImage( GlobalImages[ imgRight /* right */ ], ( ( IGP_SCRW - 1 ) - interval ), IGP_HALF_SCRH, Graphics.RIGHT | Graphics.VCENTER );
                g.drawImage( GlobalImages[ img6 /* 6 */ ], ( ( IGP_SCRW - 1 ) - interval ) - ( ( GlobalImages[ imgRight ].getWidth() ) - GlobalImages[ img6 ].getWidth() ) + 3 /*RIGHT Padd*/, IGP_HALF_SCRH, Graphics.RIGHT | Graphics.VCENTER );
                // A pressed arrow stays red for about 5 frames and then returns to normal.
                if( _arrowPressedCounter > 4 )
                {
                    _redArrowLeft = false;
                    _redArrowRight = false;
                    _arrowPressedCounter = 0;
                }
            }
            // Flashing call to action button
            if( ( System.currentTimeMillis() % 1000 ) > 500 )
            {
                drawFlashingBox( g );
            }
            break;
        }
        case 2: // loading a splash page
        {
            g.setFont( sysFont );
            int textH = sysFont.getHeight(), clipY = IGP_HALF_SCRH - textH - 5, clipH = textH * 2;
            g.setColor( 0x0000FF );
            g.fillRect( 0, clipY, IGP_SCRW, clipH );
            g.setColor( 0xffffff ); //white
            g.drawString( StringLoading, IGP_HALF_SCRW, IGP_HALF_SCRH, Graphics.BASELINE | Graphics.HCENTER );
            break;
        }
        case 3: // exit confirmation
        {
            drawGradient( g, /*x*/0, /*y*/0, IGP_SCRW, IGP_SCRH, 0x03141C, 0x0088D7 );
            drawString( IGP_EXIT_CONFIRM, g, IGP_HALF_SCRW, IGP_HALF_SCRH, Graphics.BOTTOM | Graphics.HCENTER );
            drawSoftkeys( g );
            break;
        }
        case 5:
            break;
        default:
            break;
        }
    }

    private static void drawList( final Graphics _gBB )
    {
        int offsetY = 2;
        if( IGP_SCRH > 128 )
        {
            _gBB.drawImage( PageImages[ CurrentPageID ], IGP_HALF_SCRW, offsetY, Graphics.TOP | Graphics.HCENTER );
            offsetY = 2 + PageImages[ CurrentPageID ].getHeight();
        }
        int title_y = offsetY + IGP_SCRH / 50 /* xPad*/;
        drawColor = 1;
        drawString( pageTextId, _gBB, IGP_HALF_SCRW, title_y, Graphics.TOP | Graphics.HCENTER );
        // Get normalized height
        int item_vspace = Math.max( 2 * fontHeight, LIST_Images[ currentList ][ ValidLISTIdx[ currentList ][ 0 ] ].getHeight() );
        bDetermineSizeOnly = true;
        drawString( pageTextId, null, 0, 0, 0 );
        int list_y = title_y + s_text_h;
        int vertical_arrow_height = ( IGP_SCRH * 5 ) / 100;
        int arrow_area_height = vertical_arrow_height;
        int listArea_maxHeight = ( box_y - list_y );
        // Calculate visible item count
        LIST_visibleItemCount = currentList_nbItems;
        // When the list does not fit, room is kept for the up and down arrows above and below the
        // rows.
        if( listArea_maxHeight / item_vspace < currentList_nbItems )
            LIST_visibleItemCount = ( listArea_maxHeight - 2 * arrow_area_height ) / item_vspace;
        int y = ( list_y += ( listArea_maxHeight - ( LIST_visibleItemCount * item_vspace ) ) / 2 + 1 );
        /* Paint scroll arrows if needed */
        if( LIST_visibleItemCount < currentList_nbItems )
        {
            if( s_igpListDisplayItemStart > 0 )
                drawArrow( _gBB, IGP_HALF_SCRW, y - arrow_area_height - 1, vertical_arrow_height + 2, 0xFFFF, true, false );
            if( s_igpListDisplayItemStart + LIST_visibleItemCount < currentList_nbItems )
                drawArrow( _gBB, IGP_HALF_SCRW, y + ( LIST_visibleItemCount * item_vspace ) + ( arrow_area_height ) + 1, vertical_arrow_height + 2, 0xFFFF, true, true );
        }
        // Draw visible list and text centered on each list item (y)
        y = ( list_y + item_vspace / 2 + 1 );
        final int list_item_offset_x = 1 + vertical_arrow_height + GlobalImages[ 5 ].getWidth();
        int list_item_text_offset_x = IGP_SCRW * 1 / 100;
        int list_text_x = list_item_offset_x + LIST_Images[ currentList ][ 0 ].getWidth() + list_item_text_offset_x;
        for( int i = s_igpListDisplayItemStart; i < s_igpListDisplayItemStart + LIST_visibleItemCount; i++ )
        {
            int item = ValidLISTIdx[ currentList ][ i ];
            _gBB.drawImage( LIST_Images[ currentList ][ item ], list_item_offset_x, y, Graphics.VCENTER | Graphics.LEFT );
            // Catalog items and the "more" item are drawn in the second font colour.
            // drawStringWrapped resets the colour after each item.
            if( ( ( currentList == 2 ) || ( item == LIST_Texts[ currentList ].length - 1 ) ) ) drawColor = 1;
            drawStringWrapped( getString( LIST_Texts[ currentList ][ item ] ), _gBB, list_text_x, y, Graphics.VCENTER | Graphics.LEFT );
            y += item_vspace;
        }
        // Draw selection rectangle
        int selIndex = s_ItemListIndex - s_igpListDisplayItemStart;
        int sel_x = list_item_offset_x;
        int sel_y = list_y + ( item_vspace * selIndex );
        int sel_w = IGP_SCRW - sel_x - list_item_offset_x;
        int sel_h = item_vspace;
        _gBB.setColor( 0xFFFFFF );
        _gBB.drawRect( sel_x - 2, sel_y, sel_w + 2, sel_h );
    }

    /**
     * Draws an arrow: a white triangle filled with the given color
     * @param g The graphics context who gets drawn
     * @param x The x position of arrow
     * @param y The y position of arrow
     * @param height The height (made odd)
     * @param fillColor The fill color
     * @param rotate Rotates it an angle of 90 deg
     * @param flip Inverts the normal behaviour of the arrow
     */
    private static void drawArrow( Graphics g, int x, int y, int height, int fillColor, boolean rotate, boolean flip )
    {
        final int iFlip = flip ? -1 : 1;
        // The height is made odd so that the triangle has a centre pixel row.
        if( height % 2 == 0 ) height--; // Always odd
        g.setColor( 0xFFFFFF );
        FillTriangle( g, x, y, rotate ? x - ( height >> 1 ) : x - iFlip * ( height >> 1 ), rotate ? y + iFlip * ( height >> 1 ) : y - ( height >> 1 ), rotate ? x + ( height >> 1 ) : x - iFlip * ( height >> 1 ), rotate ? y + iFlip * ( height >> 1 ) : y + ( height >> 1 ) );
        g.setColor( fillColor );
        FillTriangle( g, rotate ? x : x - iFlip, rotate ? y + iFlip : y, rotate ? x - ( height >> 1 ) + 2 : x - iFlip * ( height >> 1 ) + iFlip, rotate ? y + iFlip * ( height >> 1 ) - iFlip : y - ( height >> 1 ) + 2, rotate ? x + ( height >> 1 ) - 2 : x - iFlip * ( height >> 1 ) + iFlip, rotate ? y + iFlip * ( height >> 1 ) - iFlip : y + ( height >> 1 ) - 2 );
    }

    /**
     * Updates box_x, box_y, box_w and box_h globals for a later re-use at flashing box
     */
    private static void getFlashingBoxRect()
    {
        bDetermineSizeOnly = true;
        drawString( iButtonStringId, null, 0, 0, Graphics.VCENTER | Graphics.HCENTER );
        // Calculate box wxh
        int box_x_offset = getFontMetric( 0x20, 2 ) / 2;
        int box_y_offset = getFontMetric( 0x20, 3 ) / 3;
        box_w = s_text_w + box_x_offset;
        box_h = ( s_text_h + box_y_offset );
        // Adjust odd to even box_h
        if( ( s_text_h + box_h ) % 2 != 0 ) box_h++;
        box_x = IGP_HALF_SCRW - ( box_w / 2 );
        box_y = IGP_HALF_SCRH - ( box_h / 2 );
        // On the promotion and catalog pages the button sits at the bottom with a 3% margin. On
        // list pages it is half below the screen edge.
        if( CurrentPageID == 3 || CurrentPageID == 6 ) box_y = ( IGP_SCRH - box_h ) - ( ( IGP_SCRH * 3 ) / 100 /*Pad bottom*/ );
        else if( CurrentPageID == 4 || CurrentPageID == 5 ) box_y = IGP_SCRH - ( box_h / 2 ) - 2;
    }

    /**
     * Draws the call to action button
     * @param g Graphics context
     */
    private static void drawFlashingBox( Graphics g )
    {
        if( bDisplayButton )
        {
            g.setColor( BOX_COLOR );
            drawColor = 1;
            g.fillRect( box_x, box_y, box_w, box_h + 1 );
            drawString( iButtonStringId, g, IGP_HALF_SCRW, box_y + ( box_h >> 1 ), Graphics.VCENTER | Graphics.HCENTER );
        }
        return;
    }

    /**
     * Draw softkeys
     * @param g Graphics context
     */
    private static void drawSoftkeys( Graphics g )
    {
        if( useCommandBar ) return; /* the command bar is used instead */

        if( ( s_displaySoftKeys & 1 ) != 0 ) g.drawImage( GlobalImages[ 9 ], 2, IGP_SCRH - 2, Graphics.BOTTOM | Graphics.LEFT );
        if( ( s_displaySoftKeys & 2 ) != 0 ) g.drawImage( GlobalImages[ 8 ], IGP_SCRW - 2, IGP_SCRH - 2, Graphics.BOTTOM | Graphics.RIGHT );
    }

    /**
     * Sets the commands we want to display on our command bar
     * @param showSelect do we want select displayed on our command bar
     * @param showBack do we want back displayed on our command bar
     */
    private static void setCommandBar( boolean showSelect, boolean showBack )
    {
        // First - we always remove our command from the canvas
        if( cmdBack != null ) ( ( Displayable )GameInstance ).removeCommand( cmdBack );
        if( cmdSelect != null ) ( ( Displayable )GameInstance ).removeCommand( cmdSelect );
        // Then set up
        if( showSelect ) ( ( Displayable )GameInstance ).addCommand( cmdSelect );
        if( showBack ) ( ( Displayable )GameInstance ).addCommand( cmdBack );
    }

    /**
     * Removes cmdSelect and cmdBack from Canvas
     * Also clears cmdSelect and cmdBack
     */
    private static void removeCommands()
    {
        if( cmdBack != null )
        {
            ( ( Displayable )GameInstance ).removeCommand( cmdBack );
            cmdBack = null;
        }
        if( cmdSelect != null )
        {
            ( ( Displayable )GameInstance ).removeCommand( cmdSelect );
            cmdSelect = null;
        }
    }

    /**
     * Draws a vertical gradient: C1 at the top, C2 at the middle of the screen, back to C1 at the bottom
     * @param g Graphics context
     * @param x Left position
     * @param y Top position
     * @param wx Width
     * @param wy Height
     * @param C1 24 bits rgb color
     * @param C2 24 bits rgb color
     */
    private static void drawGradient( Graphics g, int x, int y, int wx, int wy, int C1, int C2 )
    {
        int gradR1 = C1 >> 16;
        int gradG1 = ( C1 >> 8 ) & 255;
        int gradB1 = ( C1 & 255 );
        int gradR2 = C2 >> 16;
        int gradG2 = ( C2 >> 8 ) & 255;
        int gradB2 = ( C2 & 255 );
        if( y + wy > IGP_SCRH ) wy = IGP_SCRH - y;
        if( x + wx > IGP_SCRW ) wx = IGP_SCRW - x;
        int dr = gradR2 - gradR1;
        int dg = gradG2 - gradG1;
        int db = gradB2 - gradB1;
        int intr = gradR1;
        int intg = gradG1;
        int intb = gradB1;
        int stp = 0;
        for( int i = y; i < y + wy; i++ )
        {
            // The gradient is symmetric: it goes from C1 at the top to C2 at the middle and back.
            // It assumes IGP_SCRH is at least 2, or the division fails.
            if( i < IGP_SCRH / 2 )
            {
                stp = i;
            }
            else if( i == IGP_SCRH / 2 )
            {
                intr = gradR2;
                intg = gradG2;
                intb = gradB2;
                stp = 0;
            }
            else
            {
                stp = IGP_SCRH / 2 - i;
            }
            g.setColor( intr + dr * stp / ( IGP_SCRH / 2 ), intg + dg * stp / ( IGP_SCRH / 2 ),
                        intb + db * stp / ( IGP_SCRH / 2 ) );
            g.drawLine( x, i, x + wx, i );
        }
    }

    /**
     * Creates a font image from a PNG whose given palette index is replaced by a desired RGB
     * @param buffer buffer holding the PNG
     * @param offset PNG start in buffer
     * @param length PNG length
     * @param paletteIndex palette index to replace
     * @param finalColor desired RGB
     * @return finished font image
     */
    private static Image createFont( byte[] buffer, int offset, int length, int paletteIndex, int finalColor )
    {
        // find PLTE chunk
        int pngPlteOffset = 0;
        // Unlike getPNGChunkOffset, a missing PLTE leaves the offset at 0, and the size read below
        // then uses negative indices.
        for( int tmpIndex = offset; pngPlteOffset == 0 && tmpIndex < offset + length; tmpIndex++ )
            if( ( buffer[ tmpIndex ] & 0xFF ) == ( int )'P'
                    && ( buffer[ tmpIndex + 1 ] & 0xFF ) == ( int )'L'
                    && ( buffer[ tmpIndex + 2 ] & 0xFF ) == ( int )'T'
                    && ( buffer[ tmpIndex + 3 ] & 0xFF ) == ( int )'E' )
                pngPlteOffset = tmpIndex;

        int plteBytesSize = ( ( buffer[ pngPlteOffset - 4 ] << 24 ) & 0xff000000 ) +
                            ( ( buffer[ pngPlteOffset - 3 ] << 16 ) & 0xff0000 ) +
                            ( ( buffer[ pngPlteOffset - 2 ] << 8 ) & 0xff00 ) +
                            ( ( buffer[ pngPlteOffset - 1 ] << 0 ) & 0xff );
        // replacing
        buffer[ ( pngPlteOffset + 4 ) + ( 3 * paletteIndex ) ] = ( byte )( ( finalColor & 0x00FF0000 ) >> 16 );
        buffer[ ( pngPlteOffset + 4 ) + ( 3 * paletteIndex ) + 1 ] = ( byte )( ( finalColor & 0x0000FF00 ) >> 8 );
        buffer[ ( pngPlteOffset + 4 ) + ( 3 * paletteIndex ) + 2 ] = ( byte )( finalColor & 0x000000FF );
        // recalculating CRC for PLTE ...
        byte[] tmpBuf = new byte[ plteBytesSize + 4 ];
        System.arraycopy( buffer, pngPlteOffset, tmpBuf, 0, ( plteBytesSize + 4 ) );
        long[] crc_table = new long[ 256 ];
        for( int n = 0; n < 256; n++ )
        {
            long c = ( long )n;
            for( int k = 0; k < 8; k++ )
            {
                c = ( ( c & 1L ) == 1L ) ? 0xEDB88320L ^ ( c >> 1 ) : c >> 1;
            }
            crc_table[ n ] = c;
        }
        long c = 0xFFFFFFFFL;
        for( int n = 0; n < tmpBuf.length; n++ )
        {
            c = crc_table[ ( ( int )( c ^ tmpBuf[ n ] ) & 0xFF ) ] ^ ( c >> 8 );
        }
        c = c ^ 0xFFFFFFFFL;
        buffer[ ( pngPlteOffset + 4 ) + plteBytesSize ] = ( byte )( ( ( c & 0xFF000000L ) ) >> 24 );
        buffer[ ( pngPlteOffset + 4 ) + plteBytesSize + 1 ] = ( byte )( ( ( c & 0x00FF0000L ) ) >> 16 );
        buffer[ ( pngPlteOffset + 4 ) + plteBytesSize + 2 ] = ( byte )( ( ( c & 0x0000FF00L ) ) >> 8 );
        buffer[ ( pngPlteOffset + 4 ) + plteBytesSize + 3 ] = ( byte )( ( ( c & 0x000000FFL ) ) >> 0 );
        System.gc();
        // Creating final image
        return CreateImage( buffer, offset, length );
    }

    /**
     * Draws a progressBar centered in x axis
     *
     * @param g graphics obj
     * @param y vertical position
     * @param wx total Width
     * @param progress current step loaded
     * @param total total steps
     */
    private static void drawProgressBar( Graphics g, int y, int wx, int progress, int total )
    {
        if( progress > total )
            progress = total;
        int x = ( IGP_SCRW - wx ) / 2;
        g.setColor( 0xFFFFFF );		// White
        g.drawRect( x, y, wx, 6 );
        // The inner width is wx minus 4 pixels of border and gap. For example, wx 120 at step 5 of
        // 10 fills 58 + 1 = 59 pixels.
        int fillWidth = (((wx - 2 - 2) * progress) / total) + 1;
        g.setColor( 0xFF0000 );
        g.fillRect( x + 1 + 1, y + 1 + 1, fillWidth, 3 );
    }

    /**
     * Same as j2me fillTriangle
     * @param g Graphics context
     * @param x1 First corner horizontal position
     * @param y1 First corner vertical position
     * @param x2 Second corner horizontal position
     * @param y2 Second corner vertical position
     * @param x3 Third corner horizontal position
     * @param y3 Third corner vertical position
     */
    private static void FillTriangle( Graphics g, int x1, int y1, int x2, int y2, int x3, int y3 )
    {
        g.fillTriangle( x1, y1, x2, y2, x3, y3 );
    }

    /**
     * Same as j2me drawRegion, anchored top left and without transform
     *
     * @param g Graphics context
     * @param img region to take sprite from
     * @param xsrc x axis of region vector point
     * @param ysrc y axis of region vector point
     * @param width width of desired region sprite
     * @param height height of desired region sprite
     * @param xdest x screen coordinate where the sprite region begins
     * @param ydest y screen coordinate where the sprite region begins
     */
    private static void DrawRegion( Graphics g, Image img, int xsrc, int ysrc, int width, int height, int xdest, int ydest )
    {
        int anchor = Graphics.TOP | Graphics.LEFT;
        g.drawRegion( img, xsrc, ysrc, width, height, 0, xdest, ydest, anchor );
    }

    /**
     * Sets the clip, clamped to the screen
     * @param g Graphics context
     * @param x Left position of clipping rectangle
     * @param y Top position of clipping rectangle
     * @param w Width of our clipping rectangle
     * @param h Height of our clipping rectangle
     */
    private static void SetClip( Graphics g, int x, int y, int w, int h )
    {
        // Only the left and top edges are clamped to the screen. Width and height are capped at
        // the screen size, not at the remaining space.
        x = Math.max( x, 0 );
        y = Math.max( y, 0 );
        w = Math.min( w, IGP_SCRW );
        h = Math.min( h, IGP_SCRH );
        g.setClip( x, y, w, h );
    }

    public final void run() { }

    /**
     * Marks iGP as visited and persists the flag
     */
    private static void MarkIGPsAsVisited()
    {
        wasVisited = true;
        wasVisitedCached = true;
        // Persist visited flag
        RecordStore igpNew = null;
        try
        {
            // The visit is recorded only by whether the record store exists. It is created if
            // missing and then closed, holding no records.
            igpNew = RecordStore.openRecordStore( "igp16", false );
        }
        catch( Exception e )
        {
            try
            {
                igpNew = RecordStore.openRecordStore( "igp16", true );
            }
            catch( Exception e1 )
            {
            }
        }
        try
        {
            if( igpNew != null )
                igpNew.closeRecordStore();
        }
        catch( Exception e )
        {
        }
    }

    /**
     * check if iGP was visited
     * @return true is was, else false
     */
    public static boolean wasVisited()
    {
        // Checking the store needs iGP to be available. The answer is cached after the first
        // check, even if the store was missing.
        if( IsAvailable )
        {
            if( wasVisitedCached ) // If there is a cached copy
                return wasVisited; // Use what we have
            try
            {
                RecordStore igpNew = null;
                igpNew = RecordStore.openRecordStore( "igp16", false );
                igpNew.closeRecordStore();
                wasVisited = true;
            }
            catch( Exception e )
            {
            }
            wasVisitedCached = true;
        }
        return wasVisited;
    }

    /**
     * Marks GLive as visited and persists the flag
     */
    private static void MarkGLiveAsVisited()
    {
        wasGLiveVisited = true;
        wasGLiveVisitedCached = true;
        // Persist wasVisited Flag
        RecordStore gLiveNew = null;
        try
        {
            gLiveNew = RecordStore.openRecordStore( "glive", false );
        }
        catch( Exception e )
        {
            try
            {
                gLiveNew = RecordStore.openRecordStore( "glive", true );
            }
            catch( Exception e1 )
            {
            }
        }
        try
        {
            if( gLiveNew != null )
                gLiveNew.closeRecordStore();
        }
        catch( Exception e )
        {
        }
    }

    /**
     * checks if GLive was visited
     * @return true if was visited, else false
     */
    public static boolean wasGLiveVisited()
    {
        if( IsGLiveAvailable )
        {
            if( wasGLiveVisitedCached ) // If there is a chached copy
                return wasGLiveVisited; // Use what we have
            try
            {
                RecordStore gLiveNew = null;
                gLiveNew = RecordStore.openRecordStore( "glive", false );
                gLiveNew.closeRecordStore();
                wasGLiveVisited = true;
            }
            catch( Exception e )
            {
            }
            wasGLiveVisitedCached = true;
        }
        return wasGLiveVisited;
    }

    /**
     * Does the pending platform request and closes the MIDlet
     */
    private static void doPlatformRequest()
    {
        if( URLPlatformRequest != null && URLPlatformRequest.length() > 0 )
        {
            try
            {
                String request = URLPlatformRequest;
                URLPlatformRequest = null;
                MidletInstance.platformRequest( request );
                // The short sleep gives the platform time to take the request before the MIDlet is
                // destroyed. The MIDlet exits even if the request failed.
                Thread.sleep( 200 );
            }
            catch( Exception e ) { }
            MidletInstance.notifyDestroyed();
        }
    }

    /**
     * Checks if GLive is available
     * @return true if available, else false
     */
    public static boolean isGLiveAvailable()
    {
        return IsGLiveAvailable;
    }

    /**
     * Command Action for the command bar mode
     * @param item command entered to perform the action
     * @param display entered command from desired screen
     */
    public final void commandAction( javax.microedition.lcdui.Command item, javax.microedition.lcdui.Displayable display )
    {
        // Commands are handled only in command-bar mode, and they go through update as select (25)
        // or back (26).
        if( !useCommandBar ) return;
        if( item == cmdSelect )
        {
            update( 25 );
            return;
        }
        if( item == cmdBack )
        {
            update( 26 );
        }
    }


    private static final String getAppProperty( String s )
    {
        return MidletInstance.getAppProperty( s );
    }
}
