package ue.edit.sav.files;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

import ue.edit.InternalFile;
import ue.util.Tools;

/**
 * <p>The structures of a saved game's star systems: records of 4 bytes, each a short star-system
 * index and a short building ID.</p>
 */

public class StrcInfo extends InternalFile
{
	private static final int RECORD_SIZE = 4;

	/** The star-system index of each record */
	private ArrayList<Short> SYSTEM;

	/** The building ID of each record */
	private ArrayList<Short> BUILDING;

	public StrcInfo(InputStream stream) throws IOException
	{
		int count = Records.count(stream, RECORD_SIZE, "StrcInfo.0");

		SYSTEM = new ArrayList<Short>();
		BUILDING = new ArrayList<Short>();

		byte sbuf[] = new byte[2];
		for (int i = 0; i < count; i++)
		{
			stream.read(sbuf);
			SYSTEM.add(Tools.toShort(sbuf, true));
			stream.read(sbuf);
			BUILDING.add(Tools.toShort(sbuf, true));
		}
	}

	@Override
	public void save(OutputStream stream) throws IOException
	{
		for (int i = 0; i < SYSTEM.size(); i++)
		{
			stream.write(Tools.toByte(SYSTEM.get(i).shortValue(), true));
			stream.write(Tools.toByte(BUILDING.get(i).shortValue(), true));
		}
	}

	@Override
	public long getSize()
	{
		return RECORD_SIZE * SYSTEM.size();
	}

	@Override
	public Vector<String> check()
	{
		return new Vector<String>();
	}

	/**
	 * @param system the index of a star system
	 * @return the building IDs of the system, in file order; none for a system without structures
	 */
	public short[] getStructures(int system)
	{
		int count = 0;
		for (short s : SYSTEM)
			if (s == system) count++;

		short[] structures = new short[count];
		count = 0;
		for (int i = 0; i < SYSTEM.size(); i++)
			if (SYSTEM.get(i) == system) structures[count++] = BUILDING.get(i);

		return structures;
	}
}
