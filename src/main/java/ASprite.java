/*
 * Loads a packed sprite from a byte array into parallel tables of modules (pixel rectangles),
 * frame modules (placements of a module or sub-frame with x/y offsets and flip bits), frames and
 * animation frames, then expands palette-indexed module pixels into ARGB ints and caches them as
 * images or raw int arrays. Load must run first; BuildCacheImages and DecodeImage need
 * _modules_data and _pal, which FreeCacheData later drops, and both decoders write into the shared
 * static temp buffer. Painting walks animation frame, frame, frame module and module,
 * XOR-combining flip bits at each level. The same sprite also acts as a bitmap font: DrawString
 * maps bytes through _map_char to entries of frame 0 and keeps text metrics in static fields
 * shared by every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ASprite implements DISPLAY
{
	/**
	 * Discards all previously loaded data
	 */
	final void unload()
	{
		// Per-module, frame and animation tables are set to null outright, while the palette,
		// transparency, map and image tables below are emptied slot by slot, so their outer arrays
		// stay allocated with their old lengths.
		_modules_x					= null;
		_modules_y					= null;
		_modules_w					= null;
		_modules_h					= null;

		_frames_nfm					= null;
		_frames_fm_start			= null;
		_fmodules					= null;

		_anims_naf					= null;
		_anims_af_start				= null;
		_aframes					= null;

		// Clearing slots instead of the outer array means a later null test on _pal, _transp or
		// _modules_image still finds the old outer array.
		if (_map != null)
		{
			for (int i = 0; i < _map.length; i++)
				_map[i] = null;
		}
		if ( _pal != null)
		{
			for (int i = 0; i < _pal.length; i++)
				_pal[i] = null;
		}
		if (_transp != null)
		{
			for (int i = 0; i < _transp.length; i++)
				_transp[i] = null;
		}

		_pal_data							= null;
		_modules_data						= null;
		_modules_data_off					= null;

		if (_modules_image != null)
		{
			for (int i = 0; i < _modules_image.length; i++)
				_modules_image[i] = null;
		}
		// The int-array cache is only ever allocated on the Nokia UI path, so only there is it
		// dropped.
		if (PLATFORM.bUseNokiaUI) _modules_image_array = null;
	}

	/**
	 * Parses from offset: a 2-byte version, a 4-byte flag word, then module, frame-module, frame,
	 * animation-frame and animation tables, then pixel data laid out according to the flag bits.
	 * Every count and 16-bit value is little-endian; reading past the end throws, and the catch
	 * only prints it, leaving the sprite partly filled.
	 */
	final void Load(byte[] file, int offset)
	{
		try
		{
			cGame.Call_System_GC(false);

			offset++; offset++;		// ignore version
			// Low byte first: bytes 01 00 00 01 in that order give 0x01000001.
			_bs_flags = ( file[ offset++ ] & 0xFF )						|
					  ( ( file[ offset++ ] & 0xFF ) << 8 )	|
					  ( ( file[ offset++ ] & 0xFF ) << 16 )	|
					  ( ( file[ offset++ ] & 0xFF ) << 24 );

			// ------ ASprite Modules ------
			_nModules = ( file[ offset++ ] & 0xFF ) + ( ( file[ offset++ ] & 0xFF ) << 8 );
			// With zero modules no module arrays exist, and the pixel section is skipped by the
			// early return further down.
			if(_nModules > 0 )
			{
				// Positions exist only with bit 0x2 (one signed byte each) or bit 0x20 (two bytes
				// each); otherwise _modules_x and _modules_y stay null, and PaintModule's
				// packed-PNG path reads them.
				if( ( _bs_flags & 0x22 ) != 0 )
				{
					_modules_x = new short[ _nModules ];
					_modules_y = new short[ _nModules ];
				}
				_modules_w = new short[ _nModules ];
				_modules_h = new short[ _nModules ];

				for( int i = 0 ; i < _nModules ; i++ )
				{
					if( ( _bs_flags & 0x2 ) != 0 )
					{
						// The cast sign-extends, so a stored 0xFF becomes -1.
						_modules_x[ i ] = ( short )file[ offset++ ];
						_modules_y[ i ] = ( short )file[ offset++ ];
					}
					if( ( _bs_flags & 0x20 ) != 0 )
					{
						// Cast to short, so stored values of 0x8000 and above come out negative.
						_modules_x[ i ] = (short) ((file[ offset++ ] & 0xFF ) + ( ( file[ offset++ ] & 0xFF ) << 8 ));
						_modules_y[ i ] = (short) ((file[ offset++ ] & 0xFF ) + ( ( file[ offset++ ] & 0xFF ) << 8 ));
					}
					// Bit 0x10 selects 16-bit sizes; otherwise each size is one unsigned byte,
					// which caps width and height at 255.
					if( ( _bs_flags & 0x10 ) != 0 )
					{
						_modules_w[ i ] = (short) ((file[ offset++ ] & 0xFF ) + ( ( file[ offset++ ] & 0xFF ) << 8 ));
						_modules_h[ i ] = (short) ((file[ offset++ ] & 0xFF ) + ( ( file[ offset++ ] & 0xFF ) << 8 ));
					}
					else
					{
						_modules_w[ i ] = (short) ((file[ offset++ ] & 0xFF ));
						_modules_h[ i ] = (short) (file[ offset++ ] & 0xFF );
					}
				}
			}

			// ------ ASprite FModules ------
			int nFModules = ( file[ offset++ ] & 0xFF ) + ( ( file[ offset++ ] & 0xFF ) << 8 );
			if( nFModules > 0 )
			{
				// Each entry takes four shorts (index, x offset, y offset, flags), so entry i
				// starts at i<<2; bit 0x400 makes the offsets 16-bit.
				_fmodules = new short[ ( nFModules << 2 ) ];
				if( ( _bs_flags & 0x400 ) != 0 )
				{
					for( int i = 0 ; i < nFModules ; i++ )
					{
						// The index is stored sign-extended, which is why every reader masks it
						// with 0xff.
						_fmodules[ ( i << 2 ) ] = (short) file[ offset++ ];
						_fmodules[ ( i << 2 ) + 1 ] = (short) ((file[ offset++ ] & 0xFF ) + ( ( file[ offset++ ] & 0xFF ) << 8 ));
						_fmodules[ ( i << 2 ) + 2 ] = (short) ((file[ offset++ ] & 0xFF ) + ( ( file[ offset++ ] & 0xFF ) << 8 ));
						_fmodules[ ( i << 2 ) + 3 ] = (short) file[ offset++ ];
					}
				}
				else
				{
					// Without bit 0x400 all four fields are single signed bytes read in order,
					// limiting offsets to -128..127.
					for( int i = 0 ; i < _fmodules.length ; i++ )
					{
						_fmodules[ i ] = (short) file[ offset++ ];
					}
				}
			}

			// ------ ASprite Frames ------
			int nFrames = ( file[ offset++ ] & 0xFF )
						| ( ( file[ offset++ ] & 0xFF ) << 8 );
			if( nFrames > 0 )
			{
				// Per frame the stream holds a module count, one skipped byte, and the 16-bit
				// index of the frame's first entry in _fmodules.
				_frames_nfm			= new byte[ nFrames ];
				_frames_fm_start	= new short[ nFrames ];

				short frame_start = 0;
				for( int i = 0 ; i < nFrames ; i++ )
				{
					_frames_nfm[i] = file[ offset++ ];
					offset++;
					_frames_fm_start[ i ] = (short) ((file[ offset++ ] & 0xFF ) + ( ( file[ offset++ ] & 0xFF ) << 8 ));
				}
				// Skips four more bytes per frame that are not stored; 10 frames skip 40 bytes.
				offset += (nFrames << 2);
			}

			// ------ ASprite Animations ------
			if( ( nFrames = ( file[ offset++ ] & 0xFF ) + ( ( file[ offset++ ] & 0xFF ) << 8 ) ) > 0 )
			{
				// Kept raw at five bytes per animation frame: byte 0 is the frame index, bytes 2
				// and 3 signed x and y offsets, and the low nibble of byte 4 the flip bits, as
				// PaintAFrame and GetAnimFrame read them.
				_aframes			= new byte[ nFrames * 5 ];
				System.arraycopy( file, offset, _aframes, 0, _aframes.length );
				offset += _aframes.length;
			}

			// nFrames is reused for the animation count; each animation stores its frame count, a
			// skipped byte and its first record index into _aframes.
			if( ( nFrames = ( file[ offset++ ] & 0xFF ) + ( ( file[ offset++ ] & 0xFF ) << 8 ) ) > 0 )
			{
				_anims_naf			= new byte[ nFrames ];
				_anims_af_start		= new short[ nFrames ];

				short af_start = 0;
				for( int i = 0 ; i < nFrames ; i++ )
				{
					_anims_naf[ i ] = file[ offset++ ];
					offset++;
					_anims_af_start[ i ] = (short) ((file[ offset++ ] & 0xFF ) + ( ( file[ offset++ ] & 0xFF ) << 8 ));
				}
			}

			// ------ PNG Stuff ------
			if( _nModules <= 0 )
			{
				// Without modules there is no pixel section, so loading ends after the tables.
				cGame.Call_System_GC(false);
				return;
			}

			// Bit 0x1000000 marks palette-indexed pixels: a pixel-format word, palette and color
			// counts, the palettes, a data-format word, then one length-prefixed pixel block per
			// module.
			if( ( _bs_flags & 0x1000000 ) != 0 )
			{
				// indexed palette
				short _pixel_format = (short) ((file[offset++] & 0xFF) + ((file[offset++] & 0xFF) << 8));
				// A color count stored as 0 means 256, since the count is a single byte.
				_palettes = file[offset++] & 0xFF;
				_colors = file[offset++] & 0xFF;
				if(_colors == 0)
					_colors = 256;
				// Sixteen palette slots are allocated whatever _palettes is; only the first
				// _palettes are filled.
				_pal = new int[16][];
				for(int p = 0 ; p < _palettes ; p++)
				{
					_pal[p] = new int[_colors];
					// Each entry becomes an ARGB int according to the format labelled on each
					// branch; an unlisted format leaves the palette as zeros, which is fully
					// transparent black.
					if(_pixel_format == -30584) // 8888
					{
						for(int c = 0 ; c < _colors ; c++)
						{
							int argb = file[offset++] & 0xFF;
							argb += (file[offset++] & 0xFF)<<8;
							argb += (file[offset++] & 0xFF)<<16;
							argb += (file[offset++] & 0xFF)<<24;
							_pal[p][c] = argb;
						}
					}
					else if(_pixel_format == 17476) // 4444
					{
						for(int c = 0 ; c < _colors ; c++)
						{
							// Each 4-bit channel is doubled into 8 bits, so 0xF8C0 becomes ARGB
							// 0xFF88CC00.
							int pixel = file[offset++] & 0xFF;
							pixel += (file[offset++] & 0xFF)<<8;
							_pal[p][c] = ((pixel & 0xf000)<<16) | ((pixel & 0xf000)<<12) | ((pixel & 0xf00)<<12) | ((pixel & 0xf00)<<8) | ((pixel & 0xf0)<<8) | ((pixel & 0xf0)<<4) | ((pixel & 0xf)<<4) | (pixel & 0xf); //RGB444 => RGB888
						}
					}
					else if(_pixel_format == 21781) // 1555
					{
						for(int c = 0 ; c < _colors ; c++)
						{
							int pixel = file[offset++] & 0xFF;
							pixel += (file[offset++] & 0xFF)<<8;
							// Alpha is opaque only when bit 15 is set; each 5-bit channel moves to
							// the top of its byte with low bits zero, so 0xFFFF gives 0xFFF8F8F8.
							int alphaBits=(0xff<<24);
							if ((pixel & (1<<15))!=(1<<15))
								alphaBits = 0;
							_pal[p][c] = alphaBits | ((pixel & 0x7C00)<<9) | ((pixel & 0x3E0)<<6) | ((pixel & 0x1F)<<3);
						}
					}
					else if(_pixel_format == 25861) // 0565
					{
						for(int c = 0 ; c < _colors ; c++)
						{
							int pixel = file[offset++] & 0xFF;
							pixel += (file[offset++] & 0xFF)<<8;
							int alphaBits=(0xff<<24);
							// Only the value 0xF81F becomes transparent; every other entry is
							// opaque.
							if ((pixel) == 0xF81F)
								alphaBits = 0;
							_pal[p][c] = alphaBits | ((pixel & 0xf800)<<8) | ((pixel & 0x7e0)<<5) | ((pixel & 0x1F)<<3);
						}
					}
				}

				// The data-format word selects which decoding branch DecodeImage,
				// DecodeImageToByteArray and DecodeImageAndResize take.
				_data_format = (short) ((file[offset++] & 0xFF) + ((file[offset++] & 0xFF) << 8));

				if(_data_format == 25840)
				{
					// Counts the bits a color index needs and builds the matching mask; the higher
					// bits of each byte hold a run length. For 16 colors clrs=15 shifts out in
					// four steps, giving 4 bits and mask 0x0F; a single color gives 0 bits and
					// mask 0.
					int clrs = _colors - 1;
					_i64rle_color_bits = 0;
					for(_i64rle_color_mask = 1 ; clrs != 0; _i64rle_color_bits++, clrs >>= 1, _i64rle_color_mask <<= 1)
						;
					_i64rle_color_mask--;
				}

				if(_nModules > 0)
		        {
					// The first pass only walks the length prefixes with its own cursor, recording
					// where each block will start in one shared buffer and the total size; the
					// second pass copies the blocks without their prefixes. Blocks of 10 and 6
					// bytes give offsets 0 and 10 and a 16-byte buffer.
					_modules_data_off = new int[_nModules];
					int len = 0;
					int off = offset;
					for(int m = 0 ; m < _nModules ;m++)
					{
						int size = (file[off++] & 0xFF) + ((file[off++] & 0xFF) << 8);
						_modules_data_off[m] = len;
						off += size;
						len += size;
					}

					_modules_data = new byte[len];
					for(int m = 0 ; m < _nModules ;m++)
					{
						int size = (file[offset++] & 0xFF) + ((file[offset++] & 0xFF) << 8);
						System.arraycopy( file, offset, _modules_data, _modules_data_off[m], size );
						offset += size;
					}
				}
			}

			// Bit 0x20000000 stores one complete PNG holding every module plus PLTE and tRNS chunk
			// data for each palette; modules are then regions of that single image at _modules_x
			// and _modules_y. The PNG length is 16-bit, so it holds at most 65535 bytes.
			if(( _bs_flags & 0x20000000) != 0)
			{
				// PNG Only ( singular palette )

				// copy all the PNG data to the "_modules_data" buffer
				int size = (file[ offset++ ] & 0xFF ) + ( ( file[ offset++ ] & 0xFF ) << 8 );
				_modules_data = new byte[ size ];
				System.arraycopy( file, offset, _modules_data, 0, size );
				offset += size;

				// and also copy all the palettes data
				_palettes = file[offset++] & 0xFF;
				_colors = file[offset++] & 0xFF;
				if(_colors == 0)
					_colors = 256;

				// Each palette record is the PLTE color bytes plus a 4-byte CRC slot, then the
				// tRNS alpha bytes plus a CRC slot; 16 colors give 52 + 20 = 72 bytes.
				int pal_size = (_colors*3 + 4) + (_colors + 4); // PLTE and tRNS chunk sizes

				_pal_data = new byte[_palettes*pal_size]; // pal = PLTE + tRNS
				System.arraycopy( file, offset, _pal_data, 0, _palettes * pal_size  );
			}
			cGame.Call_System_GC(false);
		}
		catch (Exception e)	{ e.printStackTrace(); }
	}
	/**
	 * 0 uses the loaded module sizes; any other value uses _modules_w_scaled and
	 * _modules_h_scaled, and 2 also makes resized modules render straight into mutable cache
	 * images.
	 */
	int s_resizeType = 0;
	/**
	 * When true Resize blends the four nearest source pixels; otherwise it takes the nearest one.
	 */
	static boolean bBilinear;
	/**
	 * Builds the cache for modules m1..m2 (m2 of -1 means the last module) in palette pal, sharing
	 * entries from palette pal_copy when that is >= 0, otherwise decoding each module. It needs
	 * _modules_data and _pal, so it must run before FreeCacheData; PaintModule calls it lazily for
	 * the packed-PNG layout.
	 */
	final void BuildCacheImages(int pal, int m1, int m2, int pal_copy)
	{
		if( _nModules == 0 )
			return;

		if(m2 == -1)
			m2 = _nModules-1;
		// The outer cache is sized by _palettes and allocated once; later calls only fill its
		// slots.
		if( PLATFORM.bUseNokiaUI )
		{
			if ( _modules_image_array == null )
				_modules_image_array = new int[_palettes][][];
		}
		else
		{
			if ( _modules_image == null )
				_modules_image = new Image[_palettes][];
		}

		if(( _bs_flags & 0x1000000) != 0)
		{
			if( PLATFORM.bUseNokiaUI )
			{
				if ( _modules_image_array[pal] == null )
					_modules_image_array[pal] = new int[_nModules][];
			}
			else
			{
				if ( _modules_image[pal] == null )
					_modules_image[pal] = new Image[_nModules];
			}

			// check if must copy the palette
			if( pal_copy >= 0 )
			{
				// Copying shares the same Image or int[] objects between palettes, so pal_copy
				// must already be built over m1..m2; unbuilt entries are copied as null.
				if( PLATFORM.bUseNokiaUI )
				{
					for (int module=m1;module<=m2;module++)
					_modules_image_array[pal][module] = _modules_image_array[pal_copy][module];
				}
				else
				{
					for (int module=m1;module<=m2;module++)
					_modules_image[pal][module] = _modules_image[pal_copy][module];
				}
			}
			else
			{
				// DecodeImage reads _crt_pal, so the target palette is swapped in for the loop and
				// restored afterwards.
				int old_pal = _crt_pal;
				_crt_pal = pal;

				cGame.Call_System_GC(false);
				for (int module=m1;module<=m2;module++)
				{
					// For resize type 2 a blank mutable image is created first, because
					// DecodeImageAndResize draws the scaled pixels into it and returns null, which
					// the null check below then skips.
					if(!PLATFORM.bUseNokiaUI)	if (s_resizeType == 2) _modules_image[pal][module] = Image.createImage(_modules_w_scaled[module], _modules_h_scaled[module]);
					int image_data[] = DecodeImage(module,0);
					// When _alphaMask is set, its matching module supplies the alpha byte of each
					// decoded pixel.
					if(_alphaMask!=null && image_data != null) ApplyAlphaMaskSprite(module,image_data);

					int sizeX,sizeY;
					sizeX = (s_resizeType == 0) ?(_modules_w[module]&0xffff):(_modules_w_scaled[module]&0xffff);
					sizeY = (s_resizeType == 0) ?(_modules_h[module]&0xffff):(_modules_h_scaled[module]&0xffff);
					// A null result leaves the slot as it was, which for type 2 is the freshly
					// drawn mutable image.
					if(image_data == null)continue;
					if( PLATFORM.bUseNokiaUI )
					{
						// Copied because DecodeImage returns the shared static temp buffer, which
						// the next decode overwrites.
						_modules_image_array[pal][module] = new int[sizeX*sizeY];
						System.arraycopy( image_data, 0, _modules_image_array[pal][module], 0, sizeX*sizeY );
					}
					else
					{
						// check if the image has alpha
						boolean bAlpha = false;
						int size = sizeX * sizeY;
						// Stops at the first pixel whose alpha byte is not 0xFF; if none is found
						// the image is created without alpha processing.
						for( int k=0; k<size; k++ )
						{
							if( (image_data[ k ] & 0xff000000) != 0xff000000 )
							{
								bAlpha = true;
								break;
							}
						}
						_modules_image[pal][module] = Image.createRGBImage( image_data,
								sizeX, sizeY, bAlpha );
					}
				}
				cGame.Call_System_GC(false);
				_crt_pal = old_pal;
			}
		}

		// Patches the chosen palette into the stored PNG and rebuilds it. The PNG must have its
		// PLTE color data at byte 41, directly after the 8-byte signature, the 25-byte IHDR chunk
		// and the PLTE length and type, with tRNS straight after PLTE, each chunk sized for
		// _colors entries. Only slot 0 of the palette's cache is used, holding the whole image.
		if(( _bs_flags & 0x20000000 )!= 0 )
		{
			// PNG Only
			try
			{
				// copy pallete for current palette id
				if (_modules_image[pal] == null)
					_modules_image[pal] = new Image[1];

				int _PLTE_size = (_colors*3 + 4);
				int _TRNS_size = (_colors + 4);
				int _png_start_crc;
				System.arraycopy(_pal_data, pal * (_PLTE_size + _TRNS_size), _modules_data, 41, _PLTE_size);
				{
					int computeCRC = 0;
					_png_start_crc = 0;
					// The CRC covers the 4-byte type at 37 plus the colors, as PNG requires, and
					// is stored big-endian right after them; with 16 colors it covers 52 bytes and
					// lands at 41 + 48 = 89.
					computeCRC = crc32(_modules_data,( 33 + 4 ),(_colors*3 + 4),computeCRC);

					_png_start_crc = ( ( 12 + 13 + 12 + (_colors*3) ) + 4 );
					_modules_data[_png_start_crc++] = (byte)((computeCRC >> 24) & 0xFF);
					_modules_data[_png_start_crc++] = (byte)((computeCRC >> 16) & 0xFF);
					_modules_data[_png_start_crc++] = (byte)((computeCRC >> 8) & 0xFF);
					_modules_data[_png_start_crc++] = (byte)(computeCRC & 0xFF);
				}
				// copy tRNS chunk for current palette id
				System.arraycopy(_pal_data, pal * (_PLTE_size + _TRNS_size)+(_PLTE_size),
																				_modules_data,
																				41+_PLTE_size+( ( 0+8) ), _TRNS_size);
				{

					int computeCRC = 0;
					// Here _png_start_crc is the tRNS length field at 45 + 3*colors; the CRC
					// covers the type and alpha bytes starting 4 past it. With 16 colors: field at
					// 93, CRC over 97..116, stored at 117.
					_png_start_crc = ( ( 12 + 13 + 12 + (_colors*3 + 4)  + 4 ) );
					computeCRC = crc32(_modules_data,(_png_start_crc + 4),(_colors + 4),computeCRC);

					_png_start_crc = _png_start_crc + 4 + (_colors + 4);
					_modules_data[_png_start_crc++] = (byte)((computeCRC >> 24) & 0xFF);
					_modules_data[_png_start_crc++] = (byte)((computeCRC >> 16) & 0xFF);
					_modules_data[_png_start_crc++] = (byte)((computeCRC >> 8) & 0xFF);
					_modules_data[_png_start_crc++] = (byte)(computeCRC & 0xFF);
				}
				// A decode failure here is caught and printed, leaving slot 0 empty.
				Image single_img = Image.createImage( _modules_data, 0, _modules_data.length );
				if( PLATFORM.bUseNokiaUI )
					single_img.getRGB( _modules_image_array[pal][0], 0, single_img.getWidth(), 0, 0, single_img.getWidth(), single_img.getHeight() );
				else
					_modules_image[pal][0] = single_img;
			}
			catch ( Exception e ) { e.printStackTrace(); }
		}
		cGame.Call_System_GC(false);
	}

	/**
	 * Discards all data used when decoding modules
	 */
	final void FreeCacheData()
	{
		// Call only after every needed palette and module is cached; afterwards DecodeImage
		// returns null, so any uncached module draws nothing.
		_modules_data		= null;
		_modules_data_off	= null;
		_pal				= null;
		cGame.Call_System_GC(false);
	}

	/**
	 * Get number of frames for a specified anim ID.
	 *  @param anim the anim ID.
	 *
	 *  @return number of frames
	 */
	final int GetAFrames(int anim)
	{
		// Masked because counts are stored as signed bytes; up to 255 frames per animation.
		return _anims_naf[ anim ] & 0xff;
	}
	
	/**
	 * Get number of modules for a specified frame ID.
	 *  @param frame the frame.
	 *
	 *  @return number of modules
	 */
	final int GetFModules( int frame )
	{
		return _frames_nfm[ frame ] & 0xff;
	}
	
	/**
	 * Get number of frames for this ASprite.
	 *
	 *  @return number of frames
	 */
	final int GetFrames()
	{
		// This is the frame count read by Load; the table is null when the stream had no frames.
		return _frames_nfm.length;
	}

	final int GetModuleHeight(int module)
	{
		// Masked to 0..65535 because sizes are stored as shorts.
		return ( s_resizeType == 0 )?_modules_h[module] & 0xFFFF:_modules_h_scaled[module] & 0xFFFF;
	}

	/**
	 * Scratch rectangle {left, top, right, bottom} shared by the size queries and filled by
	 * GetFModuleRect and GetFrameRect.
	 */
	static int[] rc = new int[4];

	final int GetFrameWidth( int frame )
	{
		// With position, flags and hotspot all zero, GetFrameRect gives a box that always contains
		// the origin; modules spanning x -5..10 give 15, while one at 3..10 gives 10.
		GetFrameRect( rc, frame, 0, 0, 0, 0, 0 );
        int w;
		if( ( w = (rc[2]-rc[0]) ) < 0 ) return -w;
		return w;
	}

	final int GetFrameHeight( int frame )
	{
		GetFrameRect( rc, frame, 0, 0, 0, 0, 0 );
		int h;
		if( ( h = (rc[3]-rc[1]) ) < 0 )	return -h;
		return h;
	}
	
	/**
	 * Get width of an ASprite anim ID.
	 * @param aFrame the anim ID.
	 *
	 * @return anim width
	 */
	final int GetAFrameWidth( int aFrame )
	{
		// Takes the union of every module rectangle over all frames of the animation, starting
		// from 0 so the origin is always inside; the per-frame offsets in _aframes are not
		// applied. Frames covering x -4..6 and 0..12 give 16.
		int x1, x2, frame, n, m, fmodule, nFModules;
		int nFrames = GetAFrames( aFrame );

		if ( nFrames == 0 )
			return 0;

		// find the leftmost module
		x1 = x2 = 0;

		for ( n = 0; n < nFrames; n ++ )
		{
			frame = GetAnimFrame(aFrame, n);
			nFModules = _frames_nfm[ frame ] & 0xff;
			for ( fmodule = 0; fmodule < nFModules; fmodule ++ )
			{
				GetFModuleRect(rc, frame, fmodule );
				
				if ( rc[0] < x1 )
					x1 = rc[0];
				
				if ( rc[2] > x2)
					x2 = rc[2];
			}
		}
		
		if ( ( x2 - x1) < 0)
		{
			if ( ( x2 - x1) < 0)
			{
				m =  -( x2 - x1);
			}
			else
				m = x2 - x1;
		}
		else
			m = x2 - x1;
		return m;
	}

	/**
	 * Get height of an ASprite anim ID.
	 * @param aFrame the anim ID.
	 *
	 * @return anim height
	 */
	final int GetAFrameHeight(int aFrame)
	{
		// Same union as GetAFrameWidth, taken on the vertical axis.
		int y1, y2, n, m, fmodule, frame, nFModules;
		int nFrames = this.GetAFrames(aFrame);
		
		if(nFrames == 0)
			return 0;

		// find the topmost module
		y1 = y2 = 0;
		for(n = 0; n < nFrames; n++)
		{
			frame = GetAnimFrame(aFrame, n);
			nFModules = this._frames_nfm[frame] & 0xff;
			for(fmodule = 0; fmodule < nFModules; fmodule++)
			{
				GetFModuleRect(rc, frame, fmodule);
				if(rc[1] < y1)
					y1 = rc[1];
				if(rc[3] > y2)
					y2 = rc[3];
			}
		}
		if((y2 - y1) < 0)
		{
			if((y2 - y1) < 0)
				m =  -(y2-y1);
			else
				m = y2 - y1;
		}
		else
			m = y2 - y1;
		return m;
	}

	final int GetFrameModuleX(int frame,int fmodule)
	{
		// The entry sits at (_frames_fm_start[frame] + fmodule) * 4; start 6 and entry 2 give
		// offset 32, so x is at 33.
		int off = (_frames_fm_start[ frame ] + fmodule) << 2;
		return _fmodules[ off + 1 ];
	}

	final int GetFrameModuleY(int frame,int fmodule)
	{
		int off = (_frames_fm_start[ frame ] + fmodule) << 2;
		return _fmodules[ off + 2 ];
	}

	final int GetFrameModuleWidth( int frame, int fmodule)
	{
		int off = (_frames_fm_start[ frame ] + fmodule) << 2;
		// The index is masked to 0..255 because it was stored sign-extended.
		int index = _fmodules[ off ] & 0xff;
		return ( s_resizeType == 0 )?(_modules_w[ index ] & 0xffff):(_modules_w_scaled[ index ] & 0xffff);
	}

	final int GetFrameModuleHeight( int frame, int fmodule )
	{
		int off = (_frames_fm_start[ frame ] + fmodule) << 2;
		int index = _fmodules[ off ] & 0xff;
		return ( s_resizeType == 0 )?(_modules_h[ index ] & 0xffff):(_modules_h_scaled[ index ] & 0xffff);
	}

	private int GetAnimFrame(int anim,int aframe)
	{
		// Five bytes per record; animation start 3 and frame 1 give offset 20.
		int off		= (_anims_af_start[ anim ] + aframe) * 5;

		return _aframes[ off ] & 0xff;
	}

	/**
	 * Computes the frame's box for drawing at posX,posY with hotspot hx,hy: the box starts at the
	 * origin and grows to cover each module, then flag 1 or 2 measures the hotspot from the far
	 * edge instead of the near one. rc serves as scratch during the loop and holds the result only
	 * at the end.
	 */
	private void GetFrameRect( int[] rc, int frame, int posX, int posY, int flags, int hx, int hy )
	{
		int fx = 0,fy = 0, fw = 0,fh = 0;
		int fmodule, nFModules = _frames_nfm[ frame ] & 0xff;

		for( fmodule = 0 ; fmodule < nFModules ; fmodule++ ) // Do a cycle to find the corner of the frame
		{
			GetFModuleRect( rc, frame, fmodule );
			if( rc[0] < fx ) fx = rc[0];
			if( rc[1] < fy ) fy = rc[1];
			if( rc[2] > fx + fw ) fw = rc[2] - fx;
			if( rc[3] > fy + fh ) fh = rc[3] - fy;
		}

		// Unflipped, a box from -5 with width 15 and hotspot 0 gives hx = 5, so it spans
		// posX-5..posX+10; with flag 1, hx = -5 + 15 = 10 and it spans posX-10..posX+5, the mirror
		// image.
		hx = ( flags & 1 ) != 0 ? hx + ( fx + fw ) : hx - fx;
		hy = ( flags & 2 ) != 0 ? hy + ( fy + fh ) : hy - fy;

		rc[0] = posX - hx;
		rc[1] = posY - hy;
		rc[2] = rc[0] + fw;
		rc[3] = rc[1] + fh;
	}

	private void GetFModuleRect( int[] rc, int frame, int fmodule )
	{
		rc[0] = GetFrameModuleX( frame, fmodule );
		rc[1] = GetFrameModuleY( frame, fmodule );
		rc[2] = rc[0]+GetFrameModuleWidth( frame, fmodule );
		rc[3] = rc[1]+GetFrameModuleHeight( frame, fmodule );
	}

	/**
	 * Reads the frame index and signed offsets from the five-byte record, subtracting the offsets
	 * instead of adding them on each flipped axis, and XORs the record's flip nibble into flags so
	 * a flipped record inside a flipped call cancels out.
	 */
	final void PaintAFrame(Graphics g, int anim,int aframe,int posX,int posY,int flags)
	{
		int off = (_anims_af_start[ anim ] + aframe) * 5;
		int frame = _aframes[ off ] & 0xff;

		posX = (flags & 1 ) != 0 ?
				posX - (((int)_aframes[ off + 2 ]) ):
				posX + (((int)_aframes[ off + 2 ]) );
		posY = (flags & 2 ) != 0 ?
				posY - (((int)_aframes[ off + 3 ]) ):
				posY + (((int)_aframes[ off + 3 ]) );

		PaintFrame(g, frame, posX, posY, flags ^ (_aframes[ off + 4 ] & 0xf ));
	}

	/**
	 * Entries draw in stored order, so later ones paint over earlier ones.
	 */
	final void PaintFrame(Graphics g, int frame,int posX,int posY,int flags)
	{
		int nFModules = _frames_nfm[ frame ] & 0xff;

		for( int fmodule = 0 ; fmodule < nFModules ; fmodule++ )
			PaintFModule(g,frame,fmodule,posX,posY,flags);
	}

	/**
	 * Resolves one entry to a screen position and either recurses into a sub-frame or draws a
	 * module. On a flipped axis a module is mirrored about pos: its start becomes pos - (offset +
	 * size). Offset 4, width 10 and posX 100 give 86..96 flipped instead of 104..114. A sub-frame
	 * only negates the offset, since its own entries mirror themselves.
	 */
	private void PaintFModule( Graphics g, int frame,int fmodule,int posX,int posY,int flags )
	{
		int off = (_frames_fm_start[ frame ] + fmodule) << 2;
		short fm_flags = _fmodules[ off + 3 ];
		short index = (short)(_fmodules[ off ] & 0xff);
		short fm_x = _fmodules[ off + 1 ];
		short fm_y = _fmodules[ off + 2 ];

		// 0x10 marks a sub-frame instead of a module
		posX =	(fm_flags & 0x10) != 0 ?
				( (flags & 1 ) != 0 ?
				posX - ( fm_x ) :
				posX + ( fm_x ) ) :
				(flags & 1 ) != 0 ?
				s_resizeType == 0 ?
				posX - ( fm_x + ((_modules_w[ index ] & 0xffff)) ):
				posX - ( fm_x + ((_modules_w_scaled[ index ] & 0xffff)) ):
				posX + ( fm_x );

		posY =	(fm_flags & 0x10) != 0 ?
				( (flags & 2 ) != 0 ?
				posY - ( fm_y ) :
				posY + ( fm_y ) ) :
				(flags & 2 ) != 0 ?
				s_resizeType == 0 ?
				( posY - ( fm_y + ((_modules_h[ index ] & 0xffff)) ) ) :
				( posY - ( fm_y + ((_modules_h_scaled[ index ] & 0xffff)) ) ):
				( posY + ( fm_y ) );
		if( ( fm_flags & 0x10 ) != 0 )
		{
			PaintFrame(g,index,posX,posY,flags ^ (fm_flags & 0xf));
			return;
		}
		PaintModule(g,index,posX,posY,flags ^ (fm_flags & 0xf));
	}

	/**
	 * Maps the flip bits, indexed by flags & 7, to MIDP Sprite transform constants for drawRegion:
	 * 1 gives TRANS_MIRROR, 2 gives TRANS_MIRROR_ROT180 (a vertical flip), 3 gives TRANS_ROT180,
	 * and bit 4 adds a 90-degree rotation, so 4 gives TRANS_ROT90.
	 */
	static final int []midp2_flags =
	{
		0,
		2,
		1,
		3,
		5,
		7,
		4,
		6
	};
		
	/**
	 * Plays the same role for DirectGraphics.drawPixels; it is null here and must be filled before
	 * any draw on the Nokia UI path.
	 */
	static int [] nokia_flags = null;
