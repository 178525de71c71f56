package ue.edit.res.stbof.hob;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ue.Language;
import ue.edit.InternalFile;
import ue.exception.InvalidArgumentsException;
import ue.util.Tools;

/**
 * <p>Representation of a hob file used in STBOF</p>
 * 
 * <p><b>Disclaimer for header:</b> The header of a hob file is partly assumed and the meaning of unknown data is unclear.</p>
 */

public class HobFile extends InternalFile
{
	/**
	 * Size of the hob file
	 */
	private int FILE_SIZE;
	
	/**
	 * Position of the texture ID list
	 */
	private int TEXTURE_ID_ADDRESS;

	/** Unknown header data 1 */
	private byte[] UNKNOWN_1;
	
	/**
	 * Number of textures used by the hob file
	 */
	private int TEXTURE_NUM;
	
	/** Unknown header data 2 */
	private byte[] UNKNOWN_2;
	
	/**
	 * Minimum coordinates of the bounding space containing the model<br>
	 * [x], [y] and [z]
	 */
	private float[] MIN_XYZ;
	
	/**
	 * Maximum coordinates of the bounding space containing the model<br>
	 * [x], [y] and [z]
	 */
	private float[] MAX_XYZ;
	
	/**
	 * The model size of the hob
	 */
	private float MODEL_SIZE;
	
	/** Unknown header data 3 */
	private byte[] UNKNOWN_3;
	
	/** List of texture IDs used by the hob file */
	private int[] TEXTURE_ID;
	
	/** Fragment after the texture IDs */
	private byte[] UNKNOWN_4;

	/**
	 * Copy constructor
	 */
	public HobFile(HobFile file) {

		// Each array gets its own instance, so editing the copy leaves the source hob untouched.
		// The sizes 16 and 52 match the stream constructor.
		FILE_SIZE = file.FILE_SIZE;
		
		TEXTURE_ID_ADDRESS = file.TEXTURE_ID_ADDRESS;
		UNKNOWN_1 = new byte[16];
		System.arraycopy(file.UNKNOWN_1, 0, UNKNOWN_1, 0, 16);
		
		TEXTURE_NUM = file.TEXTURE_NUM;
		UNKNOWN_2 = new byte[52];
		System.arraycopy(file.UNKNOWN_2, 0, UNKNOWN_2, 0, 52);
		
		MIN_XYZ = new float[3];
		System.arraycopy(file.MIN_XYZ, 0, MIN_XYZ, 0, 3);
		
		MAX_XYZ = new float[3];
		System.arraycopy(file.MAX_XYZ, 0, MAX_XYZ, 0, 3);
		
		MODEL_SIZE = file.MODEL_SIZE;
		UNKNOWN_3 = new byte[file.UNKNOWN_3.length];
		System.arraycopy(file.UNKNOWN_3, 0, UNKNOWN_3, 0, UNKNOWN_3.length);
		
		TEXTURE_ID = new int[file.TEXTURE_ID.length];
		System.arraycopy(file.TEXTURE_ID, 0, TEXTURE_ID, 0, TEXTURE_ID.length);
		UNKNOWN_4 = new byte[file.UNKNOWN_4.length];
		System.arraycopy(file.UNKNOWN_4, 0, UNKNOWN_4, 0, UNKNOWN_4.length);
	}

