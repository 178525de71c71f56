package ue.edit.res.stbof.lst;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

import ue.Language;
import ue.edit.InternalFile;
import ue.edit.res.Stbof;
import ue.exception.InvalidArgumentsException;
import ue.util.Tools;

/**
 * <p>The list of textures used in STBOF.</p>
 */

public class Texture extends InternalFile
{
	/**
	 * The texture file list
	 */
	private ArrayList<String> ENTRY;
	
	/**
	 * The stbof file the list belongs to
	 */
	private Stbof STBOF;
	
	/**
	 * The end of the list
	 */
	private int END;
	
	public Texture()
	{
		ENTRY = new ArrayList<String>();
		END = -1;
		STBOF = null;
	}
	
	public Texture(InputStream stream, Stbof container) throws IOException
	{
		ENTRY = new ArrayList<String>();
		END = -1;
		STBOF = container;
		
		byte buf[] = new byte[4];
		
		// skip the number of textures
		stream.read (buf);
		
		String texName = null;
		int texID;
		byte bufName[] = new byte[32];
		while (stream.available() > 0)
		{
			stream.read (buf);
			texID = Tools.toInt (buf, true);
			if (texID != -1)
			{
				stream.read (bufName);
				texName = Tools.toASCII (bufName, 0, 32);
				texName = texName.toLowerCase();
				// The ID is used as the list position, so it may not exceed the number of names
				// read so far. A smaller ID inserts the name before later ones. A record with ID
				// -1 carries no name and is skipped.
				ENTRY.add (texID, texName);
			}
		}
	}
	
	/**
	 * Adds a texture to the list and returns the texture ID
	 * @param texture the texture name
	 * @return the texture ID
	 */
	public int add (String texture)
	{
		// Name cannot be too long
		if (texture.length() > 31 || texture.length() < 1) return -1;
		ENTRY.add (texture);
		markChanged();
		return ENTRY.size() - 1;
	}
	
	/**
	 * Returns the texture name
	 * @param id the texture name's ID
	 * @return the texture name
	 * @throws InvalidArgumentsException if the index n is invalid
	 */
	public String get (int id) throws InvalidArgumentsException
	{
		if (ENTRY.size() <= id || id < 0) throw new InvalidArgumentsException(Language.getString("Texture.2").replace("%1", Integer.toString (id)));
		return ENTRY.get(id);
	}
	
	/**
	 * Checks if ENTRY contains texName
	 */
	public boolean contains (String texName)
	{
		// The comparison is exact, while names read from a stream are lowercase. getTextureIndex
		// compares ignoring case.
		return ENTRY.contains (texName);
	}
	
	/**
	 * Checks if any texture name entry begins with a certain sequence.
	 * @param seq The first characters of a file name to check
	 * @return false if no file exists
	 */
	public boolean anyTextureFileBeginsWith (String seq)
	{
		// Current sequence is lower case
		final String sequence = seq.toLowerCase();
		
		// Lower case of all texture names
		String name;
		// Check all entries
		for (int i = 0; i < ENTRY.size(); i++)
		{
			name = ENTRY.get(i).toLowerCase();
			// Check for identity
			if (name.startsWith (sequence)) return true;
		}
		return false;
	}
	
	/**
	 * Sets a texture name
	 * @param id the texture name's ID
	 * @param newTexture the texture name
	 */
	public void set (int id, String newTexture)
	{
		// Name cannot be too long
		if (newTexture.length() > 31 || newTexture.length() < 1) return;
		ENTRY.set (id, newTexture);
		markChanged();
	}
	
	/**
	 * Returns true if the texture is a gif file
	 * @param id the texture ID
	 * @return true if ENTRY.[id] ends with ".gif"
	 */
	public boolean isTextureValid (int id)
	{
		if (id < 0 || id >= ENTRY.size()) return false;
		
		if (ENTRY.get(id).toLowerCase().endsWith (".gif"))
			return true;
		
		return false;
	}
	
	public String[] getEntries()
	{
		ArrayList<String> textures = new ArrayList<String>();
		
		for (int i = 0; i < ENTRY.size(); i++)
		{
			if (isTextureValid (i))
				textures.add (ENTRY.get(i));
		}
		
		return textures.toArray (new String[0]);
	}

	@Override
	public void save (OutputStream stream) throws IOException
	{
		int nTextures = ENTRY.size();
		
		stream.write (Tools.toByte (nTextures, true));
		
		for (int i = 0; i < nTextures; i++)
		{
			// IDs are written as list positions, so on reload each name keeps its index. The END
			// value -1 closes the list and is skipped when read.
			stream.write (Tools.toByte (i, true));
			stream.write (Tools.toByte (ENTRY.get(i), 32, 31));
		}
		
		stream.write (Tools.toByte (END, true));
	}

	@Override
	public long getSize()
	{
		// This covers a 4-byte count, the 4-byte END marker and 36 bytes per entry (4 for the ID
		// and 32 for the name). For example, 3 textures give 116 bytes.
		return 8 + (ENTRY.size() * 36);
	}
	
	/**
	 * Returns the max valid texture index.
	 * @return the max valid texture index
	 */
	public int getMaxIndex()
	{
		// This counts every slot, including removed and non-gif ones.
		return ENTRY.size() - 1;
	}
	
	/**
	 * @return the number of valid (gif) textures in ENTRY
	 */
	public int getTextureNum()
	{
		return getEntries().length;
	}
	
	/**
	 * Returns the index of a texture.
	 * @param entry
	 * @return -1 if it does not exist,
	 * else the index
	 */
	public int getTextureIndex (String entry)
	{
		String item = "";
		for (int i = 0; i < ENTRY.size(); i++)
		{
			item = ENTRY.get(i);
			if (entry.toLowerCase().equals (item.toLowerCase()))
				return i;
		}
		return -1;
	}
	
	/**
	 * Removes a texture from the list.
	 * @param index the texture index
	 */
	public void remove (int index)
	{
		// The slot is overwritten rather than deleted so that later IDs keep their index. "X" does
		// not end in ".gif", so the slot counts as invalid and getUnusedIndex can return it.
		ENTRY.set (index, "X");
		markChanged();
	}
	
	/**
	 * @return the first unused index
	 */
	public int getUnusedIndex()
	{
		for (int i = 0; i < ENTRY.size(); i++)
		{
			if (!ENTRY.get(i).toLowerCase().endsWith(".gif"))
				return i;
		}
		return -1;
	}

	@Override
	public Vector<String> check()
	{
		Vector<String> messages = new Vector<String>();
		
		if (STBOF == null) return messages;

		try
		{
			// Every texture index needs an entry in palette.lst, so any surplus is reported.
			int max = ((PaletteList)STBOF.getInternalFile("palette.lst", true)).getNumberOfEntries();

			if (ENTRY.size() > max)
				messages.add (Language.getString("Texture.0").replace("%1", getName()).replace ("%2", Integer.toString(ENTRY.size() - max)));
		}
		catch (Exception e)
		{
			messages.add(Language.getString("Texture.1").replace("%1", getName()).replace ("%2", String.valueOf(e.getMessage())));
		}
		
		return messages;
	}
}