/**
 * Width in pixels of the last measured or drawn string; static, so shared by every ASprite.
 */
static	int _text_w;
/**
 * Height of the last measured text block, in pixels.
 */
static	int _text_h;
/**
 * Maps a byte above space to an entry index of frame 0, the glyph used for that character.
 */
static	byte[] _map_char;
	/**
	 * Draws one module at posX,posY after skipping modules of zero size or entirely outside the
	 * clip. Cached images are used when present; otherwise the module is decoded into the shared
	 * temp buffer on every call.
	 */
	private void PaintModule(Graphics g, int module,int posX,int posY,int flags)
	{
		int sizeX,sizeY;

		sizeX = (s_resizeType == 0)?(_modules_w[module]&0xffff):(_modules_w_scaled[module]&0xffff);
		sizeY = (s_resizeType == 0)?(_modules_h[module]&0xffff):(_modules_h_scaled[module]&0xffff);

		if(sizeX <= 0 || sizeY <= 0) return;

		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();

		// A module ending exactly at the clip's left or top edge still counts as visible; only one
		// wholly beyond is skipped.
		if( posX+sizeX < cx || posY+sizeY < cy || posX >= cx+cw || posY >= cy+ch)
			return;  // NO GRAPHICS OUTPUT!

		if( PLATFORM.bUseNokiaUI )
		{
			com.nokia.mid.ui.DirectGraphics dg = com.nokia.mid.ui.DirectUtils.getDirectGraphics( g );

			if( ( _bs_flags & 0x20000000 ) != 0 ) // PNG Only
			{
				// Builds the single-image cache on first use; the module is then taken from slot
				// 0.
				if (_modules_image_array == null || _modules_image_array[_crt_pal] == null) BuildCacheImages(_crt_pal,0,0,0);
				dg.drawPixels( _modules_image_array[_crt_pal][0], // pixels
						true, // transparency
						posX + _modules_x[module] + ( posY + _modules_y[module] ) * ( ( sizeX ) ), // offset
						sizeX, posX, posY, sizeX, sizeY, nokia_flags[ flags & 7 ], 8888 );
			}
			else if( ( _bs_flags & 0x1000000 ) != 0 ) // indexed palette
			{
				if( s_resizeType == 0	)
				{
					sizeX = (_modules_w[module]&0xffff);
					sizeY = (_modules_h[module]&0xffff);
				}
				else
				{
					sizeX = (_modules_w_scaled[module]&0xffff);
					sizeY = (_modules_h_scaled[module]&0xffff);
				}

				// Without a cached array the module is decoded on every draw.
				if( _modules_image_array == null || _modules_image_array[_crt_pal] == null || _modules_image_array[_crt_pal][module] == null )
				{
					int image_data[] = DecodeImage(module,0);
					if( image_data == null )
						return;
					dg.drawPixels( image_data, // pixels
						true, // transparency
						0, // offset
						sizeX, posX, posY, sizeX, sizeY, nokia_flags[ flags & 7 ], 8888 );
				}
				else
				{
					dg.drawPixels( _modules_image_array[_crt_pal][module], // pixels
						true, // transparency
						0, // offset
						sizeX, posX, posY, sizeX, sizeY, nokia_flags[ flags & 7 ], 8888 );
				}
			}
		}
		else
		{
			Image img = null;

			if( ( _bs_flags & 0x20000000 ) != 0 ) // PNG Only
			{
				// Builds slot 0 on first use, then draws the module's sub-rectangle of the single
				// image with the mapped transform.
				if (_modules_image == null || _modules_image[_crt_pal] == null) BuildCacheImages(_crt_pal,0,0,0);
				img = _modules_image[_crt_pal][0];

				g.drawRegion(img, _modules_x[module]&0xffff, _modules_y[module]&0xffff,
									sizeX, sizeY, midp2_flags[flags & 7],posX,posY,0);
			}
			else if( ( _bs_flags & 0x1000000 ) != 0 ) // indexed palette
			{
				if(_modules_image != null && _modules_image[_crt_pal] != null)
					img = _modules_image[_crt_pal][module];

				// The uncached path draws unflipped pixels with drawRGB; only cached images get a
				// transform from midp2_flags.
				if(img == null)
				{
					int image_data[] = DecodeImage(module,flags);
					if(image_data == null)
						return;

					sizeX = (s_resizeType == 0)?(_modules_w[module]&0xffff):(_modules_w_scaled[module]&0xffff);
					sizeY = (s_resizeType == 0)?(_modules_h[module]&0xffff):(_modules_h_scaled[module]&0xffff);

					// clip draw
					int drawSizeX = sizeX;
					int drawSizeY = sizeY;
					int drawOffsetX = 0;
					int drawOffsetY = 0;
					// When the module starts left of or above 0, drawRGB gets a smaller area and a
					// start offset into the pixels; posX -3 with width 10 draws 7 columns, from
					// column 3, at x 0.
					if (posX < 0)
					{
						drawSizeX += posX;
						drawOffsetX = -posX;
						posX = 0;
					}
					if (posY < 0)
					{
						drawSizeY += posY;
						drawOffsetY = -posY;
						posY = 0;
					}
					
					if (drawSizeX > 0 && drawSizeY > 0)
						g.drawRGB(image_data, drawOffsetY * sizeX + drawOffsetX, sizeX, posX, posY, drawSizeX, drawSizeY, true);
					return;
				}

				// Size comes from the cached image itself, which matches the scaled size when a
				// resized image was cached.
				sizeX = img.getWidth();
				sizeY = img.getHeight();
				g.drawRegion(img, 0, 0, sizeX, sizeY, midp2_flags[flags & 7],posX,posY,0);
			}
		}
	}

	/**
	 * Expands module's pixel data through _pal[_crt_pal] into ARGB ints in the shared static temp
	 * buffer, which must already hold at least width*height ints and is overwritten by the next
	 * decode. Returns null when data or palette is missing; with a nonzero resize type and scaled
	 * sizes that differ, it delegates to DecodeImageAndResize.
	 */
	final int[] DecodeImage(int module,int flags)
	{
		if(_modules_data == null || _modules_data_off == null)
			return null;

		int sizeX = _modules_w[module] & 0xffff;
		int sizeY = _modules_h[module] & 0xffff;
		
		if( ( s_resizeType != 0 ) && ( ( _modules_w_scaled[module] != sizeX ) || ( _modules_h_scaled[module] != sizeY ) ) )
		{
			return DecodeImageAndResize(module);
		}
				
		byte [] image = _modules_data;
		int si = _modules_data_off[module];
		int di = 0;
		int ds = sizeX*sizeY;
		int c,idx,n;
		int img_data[]= temp;
		int pal[] = _pal[_crt_pal];

		if(pal == null)
			return null;
		// Each byte holds a palette index in its low _i64rle_color_bits bits and a run count above
		// them, written count + 1 times; with 4 bits, byte 0x35 writes color 5 four times. Runs
		// are written whole, so they must add up to exactly width*height.
		if(_data_format == 25840)
		{

			while (di < ds)
			{
				c = image[si++] & 0xff;
				idx = c&_i64rle_color_mask;
				idx = pal[idx];
				c >>= _i64rle_color_bits;
				while(c-->=0)
				{
					img_data[di++] = idx;
				}
			}
		}
		// Bytes 0..127 are one palette index; a byte above 127 repeats the following index (byte -
		// 128) times, so 0x83 0x07 writes color 7 three times.
		if(_data_format == 10225)
		{
			int c2;
			for(;;)
			{
				if(di >= ds)break;
				c = image[si++] & 0xff;
				if(c > 127)
				{
					c2 = image[si++] & 0xff;
					c2 = pal[c2];
					n = c - 128;
					while(n-- > 0)
						img_data[di++] = c2;
				}
				else img_data[di++] = pal[c];
			}
		}

		// A byte above 127 introduces (byte - 128) literal indices, while a byte up to 127 repeats
		// the next index that many times: 0x82 0x01 0x02 writes colors 1 and 2, and 0x04 0x09
		// writes color 9 four times.
		if(_data_format == 22258)
		{
			int c2;
			for(;;)
			{
				if(di >= ds)break;
				c = image[si++] & 0xff;
				if(c > 127)
				{
					c = c - 128;
					while(c-- > 0)
					{
						img_data[di++] = pal[image[si++] & 0xff];
					}
				}
				else
				{
					// just repeat
					c2 = pal[image[si++] & 0xff];
					while(c-- > 0)
					{
						img_data[di++] = c2;
					}
				}
			}
		}

			// Two indices per byte, high nibble first: 0xA3 gives colors 10 then 3.
			if(_data_format == 5632) // 1 byte = 2 pixels
			{
				for(;;)
				{
					if(di >= ds)
						break;

					img_data[di++] = pal[(image[si]>>4)&0x0f];
					img_data[di++] = pal[(image[si])&0x0f];

					si++;
				}
			}

			// Two bits per pixel, top pair first: 0xE4 gives 3, 2, 1, 0.
			if(_data_format == 1024) // 1 byte = 4 pixels
			{
				for(;;)
				{
					if(di >= ds)
						break;

					img_data[di++] = pal[(image[si]>>6)&0x03];
					img_data[di++] = pal[(image[si]>>4)&0x03];
					img_data[di++] = pal[(image[si]>>2)&0x03];
					img_data[di++] = pal[(image[si]>>0)&0x03];

					si++;
				}
			}

			// One bit per pixel, most significant bit first.
			if(_data_format == 512) // 1 byte = 8 pixels
			{

				for(;;)
				{
					if(di >= ds)
						break;

					img_data[di++] = pal[(image[si]>>7)&0x01];
					img_data[di++] = pal[(image[si]>>6)&0x01];
					img_data[di++] = pal[(image[si]>>5)&0x01];
					img_data[di++] = pal[(image[si]>>4)&0x01];
					img_data[di++] = pal[(image[si]>>3)&0x01];
					img_data[di++] = pal[(image[si]>>2)&0x01];
					img_data[di++] = pal[(image[si]>>1)&0x01];
					img_data[di++] = pal[(image[si]>>0)&0x01];
					si++;
				}
			}
			// One palette index per byte.
			if(_data_format == 22018) // 1 byte = 1 pixel
			{
				for(;;)
				{
					if(di >= ds)
						break;

					img_data[di++] = pal[image[si++] & 0xff];
				}
			}


		return img_data;
	}

	/**
	 * Decodes a module into dest as packed bytes: R, G, B per pixel, plus A when img2dRGBA is true
	 * (the flag is inverted into a no-alpha test below). Nothing is written if the output would
	 * exceed 32768 bytes; a 100x100 module with alpha needs 40000. With half, 2x2 blocks are then
	 * averaged into the front of dest, giving a (width/2) x (height/2) image with any odd last row
	 * or column dropped.
	 */
	final void DecodeImageToByteArray(byte [] dest, int module,boolean img2dRGBA,boolean half)
	{
		if(_modules_data == null || _modules_data_off == null)
			return;
		
		int sizeX = (_modules_w[module] & 0xffff);
		int sizeY = (_modules_h[module] & 0xffff);
		
		if(dest==null) return;

		byte [] image = _modules_data;
		int si = _modules_data_off[module];
		int di = 0;
		int ds = sizeX*sizeY;
		int c,idx,n;
		byte [] img_data= dest;
		img2dRGBA = !img2dRGBA;
		int bpp = img2dRGBA ? 3 : 4;
		if (bpp*ds > 32768)
			return;
			
		int pal[] = _pal[_crt_pal];

		if(pal == null)
			return;
		if(_data_format == 25840)
		{
			while (di < ds)
			{
				c = image[si++] & 0xff;
				idx = c&_i64rle_color_mask;
				idx = pal[idx];
				c >>= _i64rle_color_bits;
				while(c-->=0)
				{
					img_data[bpp*di+0]=(byte) ((idx >> 16)&0xff);
					img_data[bpp*di+1]=(byte) ((idx >> 8)&0xff);
					img_data[bpp*di+2]=(byte) (idx&0xff);
					if(bpp==4) img_data[bpp*di+3]=(byte) ((idx >> 24)&0xff);
					di++;
				}
			}
		}
		if(_data_format == 10225)
		{
			int c2;
			for(;;)
			{
				if(di >= ds)break;
				c = image[si++] & 0xff;
				if(c > 127)
				{
					c2 = image[si++] & 0xff;
					c2 = pal[c2];
					n = c - 128;
					while(n-- > 0)
					{
						img_data[bpp*di+0]=(byte) ((c2 >> 16)&0xff);
						img_data[bpp*di+1]=(byte) ((c2 >> 8)&0xff);
						img_data[bpp*di+2]=(byte) (c2&0xff);
						if(bpp==4) img_data[bpp*di+3]=(byte) ((c2 >> 24)&0xff);
						di++;
					}
				}
				else
				{
					img_data[bpp*di+0]=(byte) ((pal[c] >> 16)&0xff);
					img_data[bpp*di+1]=(byte) ((pal[c] >> 8)&0xff);
					img_data[bpp*di+2]=(byte) (pal[c]&0xff);
					if(bpp==4) img_data[bpp*di+3]=(byte) ((pal[c] >> 24)&0xff);
					di++;
				}
			}
		}

		if(_data_format == 22258)
		{
			for(;;)
			{
				if(di >= ds)break;
				c = image[si++] & 0xff;
				if(c > 127)
				{
					c = c - 128;
					while(c-- > 0)
					{
						int col = pal[image[si++] & 0xff];
						img_data[bpp*di+0]=(byte) ((col >> 16)&0xff);
						img_data[bpp*di+1]=(byte) ((col >> 8)&0xff);
						img_data[bpp*di+2]=(byte) (col&0xff);
						if(bpp==4) img_data[bpp*di+3]=(byte) ((col >> 24)&0xff);
						di++;
					}
				}
				else
				{
					// just repeat
					int clr =  pal[image[si++] & 0xff];
					while(c-- > 0)
					{
						img_data[bpp*di+0]=(byte) ((clr >> 16)&0xff);
						img_data[bpp*di+1]=(byte) ((clr >> 8)&0xff);
						img_data[bpp*di+2]=(byte) (clr&0xff);
						if(bpp==4) img_data[bpp*di+3]=(byte) ((clr >> 24)&0xff);
						di++;
					}
				}
			}
		}

		if(_data_format == 5632) // 1 byte = 2 pixels
		{
			for(;;)
			{
				if(di >= ds)
					break;

				for (int ent=0;ent<2;ent++,di++)
				{
					int clr = pal[(image[si]>>(4-4*ent))&0x0f];
					img_data[bpp*di+0]=(byte) ((clr >> 16)&0xff);
					img_data[bpp*di+1]=(byte) ((clr >> 8)&0xff);
					img_data[bpp*di+2]=(byte) (clr&0xff);
				  if(bpp==4) img_data[bpp*di+3]=(byte) ((clr >> 24)&0xff);
				}
				si++;
			}
		}

		if(_data_format == 1024) // 1 byte = 4 pixels
		{
			for(;;)
			{
				if(di >= ds)
					break;

				for (int ent=0;ent<4;ent++,di++)
				{
					int clr = pal[(image[si]>>(6-2*ent))&0x03];
					img_data[bpp*di+0]=(byte) ((clr >> 16)&0xff);
					img_data[bpp*di+1]=(byte) ((clr >> 8)&0xff);
					img_data[bpp*di+2]=(byte) (clr&0xff);
				  if(bpp==4) img_data[bpp*di+3]=(byte) ((clr >> 24)&0xff);
				}
				si++;
			}
		}


		if(_data_format == 22018)
		{
			for(;di < ds;di++)	{
				int clr = pal[image[si++] & 0xff];
				img_data[bpp*di+0]=(byte) ((clr >> 16)&0xff);
				img_data[bpp*di+1]=(byte) ((clr >> 8)&0xff);
				img_data[bpp*di+2]=(byte) (clr&0xff);
				if(bpp==4) img_data[bpp*di+3]=(byte) ((clr >> 24)&0xff);
			}
		}
		// In-place averaging works because output pixel j*(width/2)+i never lies beyond its source
		// block at 2j*width+2i. Each channel averages the horizontal pairs, then the two results,
		// rounding down at each step.
		int width = sizeX>>1, height = sizeY>>1;
		di = 0;
		// downscale by averaging 2x2 pixel blocks in place
		if (half)
			for (int j=0;j<height;j++)
				for (int i=0;i<width;i++,di++)
			{
				int r0 = (int)img_data[bpp*(j*2*sizeX+i*2)+0]&0xff;
				int g0 = (int)img_data[bpp*(j*2*sizeX+i*2)+1]&0xff;
				int b0 = (int)img_data[bpp*(j*2*sizeX+i*2)+2]&0xff;
				int a0 = (int)img_data[bpp*(j*2*sizeX+i*2)+3]&0xff;
				
				int r1 = (int)img_data[bpp*(j*2*sizeX+i*2+1)+0]&0xff;
				int g1 = (int)img_data[bpp*(j*2*sizeX+i*2+1)+1]&0xff;
				int b1 = (int)img_data[bpp*(j*2*sizeX+i*2+1)+2]&0xff;
				int a1 = (int)img_data[bpp*(j*2*sizeX+i*2+1)+3]&0xff;
				
				int r2 = (int)img_data[bpp*((j*2+1)*sizeX+i*2)+0]&0xff;
				int g2 = (int)img_data[bpp*((j*2+1)*sizeX+i*2)+1]&0xff;
				int b2 = (int)img_data[bpp*((j*2+1)*sizeX+i*2)+2]&0xff;
				int a2 = (int)img_data[bpp*((j*2+1)*sizeX+i*2)+3]&0xff;
			
				int r3 = (int)img_data[bpp*((j*2+1)*sizeX+i*2+1)+0]&0xff;
				int g3 = (int)img_data[bpp*((j*2+1)*sizeX+i*2+1)+1]&0xff;
				int b3 = (int)img_data[bpp*((j*2+1)*sizeX+i*2+1)+2]&0xff;
				int a3 = (int)img_data[bpp*((j*2+1)*sizeX+i*2+1)+3]&0xff;
				
				r0 = (r0+r1)>>1; g0 = (g0+g1)>>1; b0 = (b0+b1)>>1; a0 = (a0+a1)>>1;
				r1 = (r2+r3)>>1; g1 = (g2+g3)>>1; b1 = (b2+b3)>>1; a1 = (a2+a3)>>1;
				int r6 = (r0+r1)>>1; int g6 = (g0+g1)>>1; int b6 = (b0+b1)>>1;	int a6=(a0+a1)>>1;
				img_data[bpp*(di)+0]=(byte) (r6&0xff);
				img_data[bpp*(di)+1]=(byte) (g6&0xff);
				img_data[bpp*(di)+2]=(byte) (b6&0xff);
			  if(bpp==4) img_data[bpp*di+3]=(byte) (a6&0xff);
			}

	}

	/// draw utils
	static char[] AUTO_PALETTE_CHANGE = { '\1', '\2' };
	/**
	 * Extra gap between text lines; stays 0 until SetLineSpacingToDefault sets it.
	 */
	private int _line_spacing = 0;
	final int GetLineSpacing()
	{
		return _line_spacing;
	}

	final void SetLineSpacingToDefault()
	{
		// Half the font height, with module 0 supplying the height; 12 gives a spacing of 6.
		_line_spacing = (_modules_h[0]&0xFF) >> 1;
	}

	final int GetFontHeight()
	{
		// Font metrics come from module 0, which also serves as the space glyph, masked to a byte.
		return (_modules_h[0]&0xFF);
	}

	final int GetFontSpaceWidth()
	{
		return (_modules_w[0]&0xFF);
	}