	/**
	 * Hob data extraction from a stream
	 */
	public HobFile(InputStream stream) throws IOException
	{
		// Header data
		// ************************************************************
		// ************************************************************

		byte buf[] = new byte[4];

		stream.read (buf);
		FILE_SIZE = Tools.toInt (buf, true);
		
		stream.read (buf);
		TEXTURE_ID_ADDRESS = Tools.toInt (buf, true);
		// The fixed header is 108 bytes (4+4+16+4+52+12+12+4), so the texture ID list cannot start
		// inside it.
		if (TEXTURE_ID_ADDRESS < 108)
		{
			String s = Language.getString("HobFile.5");
			s = s.replace("%1", getName());
			throw new IOException (s);
		}
		
		UNKNOWN_1 = new byte[16];
		stream.read (UNKNOWN_1);

		stream.read (buf);
		TEXTURE_NUM = Tools.toInt (buf, true);
		// A negative count is rejected before it is used as an array length.
		if (TEXTURE_NUM < 0)
		{
			String s = Language.getString("HobFile.0");
			s = s.replace ("%1", Integer.toString (TEXTURE_NUM));
			throw new IOException (s);
		}
		
		UNKNOWN_2 = new byte[52];
		stream.read (UNKNOWN_2);

		MIN_XYZ = new float[3];
		for (int i = 0; i < 3; i++)
		{
			stream.read (buf);
			MIN_XYZ[i] = Tools.toFloat (buf, true);
		}
		
		MAX_XYZ = new float[3];
		for (int i = 0; i < 3; i++)
		{
			stream.read (buf);
			MAX_XYZ[i] = Tools.toFloat (buf, true);
		}
		
		stream.read (buf);
		MODEL_SIZE = Tools.toFloat (buf, true);

		// The gap must fit within the bytes available() reports, so that the array below is not
		// sized from a corrupt address.
		if (TEXTURE_ID_ADDRESS - 108 > stream.available())
		{
			String s = Language.getString("HobFile.5");
			s = s.replace("%1", getName());
			throw new IOException (s);
		}

		// The gap between the fixed header and the texture ID list is kept as raw bytes. For
		// example, an address of 140 gives 32 bytes.
		UNKNOWN_3 = new byte[TEXTURE_ID_ADDRESS - 108];
		stream.read (UNKNOWN_3);

		// Bounds the count by the remaining bytes, at 4 per ID, before the array is allocated.
		if (TEXTURE_NUM > stream.available() / 4)
		{
			String s = Language.getString("HobFile.0");
			s = s.replace ("%1", Integer.toString (TEXTURE_NUM));
			throw new IOException (s);
		}

		// Texture IDs
		// ************************************************************
		// ************************************************************

		TEXTURE_ID = new int[TEXTURE_NUM];
		for (int i = 0; i < TEXTURE_NUM; i++)
		{
			stream.read (buf);
			TEXTURE_ID[i] = Tools.toInt (buf, true);
		}

		// End data
		// ************************************************************
		// ************************************************************

		UNKNOWN_4 = new byte[stream.available()];
		// Everything after the ID list is kept verbatim so that save() writes it back unchanged.
		stream.read (UNKNOWN_4);
	}

	@Override
	public void save (OutputStream stream) throws Exception
	{
		// Fields are written in the same order and with the same flag as the stream constructor
		// reads them. No setter changes a length, so FILE_SIZE and TEXTURE_ID_ADDRESS stay as
		// read.
		stream.write (Tools.toByte (FILE_SIZE, true));
		stream.write (Tools.toByte (TEXTURE_ID_ADDRESS, true));
		stream.write (UNKNOWN_1);
		stream.write (Tools.toByte (TEXTURE_NUM, true));
		stream.write (UNKNOWN_2);
		
		for (int i = 0; i < 3; i++)
			stream.write (Tools.toByte (MIN_XYZ[i], true));
		
		for (int i = 0; i < 3; i++)
			stream.write (Tools.toByte (MAX_XYZ[i], true));
		
		stream.write (Tools.toByte (MODEL_SIZE, true));
		stream.write (UNKNOWN_3);
		
		for (int i = 0; i < TEXTURE_NUM; i++)
			stream.write (Tools.toByte (TEXTURE_ID[i], true));
		
		stream.write (UNKNOWN_4);
	}

	@Override
	public long getSize()
	{
		// This mirrors the layout written by save(). For example, a 32-byte gap, 3 textures and 20
		// trailing bytes give 108+32+12+20 = 172.
		return 108 + UNKNOWN_3.length + (4 * TEXTURE_NUM) + UNKNOWN_4.length;
	}

	/**
	 * Returns the number of textures used by the hob
	 * @return the number of textures
	 */
	public int numberOfTextures()
	{
		return TEXTURE_NUM;
	}

	/**
	 * Returns the model size of the hob
	 * @return model size
	 */
	public float getModelSize()
	{
		return MODEL_SIZE;
	}

