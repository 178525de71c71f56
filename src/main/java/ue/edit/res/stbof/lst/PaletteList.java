package ue.edit.res.stbof.lst;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

import ue.Language;
import ue.UE;
import ue.edit.CanBeEdited;
import ue.edit.InternalFile;
import ue.exception.InvalidArgumentsException;
import ue.util.GifColorMap;
import ue.util.Tools;

/**
 * <p>Representation of the file <font style="text-transform: capitalize; font-variant: small-caps;">palette<font style="font-variant: normal">.lst</font></font>
 * which assigns a color palette to each texture of the texture list.</p>
 * 
 * @see ue.edit.res.stbof.lst.Texture Texture
 */

public class PaletteList extends InternalFile
{
	/** Converts from texture index to palette index */
	private ArrayList<Integer> ENTRY;

	/** The palette maps */
	private ArrayList<GifColorMap> PALETTE;

	/**
	 * This constructor creates an empty list.
	 */
	public PaletteList()
	{
		ENTRY = new ArrayList<Integer>();
		PALETTE = new ArrayList<GifColorMap>();
	}

	public PaletteList(InputStream stream) throws IOException
	{
		byte buf[] = new byte[4];
		
		stream.read(buf);
		int nEntries = Tools.toInt (buf, true);
		// Bounds the entry count by the remaining bytes, at 4 per entry, before anything is read.
		if (nEntries > stream.available() / 4)
		{
			String s = Language.getString("PaletteList.3").replace("%1", Integer.toString(nEntries));
			throw new IOException(s);
		}
		
		ENTRY = new ArrayList<Integer>();
		
		buf = new byte[4];
		for (int i = 0; i < nEntries; i++)
		{
			stream.read(buf);
			ENTRY.add(Tools.toInt (buf, true));
		}
		stream.read (buf);
		int nPalettes = Tools.toInt (buf, true);
		// Each palette holds 256 colours of 4 bytes, which is 1024 bytes. For example, 2048
		// remaining bytes allow at most 2 palettes.
		if (nPalettes > stream.available() / (256 * 4))
		{
			String s = Language.getString("PaletteList.0").replace("%1", Integer.toString(nPalettes));
			throw new IOException(s);
		}
		PALETTE = new ArrayList<GifColorMap>();
		for (int i = 0; i < nPalettes; i++)
		{
			PALETTE.add(new GifColorMap(stream, 256, true));
		}
	}

	// @see InternalFile#save(OutputStream)
	@Override
	public void save(OutputStream stream) throws IOException
	{
		int nEntries = ENTRY.size();
		
		stream.write(Tools.toByte(nEntries, true));

		for (int i = 0; i < nEntries; i++)
			stream.write(Tools.toByte(ENTRY.get(i).intValue(), true));

		stream.write(Tools.toByte(PALETTE.size(), true));

		for (int i = 0; i < PALETTE.size(); i++)
			PALETTE.get(i).save(stream, true);
	}

	// @see InternalFile#getSize()
	@Override
	public long getSize()
	{
		// size of the palettes + size of the "entry" section + 8 bytes header 
		return (256 * 4) * PALETTE.size() + (4 * ENTRY.size()) + 8;
	}

	/**
	 * Returns the number of texture palette indices. The texture indices of the Texture.List have to be in the range of number of entries - 1.
	 * @return the number of texture palette indices.
	 */
	public int getNumberOfEntries()
	{
		return ENTRY.size();
	}

	/**
	 * Returns the number of palettes
	 * @return the number of palettes
	 */
	public int getPalettesNum()
	{
		return PALETTE.size();
	}

	/**
	 * Checks if the color map is used by the texture
	 * @param textureIndex the texture index
	 * @param colorMap the color map to compare
	 * @return true if the color map is used by the texture
	 * @throws InvalidArgumentsException if the texture index or its palette index is invalid
	 */
	public boolean checkColorMap(int textureIndex, GifColorMap colorMap)
			throws InvalidArgumentsException
	{
		checkTextureIndex(textureIndex);

		int paletteIndex = ENTRY.get(textureIndex);
		if (paletteIndex >= PALETTE.size() || paletteIndex < 0)
		{
			String s = Language.getString("PaletteList.0");
			s = s.replace("%1", Integer.toString(paletteIndex));
			throw new InvalidArgumentsException(s);
		}
		return colorMap.equals(	PALETTE.get(paletteIndex));
	}

	/**
	 * Attaches a color map to a texture. If the color map is not created yet it is added to the color map list<br>
	 * @param textureIndex to which the color map will be attached
	 * @param colorMap the colors that will be used by the gif import
	 */
	public void setColorMap(int textureIndex, GifColorMap colorMap)
	{
		// Resize the color map entry list if needed
		while (textureIndex >= ENTRY.size())
		{
			// New slots point at palette 0 until they are assigned below.
			ENTRY.add(0);
			markChanged();
		}
		// Check if the color map equals the one attached to the texture
		try 
		{
			GifColorMap currentColorMap = getColorMap(textureIndex);
			// Check if they are the same
			if (currentColorMap.equals (colorMap)) return;
		}
		catch (Exception ignored) { /* an invalid palette index is replaced below */ }

		// An equal palette that is already listed is reused, so identical colour maps are stored
		// only once.
		for (int i = 0; i < PALETTE.size(); i++)
		{
			// Check the color map list for an already added color map
			if (colorMap.equals(PALETTE.get(i)))
			{
				ENTRY.set(textureIndex, i);
				markChanged();
				return;
			}
		}

		// Add a new color map
		PALETTE.add(new GifColorMap(colorMap));

		// The new color map gets attached to the texture
		ENTRY.set(textureIndex, PALETTE.size() - 1);
		markChanged();
	}