/**
 * Optional range [start, end) of the byte buffer for the next measure or draw, with -1 meaning the
 * whole buffer; static, so callers reset both to -1 afterwards.
 */
static int _index1 = -1;
static int _index2 = -1;
	/**
	 * Palette active before DrawString's control bytes changed it, restored at the end unless
	 * s_bRestoreOldPalette is false.
	 */
	int _old_pal;

static private void SetSubString(int start, int end)
	{
		_index1 = start;
		_index2 = end;
	}

	/**
	 * Strings in cGame._StrMgr_Pack are stored back to back and _StrMgr_Offsets[i] is the 16-bit
	 * end of string i, so string i starts where i-1 ends and string 0 at 0. This measures up to
	 * the stored end, while DrawString stops one byte earlier.
	 */
	final void UpdateStringSize(int strIdx)
	{
		SetSubString( ( strIdx == 0 ? 0 : cGame._StrMgr_Offsets[ strIdx - 1 ] & 0xFFFF ),
				cGame._StrMgr_Offsets[ strIdx ] & 0xFFFF);
		UpdateStringSize( cGame._StrMgr_Pack );
		SetSubString(-1, -1);
	}


	/**
	 * Measures the range into _text_w (widest line), _text_h and per-line widths in s_line_w. Each
	 * glyph advances by its module width plus its entry's x offset plus the letter spacing
	 * _fmodules[1], the x offset of frame 0's first entry; one trailing spacing is taken off the
	 * widest line. Glyphs 5 and 6 wide with offsets 0 and spacing 1 give 6 + 7 - 1 = 12.
	 */
	private void UpdateStringSize(byte [] strBuff)
	{
		int m = 0, c = 0;
		_text_w = 0;
		_text_h = (_modules_h[0] & 0xFF);

		int i1 = _index1 >= 0 ? _index1 : 0;
		int i2 = _index2 >= 0 ? _index2 : strBuff.length;

		int line = 0;
		// s_line_w has room for 20 lines.
		s_line_w[line] = 0;
		int tw = 0;
		for (int i = i1; i < i2; i++)
		{
			if ( (c = strBuff[i] & 0xff) > ' ')
			{
				c = _map_char[c] & 0xff;
				m = _fmodules[c<<2] & 0xff;
				tw += ( (_modules_w[m]&0xff) + _fmodules[(c<<2)+1]) + _fmodules[1];
			}
			else if (c == ' ')
				tw += (_modules_w[0]&0xff) + _fmodules[1];
			else if (c == '\n')
			{
				if(tw > _text_w) _text_w = tw;
				s_line_w[line++] = tw;
				tw = 0;
				s_line_w[line] = 0;
				_text_h += _line_spacing + (_modules_h[0]&0xFF);
			}
			else if ( c == AUTO_PALETTE_CHANGE[0] || c == AUTO_PALETTE_CHANGE[1] ) continue; // ignore pal swap char
			else if (c == '\3')
			{	// module tileId (dependent on font mapping)
				// Byte 3 takes the next byte as a direct entry index, bypassing _map_char.
				tw += (_modules_w[_fmodules[(( strBuff[ ++i ]) << 2)] & 0xFF] & 0xFF) +
				_fmodules[(( strBuff[ i ]) << 2)  + 1];
				tw += _fmodules[1];
			}
		}
		if( tw > _text_w ) _text_w = tw;
		s_line_w[line] = tw;
		if( _text_w > 0 ) _text_w -= _fmodules[1];
	}

	
	final void DrawString(Graphics g, int strIdx,int x,int y,int anchor)
	{
		// len stops one byte short of the stored end, so a stored range of a single byte draws
		// nothing.
		final int i1 = ( strIdx == 0 ? 0 : cGame._StrMgr_Offsets[ strIdx - 1 ] & 0xFFFF );
		final int len = ( cGame._StrMgr_Offsets[ strIdx ] & 0xFFFF ) - i1 - 1;

		if ( len == 0)
			return;
		_index1 = i1;
		_index2 = i1 + ( len );
		DrawString(g, cGame._StrMgr_Pack, x, y, anchor);
		_index1 = -1;
		_index2 = -1;
	}
	final void DrawString(Graphics g, String str,int x,int y,int anchor)
	{
		// getBytes uses the platform default encoding, so only characters that encode as single
		// bytes line up with _map_char.
		DrawString(g,str.getBytes(),x,y,anchor);
	}