	/**
	 * Sets a new model size for the hob
	 * @param newSize the new model size
	 * @throws InvalidArgumentsException if the model size is < 0
	 */
	public void setModelSize(float newSize) throws InvalidArgumentsException
	{
		// Zero is accepted here, although check() still reports any size <= 0.
		if (newSize < 0)
		{
			String s = Language.getString("HobFile.1").replace("%1", Float.toString (newSize));
			throw new InvalidArgumentsException(s);
		}
		
		if (Math.abs (Float.compare (MODEL_SIZE, newSize)) < 0.01f) return;
		
		MODEL_SIZE = newSize;
		markChanged();
	}

	/**
	 * Returns the placement (bounding box) of the hob<br><br>
	 * [0] min x<br>
	 * [1] max x<br>
	 * [2] min y<br>
	 * [3] max y<br>
	 * [4] min z<br>
	 * [5] max z
	 * @return the placement
	 */
	public float[] getModelPlacement()
	{
		float[] value = new float[6];
		for (int i = 0; i < 3; i++)
		{
			// Min and max are interleaved per axis. For example, MIN (1,2,3) and MAX (4,5,6) give
			// [1,4,2,5,3,6]. The array is new, so a caller writing to it does not change the hob.
			value[2*i] = MIN_XYZ[i];
			value[2*i + 1] = MAX_XYZ[i];
		}
		return value;
	}

	/**
	 * Sets the placement (bounding box) of the hob<br><br>
	 * [0] min x<br>
	 * [1] max x<br>
	 * [2] min y<br>
	 * [3] max y<br>
	 * [4] min z<br>
	 * [5] max z
	 * @param newPlacement the new placement
	 * @throws InvalidArgumentsException if the placement has less than 6 values
	 */
	public void setModelPlacement (float[] newPlacement) throws InvalidArgumentsException
	{
		// Values after index 5 are ignored. A null array fails here with a NullPointerException.
		if (newPlacement.length < 6)
		{
			String s = Language.getString("HobFile.2");
			throw new InvalidArgumentsException(s);
		}
		
		for (int i = 0; i < 3; i++) 
		{
			if (Math.abs (Float.compare(MIN_XYZ[i], newPlacement[2*i])) > 0.01f)
			{
				MIN_XYZ[i] = newPlacement[2*i];
				markChanged();
			}
			
			if (Math.abs (Float.compare(MAX_XYZ[i], newPlacement[2*i+1])) > 0.01f)
			{
				MAX_XYZ[i] = newPlacement[2*i+1];
				markChanged();
			}
		}
	}

	/**
	 * Returns the ID of a texture. This number is used as an index in the Texture.List.
	 * @param textureIndex the texture index
	 * @return the ID 
	 * @throws InvalidArgumentsException if the texture index is < 0
	 * or >= TEXTURE_NUM
	 */
	public int getTextureID(int textureIndex)
			throws InvalidArgumentsException
	{
		if (textureIndex < 0 || textureIndex >= TEXTURE_NUM)
		{
			String s = Language.getString("HobFile.3").replace("%1", Integer.toString (textureIndex));
			throw new InvalidArgumentsException(s);
		}

		return TEXTURE_ID[textureIndex];
	}

	/**
	 * <p>Sets a new ID for a texture at a texture index. This number is used as an index in the Texture.List.</p>
	 * @param textureIndex the texture index
	 * @param newTextureID the new ID
	 * @throws InvalidArgumentsException if the texture index is < 0
	 * or >= TEXTURE_NUM
	 */
	public void setTextureID(int textureIndex, int newTextureID)
			throws InvalidArgumentsException
	{
		if (textureIndex < 0 || textureIndex >= TEXTURE_NUM)
		{
			String s = Language.getString("HobFile.3").replace("%1", Integer.toString (textureIndex));
			throw new InvalidArgumentsException(s);
		}
		
		// An unchanged ID returns early, so the changed flag is not set.
		if (TEXTURE_ID[textureIndex] == newTextureID) return;

		TEXTURE_ID[textureIndex] = newTextureID;
		markChanged();
	}

	@Override
	public Vector<String> check()
	{
		Vector<String> messages = new Vector<String>();

		// Invalid model size
		if (MODEL_SIZE <= 0)
			messages.add(Language.getString("HobFile.4").replace("%1", Float.toString (MODEL_SIZE)));

		return messages;
	}
}