	/**
	 * Returns the color map that is attached to a texture. The color map is used to import gif images
	 * @param textureIndex
	 * @return the color map that belongs to the texture
	 * @throws InvalidArgumentsException if the texture index is invalid.
	 */
	public GifColorMap getColorMap(int textureIndex) throws InvalidArgumentsException
	{
		checkTextureIndex(textureIndex);

		final int palIndex = ENTRY.get(textureIndex);
		if (palIndex >= PALETTE.size() || palIndex < 0)
		{
			String s = Language.getString("PaletteList.0");
			s = s.replace("%1", Integer.toString(palIndex));
			throw new InvalidArgumentsException(s);
		}

		return new GifColorMap(PALETTE.get(palIndex));
	}
	
	/**
	 * Returns a copy of the palette at the given index.
	 * @param index
	 * @return GifColorMap
	 * @throws InvalidArgumentsException if the palette index is invalid
	 */
	public GifColorMap getPalette(int index) throws InvalidArgumentsException
	{
		checkPaletteIndex(index);
		
		return new GifColorMap(PALETTE.get(index));
	}
	
	/**
	 * Returns the used palette index of a texture
	 * @param textureIndex the texture index
	 * @return the used palette index
	 * @throws InvalidArgumentsException if the texture index is < 0 or >= numberOfEntries()
	 */
	public int getPaletteIndex(int textureIndex) throws InvalidArgumentsException
	{
		checkTextureIndex(textureIndex);
		return ENTRY.get(textureIndex);
	}

	/**
	 * Removes unused color maps and validates the data (i.e. invalid color map IDs).
	 * @param textureList the textures that use color maps.<br>
	 * If null, entries of invalid textures are not reset
	 */
	public void trim(Texture textureList)
	{
		// Validate color map indices
		if (textureList != null)
		{
			String[] tex = textureList.getEntries();
			if (tex.length > 0)
			{
				// Positions in getEntries() skip non-gif names, so the name is mapped back to its
				// real texture index. Every entry of a non-gif texture then takes that texture's
				// palette.
				int first = textureList.getTextureIndex(tex[0]);
				int valid = ENTRY.get(first);
	
				for (int i = 0; i < ENTRY.size(); i++)
				{
					if (!textureList.isTextureValid(i))
						ENTRY.set(i, valid);
				}
			}
		}
		
		// Remove unused indices
		int[] decrease = new int[PALETTE.size()];
		for (int i = 0; i < PALETTE.size(); i++)
		{
			if (!ENTRY.contains(i))
			{
				for (int j = i; j < PALETTE.size(); j++)
					decrease[j]++;
			}
		}
		int shift = 0;
		for (int i = 0; i < PALETTE.size(); i++)
			if (!ENTRY.contains(i + shift)) {
				PALETTE.remove(i--);
				shift++;
				markChanged();
			}
		
		// Change indices
		for (int i = 0; i < ENTRY.size(); i++)
		{
			final int d = ENTRY.get(i);
			// The indices are remapped only after the removals, so they still refer to the
			// original palette order. An index with no palette behind it stays as it is.
			if (d >= 0 && d < decrease.length)
				ENTRY.set(i, d - decrease[d]);
		}
	}

	@Override
	public Vector<String> check()
	{
		Vector<String> messages = new Vector<String>();

		for (int i = 0; i < ENTRY.size(); i++)
		{
			int index = ENTRY.get(i);

			if (index >= PALETTE.size() || index < 0)
			{
				messages.add(Language.getString("PaletteList.1").replace("%1", getName()).replace("%2", Integer.toString(index)));

				// An out-of-range index is reported, then reset to palette 0, before trim()
				// indexes its decrease array with it.
				ENTRY.set(i, 0);
			}
		}
		
		CanBeEdited file = UE.FILES.getFile(5);
		if (file != null)
		{
			// Without texture.lst, trimming still removes unused palettes but leaves the entries
			// of invalid textures as they are.
			try { trim((Texture)file.getInternalFile("texture.lst", true)); }
			catch (FileNotFoundException e)
			{ messages.add(getCheckIntegrityString(1, e.getMessage())); trim(null); }  
		}
		else trim(null);
		
		// Warn if there are more than 127 palettes
		if (PALETTE.size() > 127)
		{
			messages.add(Language.getString("PaletteList.2").replace("%1", getName()));
		}
		
		return messages;
	}

	/**
	 * Throws an exception if a texture index is invalid
	 * @param textureIndex the texture index to check
	 * @throws InvalidArgumentsException if the texture index is invalid
	 */
	private void checkTextureIndex(int textureIndex) throws InvalidArgumentsException
	{
		if (textureIndex < 0 || textureIndex >= ENTRY.size())
		{
			String s = Language.getString("PaletteList.3").replace("%1", Integer.toString(textureIndex));
			throw new InvalidArgumentsException(s);
		}
	}

	/**
	 * @param index the index to check
	 * @throws InvalidArgumentsException if index is invalid
	 */
	private void checkPaletteIndex(int index) throws InvalidArgumentsException
	{
		if (index < 0 || index >= PALETTE.size())
		{
			String s = Language.getString("PaletteList.3").replace("%1", Integer.toString(index));
			throw new InvalidArgumentsException(s);
		}
	}
}