/**
 * Per-line widths from the last UpdateStringSize, used to shift each line for right or
 * horizontally centered anchors.
 */
static	int [] s_line_w = new int[20];
/**
 * DrawPage clears this so palette switches carry across its lines.
 */
static	boolean s_bRestoreOldPalette = true;
	/**
	 * Draws str, or its _index1.._index2 range, honouring Graphics anchor bits: RIGHT (8) and
	 * HCENTER (1) shift each line by its measured width, BOTTOM (0x20) and VCENTER (2) move up by
	 * the measured height. Measuring runs only when one of these bits (mask 0x2b) is set.
	 */
	final void DrawString(Graphics g, byte []str,int x,int y,int anchor)
	{
		int m, c, xx, yy,strlen=str.length;
		_text_w = 0;
		// Subtracts the y offset of frame 0's first entry, the same entry whose x offset is the
		// letter spacing.
		y -= _fmodules[2];
		if( ( anchor & 0x2b ) != 0 )
		{
			UpdateStringSize( str );
			if((anchor & 0x20) != 0) y -= (_text_h);
			else if((anchor & 2) != 0) y -= (_text_h >> 1);
		}
		int line = 0;
		xx = x;
		// With a left anchor line never advances, so s_line_w is not read.
		if((anchor & 8) != 0) xx -= s_line_w[line++];
		else if((anchor & 1) != 0) xx -= (s_line_w[line++] >> 1);
		yy = y;
		_old_pal = _crt_pal;

		int i1 = _index1 >= 0 ? _index1 : 0;
		int i2 = _index2 >= 0 ? _index2 : strlen;

		for( int i = i1; i <i2; i++ )
		{
			final int char_m;
			if( ( c = str[ i ] & 0xff ) > ' ' )
			{
				char_m = _map_char[ c ] & 0xff;
			}
			else
			{
				if( c == ' ' )
				{
					xx += (_modules_w[0]&0xFF) + _fmodules[1];
					continue;
				}
				else if( c == '\n' )
				{
					xx = x;
					if( ( anchor & 8 ) != 0 ) xx -= s_line_w[ line++ ];
					else if( ( anchor & 1 ) != 0 ) xx -= (s_line_w[ line++ ] >> 1);
					yy += _line_spacing + (_modules_h[0]&0xFF);
					continue;
				}
				else if ( c == AUTO_PALETTE_CHANGE[0] || c == AUTO_PALETTE_CHANGE[1] )
				{
					// Byte 1 selects palette 0 and byte 2 palette 1.
					_crt_pal = c - 1;
					continue;
				}
				else if ( c == '\3' )
				{	// module tileId (dependent on font mapping)
					char_m = str[++i];
				}
				else continue;
			}
			c = char_m;
			// An entry whose module is out of range is reported and drawn as entry 0 of frame 0
			// instead.
			if((m = (_fmodules[(c<<2)] & 0xFF)) >= _nModules)
			{
				System.out.println("Character module not available: c = " + c + "  m = " + m);
				m = 0; c = 0;
			}
			// Glyphs are entries of frame 0, so each entry's own offsets and flip bits apply.
			PaintFModule( g,0,c, xx, yy,0);

			xx += (_modules_w[m]&0xFF) + _fmodules[(c<<2) + 1] + _fmodules[1];

			if(_text_w < (xx-x))
				_text_w = xx-x;
		}
		if(_text_w < (xx-x))
			_text_w = xx-x;

		if(s_bRestoreOldPalette)
			_crt_pal = _old_pal;
	}

	/**
	 * Writes the position before each line into indices: index1 - 1, then each token position,
	 * then index2, and returns the line count (tokens + 1). "ab\ncd" from 0 to 5 gives [-1, 2, 5]
	 * and 2.
	 */
	private static int StringTokenize(byte [] s, int index1, int index2, char token, int [] indices)
	{
		int lines = 0;
		indices[0] = (int)(index1 - 1);

		int i = index1;
		for(; i < index2; i++)
			if(s[i] == token)
			{
				lines++;
				indices[lines] = (int)i;
			}
		lines++;
		indices[lines] = (int)index2;
		return lines;
	}

	/**
	 * Returns a copy of str with chosen break points replaced by '\n' so each line fits text_w
	 * pixels, and sets _text_h to lines times (spacing + font height). Breaks are searched in the
	 * unchanged str, and existing newlines also end lines.
	 */
	final byte[] Str_fitToFixedWidth(byte str[],int text_w)
	{
		int i = 0,len,i2;
		byte buff[] = new byte[len = str.length];
		System.arraycopy(str, 0, buff, 0, len );

		int nbLines = 0;

		while(i < len)
		{
			if((i2 = Str_getNextLineIndex(str,i,text_w)) < len)
			{
				buff[i2] = '\n';
				nbLines++;
			}
			i = i2 + 1;
		}
		_text_h = (nbLines + 1) * (_line_spacing + (_modules_h[0]&0xff));
		return buff;
	}

	/**
	 * Same as Str_fitToFixedWidth, but line n must fit text_w[n]; lines past the array reuse its
	 * last width.
	 */
	final byte[] Str_fitToFixedWidth_From_Array(byte str[],int [] text_w)
	{
		int i = 0,len,i2;
		byte buff[] = new byte[len = str.length];
		System.arraycopy(str, 0, buff, 0, len );

		int nbLines = 0;

		while(i < len)
		{
			if((i2 = Str_getNextLineIndex(str,i,(nbLines >= text_w.length? text_w[text_w.length - 1] : text_w[nbLines]))) < len)
			{
				buff[i2] = '\n';
				nbLines++;
			}
			i = i2 + 1;
		}
		_text_h = (nbLines + 1) * (_line_spacing + (_modules_h[0]&0xff));
		return buff;
	}

	/**
	 * Walks word by word from startIndex, adding each measured word and the width of each space
	 * after it, and returns the break index: the end or a '\n' if everything fits, otherwise the
	 * space before the word that reached line_w. A width equal to line_w counts as too wide; if
	 * the first word alone is too wide, startIndex itself is returned.
	 */
	private int Str_getNextLineIndex(byte [] str,int startIndex,int line_w)
	{
		int i = (int)startIndex;
		int c,strLen = str.length;
		boolean inWord = true;
		int curW = 0;
		int spaceStart = i;
		int wordStart = i;

		c = 0;

		while(curW < line_w)
		{
			if( i < strLen) c= (int)(str[i]&0xff);
			if (i == strLen || c == '\n')
			{
				if (inWord)
				{
					_index1 = wordStart;
					_index2 = i;
					UpdateStringSize(str);
					_index1 = -1;
					_index2 = -1;

					curW += _text_w;
				}
				if(curW < line_w)
					return i;
				return spaceStart;
			}
			if (inWord)
			{
				// A space followed by '-', '!' or '?' does not end a word, so those marks stay on
				// the same line as the word before them.
				if(c==' '&&(i >= strLen-1||str[i+1]!='-'&&str[i+1]!='!'&&str[i+1]!='?'))
				{
					_index1 = wordStart;
					_index2 = i;
					UpdateStringSize(str);
					_index1 = -1;
					_index2 = -1;

					curW += _text_w;
					if(curW >= line_w)
						return spaceStart;

					spaceStart = i;
					inWord = false;
				}
				else i++;
			}
			else
			{
				if(c==' ')
				{
					curW += GetFontSpaceWidth();
					i++;
				}
				else
				{
					wordStart = i;
					inWord = true;
				}
			}
		}
		return spaceStart;
	}


	/**
	 * Draws multi-line text one line per DrawString call, applying vertical anchors to the block
	 * as a whole.
	 */
	final void DrawPage(Graphics g,byte []str,int x,int y,int anchor)
	{
		DrawPage( g, str, x, y, anchor, 0, str.length);
	}

	private void DrawPage( Graphics g, byte []str,
						   int x, int y, int anchor, int index1, int index2 )
	{
		// Room for 99 lines.
		int []off = new int[100];
		s_bRestoreOldPalette = false;
		int offsetsSize = StringTokenize(str, index1, index2, '\n', off );
		int th = _line_spacing + (_modules_h[0]&0xFF);

		// Each line's DrawString still applies BOTTOM or VCENTER to its own height, so the block
		// shifts only by the remaining lines.
		if ((anchor & 0x20) != 0) y -= (th*(offsetsSize-1));
		else if ((anchor & 2) != 0) y -= (th*(offsetsSize-1))>>1;
		for (int i=0;i< offsetsSize;i++)
		{
			_index1 = off[i]+1;
			_index2 = off[i + 1];
			DrawString(g,str,x,y+i*th,anchor);
		}
		s_bRestoreOldPalette = true;
		_crt_pal = _old_pal;
		// Left as the height of the whole block, overriding the per-line values DrawString
		// produced.
		_text_h = offsetsSize * th;
		_index2 = _index1 = -1;
	}

	/**
	 * Indices at or above _palettes are ignored; negative values are accepted.
	 */
	final void SetCurrentPalette(int pal)
	{
		if(pal<_palettes)
			_crt_pal = pal;
	}

	/**
	 * Modifies alpha channel of the specified palette.
	 * @param palNb		the palette number.
	 * @param alpha		the alpha bits (0 - 255)
	 */
	final void ModifyPaletteAlpha(int palNb, int alpha)
	{
		// Only entries with nonzero alpha change, so transparent colors stay transparent; alpha
		// 0x80 turns 0xFF102030 into 0x80102030. Only later decodes see the change, not images
		// already cached.
		alpha &= 0xff;

		for(int i = 0; i < _pal[palNb].length ; i++)
			if((_pal[palNb][i]&0xFF000000) != 0)
				_pal[palNb][i] = (alpha<<24) | (_pal[palNb][i]&0xFFFFFF);
	}

	/**
	 * Output buffer shared by DecodeImage and Resize; null here, so it must be allocated with room
	 * for the largest module, or at least one scaled row for resize type 2.
	 */
	static int[] temp = null;

	// Modules
	int _nModules;
	/**
	 * Source positions of modules, read only in packed-PNG mode to locate a module inside the
	 * single image.
	 */
	short _modules_x[];
	short _modules_y[];
	/**
	 * Read masked with 0xffff, so sizes run up to 65535.
	 */
	short _modules_w[];
	short _modules_h[];

	// Frames
	byte _frames_nfm[];
	/**
	 * First _fmodules entry of each frame; _frames_nfm holds the entry counts.
	 */
	short _frames_fm_start[];
	/**
	 * Four shorts per entry: index, x offset, y offset and flag bits, where 0x10 makes the index a
	 * frame.
	 */
	short _fmodules[];

	// Animations
	byte _anims_naf[];
	/**
	 * First five-byte record in _aframes for each animation.
	 */
	short _anims_af_start[];
	byte _aframes[];

	int _map[][];

	/**
	 * Bits tested here: 0x2 and 0x20 positions, 0x10 16-bit sizes, 0x400 16-bit entry offsets,
	 * 0x1000000 indexed pixels, 0x20000000 packed PNG.
	 */
	int _bs_flags;
	
	// Palette
	int _pal[][];
	byte _transp[][];

	// PNG palette data
	byte _pal_data[];
	/**
	 * Number of palettes stored; sizes the outer image caches.
	 */
	int _palettes;
	/**
	 * Entries per palette, 1..256.
	 */
	int _colors;

/**
 * Palette used by DecodeImage and for cache lookups in PaintModule; DrawString control bytes
 * change it.
 */
private int _crt_pal;
	/**
	 * Selects the decoding branch for module pixel data.
	 */
	short _data_format;
	/**
	 * Index mask and bit count for the run-packed format, derived from _colors in Load.
	 */
	int _i64rle_color_mask;
	int _i64rle_color_bits;

	// Modules Data
	byte _modules_data[];
	/**
	 * Start of each module's block in _modules_data.
	 */
	int _modules_data_off[];

	// Modules Image
	Image _modules_image[][];


	/** this array is always ARGB8888 */
	int _modules_image_array[][][];
	
	// Alpha Mask
	static ASprite _alphaMask = null;

	/**
	 * Takes per-pixel alpha from the same-numbered module of _alphaMask, which must have the same
	 * module count and size and the one-byte-per-index format; otherwise the pixels stay
	 * unchanged. A mask index whose palette 0 entry is 0xFF000080 gives alpha 0x80.
	 */
	private void ApplyAlphaMaskSprite(int module,int decoded[])
	{
		int mw = ((_modules_w[module]) & 0xffff), mh = (_modules_h[module]) & 0xffff;
		int ds = mw * mh;
	
		if (
		    _nModules != _alphaMask._nModules ||
		    mw != (_alphaMask._modules_w[module] & 0xffff) || mh != (_alphaMask._modules_h[module] & 0xffff) ||
		    _alphaMask._data_format != 22018
			)
			return;

    	int off = _alphaMask._modules_data_off[module];
    	int alph = 0;
    	for(int i = 0; i < ds; i++)
    	{
    	  alph = (_alphaMask._modules_data[off + i])&0xff;
    	  alph = _alphaMask._pal[0][alph];
		  alph = alph&0xff;// the mask palette's blue channel is used as alpha
    	  decoded[i] = (decoded[i]&0x00FFFFFF) | (alph << 24);
    	}
	}
	/**
	 * Decodes the module's palette indices, not colors, into cGame._file_data so Resize can look
	 * up and blend colors itself, then scales from the stored size to the scaled size. Only four
	 * of the formats are handled; any other returns null. For resize type 2 the result is drawn
	 * into the module's cached mutable image.
	 */
	private int[] DecodeImageAndResize(int module)
	{
		if(_modules_data == null || _modules_data_off == null) {
			return null;
		}
		int sizeX = (_modules_w[module] & 0xffff);
		int sizeY = (_modules_h[module] & 0xffff);

		byte[] image = _modules_data;
		// The data offset is masked to 16 bits on this path.
		int si = _modules_data_off[module] & 0xffff;
		int di = 0;
		int ds = sizeX * sizeY;
		byte[] img_data = null;

		img_data = cGame._file_data;

		int c, idx, n;
		int pal[] = _pal[_crt_pal];

		if (pal == null) {
			return null;
		}

		/* --- Decode palette indices --- */
		if (_data_format == 25840) {
			while (di < ds) {
				c = image[si++] & 0xFF;
				idx = (c & _i64rle_color_mask);
				c >>= _i64rle_color_bits;
				while (c-- >= 0) {
					img_data[di++] = (byte) idx;
				}
			}
		}
		else if (_data_format == 10225) {
			int c2;
			for (;;) {
				if (di >= ds) {
					break;
				}
				c = image[si++] & 0xFF;
				if (c > 127) {

					c2 = image[si++] & 0xFF;

					n = c - 128;
					while (n-- > 0) {
						img_data[di++] = (byte) c2;
					}
				} else {
					img_data[di++] = (byte) c;
				}
			}
		}
		else if (_data_format == 22258) {
			int c2;
			for (;;) {
				if (di >= ds) {
					break;
				}
				c = image[si++] & 0xFF;
				if (c > 127) {
					c = c - 128;
					while (c-- > 0) {
						img_data[di++] = image[si++];
					}
				} else {
					// just repeat
					c2 = image[si++];
					while (c-- > 0) {
						img_data[di++] = (byte) c2;
					}
				}
			}
		}
		else if (_data_format == 22018) {
			for (;;) {
				if (di >= ds) {
					break;
				}
				img_data[di++] = image[si++];
			}
		}
		else {
			return null;
		}
		/* --- End of decode --- */

		Graphics g = null;
		if (s_resizeType == 2) {
			g = _modules_image[_crt_pal][module].getGraphics();
		}
		return Resize(img_data, pal, sizeX, sizeY, _modules_w_scaled[module], _modules_h_scaled[module], g);
	}

	private int[] Resize(byte bTemp[], int pal[], int nTempWidth, int nTempHeight,
			int nWidth, int nHeight, Graphics g)
	{
		int alpha, alpha1, alpha2, alpha3, alpha4;
		int red, green, blue, c1, c2, c3, c4;
		int tempX, tempY, x, y, x1, x2, y1, y2;
		int r1, g1, b1, r2, g2, b2, r3, g3, b3, r4, g4, b4, v1, v2;
		int xint, yint, temp_height;
		int draw_y = 0, draw_no = 0, idx;

		// when resizing into the cache, rows are drawn in chunks that fit the temp buffer
		temp_height = (s_resizeType == 2) ? temp.length / nWidth : nHeight;

		// 16.16 fixed-point steps: scaling 20 columns to 30 gives (20 << 16) / 30 = 43690, so
		// destination x 29 samples source x (29 * 43690) >> 16 = 19.
		int nXFactor = (nTempWidth << 16) / nWidth;
		int nYFactor = (nTempHeight << 16) / nHeight;

		if (bBilinear)
		{
			for (y = 0; y < nHeight; y++)
			{
				// y2 clamps to the last row so the bottom edge blends with itself; yint is the
				// fraction in 1/65536 units.
				y2 = ((y1 = (y * nYFactor) >> 16) + 1);
				if (y2 >= nTempHeight)
					y2 = y1;
				yint = (y * nYFactor) - (y1 << 16);

				y1 *= nTempWidth;
				y2 *= nTempWidth;

				for (x = 0; x < nWidth; x++)
				{
					x2 = ((x1 = (x * nXFactor) >> 16) + 1);
					if (x2 >= nTempWidth)
						x2 = x1;
					xint = (x * nXFactor) - (x1 << 16);

					idx = (bTemp[x1 + y1]&0xff);
					c1 = pal[idx];
					idx = (bTemp[x2 + y1]&0xff);
					c2 = pal[idx];
					idx = (bTemp[x1 + y2]&0xff);
					c3 = pal[idx];
					idx = (bTemp[x2 + y2]&0xff);
					c4 = pal[idx];

					alpha1 = ((c1 >> 24) & 0xff);
					alpha2 = ((c2 >> 24) & 0xff);
					alpha3 = ((c3 >> 24) & 0xff);
					alpha4 = ((c4 >> 24) & 0xff);

					// Any corner that is not fully opaque contributes opaque black to the color
					// blend; alpha is blended separately from the saved values.
					if (alpha1 < 0xFF) c1 = 0xFF000000;
					if (alpha2 < 0xFF) c2 = 0xFF000000;
					if (alpha3 < 0xFF) c3 = 0xFF000000;
					if (alpha4 < 0xFF) c4 = 0xFF000000;

					b1 = (c1 & 0xff);
					g1 = ((c1 >> 8) & 0xff);
					r1 = ((c1 >> 16) & 0xff);
					
					b2 = (c2 & 0xff);
					g2 = ((c2 >> 8) & 0xff);
					r2 = ((c2 >> 16) & 0xff);
					
					b3 = (c3 & 0xff);
					g3 = ((c3 >> 8) & 0xff);
					r3 = ((c3 >> 16) & 0xff);
					
					b4 = (c4 & 0xff);
					g4 = ((c4 >> 8) & 0xff);
					r4 = ((c4 >> 16) & 0xff);

					// alpha, thresholded to fully opaque or transparent
					v1 = alpha1 + (((alpha2 - alpha1) * xint) >> 16);
					v2 = alpha3 + (((alpha4 - alpha3) * xint) >> 16);
					alpha = (v1 + (((v2 - v1) * yint) >> 16)) & 0xff;
					// Blended alpha above 127 becomes opaque, anything else transparent: corners
					// 255, 0, 255, 0 at the horizontal midpoint give 127 and turn transparent.
					alpha = (alpha>127) ? 0xFF : 0;

					// blue
					v1 = b1 + (((b2 - b1) * xint) >> 16);
					v2 = b3 + (((b4 - b3) * xint) >> 16);
					blue = (v1 + (((v2 - v1) * yint) >> 16)) & 0xff;
					
					// green
					v1 = g1 + (((g2 - g1) * xint) >> 16);
					v2 = g3 + (((g4 - g3) * xint) >> 16);
					green = (v1 + (((v2 - v1) * yint) >> 16)) & 0xff;
					
					// red
					v1 = r1 + (((r2 - r1) * xint) >> 16);
					v2 = r3 + (((r4 - r3) * xint) >> 16);
					red = (v1 + ((v2 - v1) * yint >> 16)) & 0xff;

					temp[x + draw_y] = (alpha << 24) | (red << 16) | (green << 8) | blue;
				}

				// Rows collect in temp; once temp_height rows are in, or at the last row, type 2
				// flushes them into the cache image at row draw_no * temp_height and refills temp
				// from the top.
				if((draw_y += nWidth) >= (temp_height * nWidth) || y == (nHeight-1))
				{
					if(s_resizeType == 2)
					{
						if( PLATFORM.bUseNokiaUI )
						{
							com.nokia.mid.ui.DirectGraphics dg = com.nokia.mid.ui.DirectUtils.getDirectGraphics( g );
							dg.drawPixels( temp, // pixels
									true, // transparency
									0, // offset
									nWidth, 0, draw_no * temp_height,  nWidth, temp_height,0, 8888 );
						}
						else
						{
							g.drawRGB(temp, 0, nWidth,
										0, draw_no * temp_height,
										nWidth, temp_height, true);
						}
					}
					draw_no++;
					draw_y = 0;
				}
			}
		}
		else
		{
			// Nearest-neighbour path: each destination pixel takes the palette color of the source
			// pixel under it.
			for( y = 0; y < nHeight; y++ )
			{
				tempY = ( ( y * nYFactor ) >> 16 ) * nTempWidth;

				for( x = 0; x < nWidth; x++ )
				{
					tempX = ( x * nXFactor ) >> 16;
					idx = (bTemp[tempX + tempY]&0xff);
					temp[x + draw_y] = pal[idx];
				}

				if( ( draw_y += nWidth ) >= ( temp_height * nWidth ) || y == ( nHeight - 1 ) )
				{
					if( s_resizeType == 2 )
					{
						if( PLATFORM.bUseNokiaUI )
						{
							com.nokia.mid.ui.DirectGraphics dg = com.nokia.mid.ui.DirectUtils.getDirectGraphics( g );
							dg.drawPixels( temp, // pixels
									true, // transparency
									0, // offset
									nWidth, 0, draw_no * temp_height,  nWidth, temp_height, 0, 8888 );
						}
						else
						{
							g.drawRGB(	temp, 0, nWidth,
									0, draw_no * temp_height,
									nWidth, temp_height, true);
						}
					}
					draw_no++;
					draw_y = 0;
				}
			}
		}
		// For type 2 the pixels are already in the image, so null is returned and callers skip the
		// result.
		if(s_resizeType == 2)
		{
			return null;
		}
		else return temp;
	}
	
	// Resize on cache vars
	short[] _modules_w_scaled = null;
	/**
	 * Target module sizes used whenever s_resizeType is nonzero; both must be set before such use.
	 */
	short[] _modules_h_scaled = null;
	

	// CRC
	public static int crcTable[];

	/**
	 * Builds the CRC-32 lookup table
	 */
	public static void initCrcTable()
	{
		// Standard reflected CRC-32 table with polynomial 0xEDB88320, as PNG uses; it must be
		// built before BuildCacheImages patches a PNG palette.
		int crc, i, j;
		crcTable = new int[256];
		for (i=0;i<256;i++)
		{
			crc = i;
			for (j=8;j>0;j--)
			{
				if ((crc&1) == 1)
					crc = (crc>>>1) ^ 0xEDB88320;
				else
					crc >>>= 1;
			}
			crcTable[i] = crc;
		}
	}

	/**
	 * Returns the CRC of a specified segment of an array
	 */
	private static int crc32(byte buffer[], int start, int count, int crc)
	{
		int tmp;

		// Inverting before and after means 0 starts a fresh CRC, and passing an earlier result
		// continues it over another segment.
		crc = crc ^ -1;
		for(int i=0;i<count;i++)
		{
			tmp = (crc ^ buffer[start++]) & 0xff;
			crc = tmp > 127 ? ((crc>>>8) ^ crcTable[tmp]) : ((crc>>>8) ^ crcTable[tmp]);
		}
		return crc ^ -1;
	}
}
