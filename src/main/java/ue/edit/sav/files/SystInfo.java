package ue.edit.sav.files;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

import ue.Language;
import ue.edit.InternalFile;
import ue.exception.InvalidArgumentsException;
import ue.util.Tools;

/**
 * <p>The star systems of a saved game: records of 62 bytes, each a 40-byte name, byte type,
 * 14-byte graphics file name (with .ani), byte dilithium (0 none), int population and short
 * resident race (-1 none). A system's sector is found in the sector list.</p>
 */

public class SystInfo extends InternalFile
{
	private static final int RECORD_SIZE = 62;

	private static final int NAME_SIZE = 40;

	private static final int ANI_SIZE = 14;

	/** The largest system type */
	private static final int MAX_TYPE = 11;

	private static class StarSystem
	{
		String NAME;
		byte TYPE;
		String ANI;
		byte DILITHIUM;
		int POPULATION;
		short RESIDENT;
	}

	private ArrayList<StarSystem> ENTRY;

	public SystInfo(InputStream stream) throws IOException
	{
		int count = Records.count(stream, RECORD_SIZE, "SystInfo.0");

		ENTRY = new ArrayList<StarSystem>();

		byte buf[] = new byte[4];
		byte sbuf[] = new byte[2];
		byte bbuf[] = new byte[1];
		byte name[] = new byte[NAME_SIZE];
		byte ani[] = new byte[ANI_SIZE];
		for (int i = 0; i < count; i++)
		{
			StarSystem system = new StarSystem();

			stream.read(name);
			system.NAME = Tools.toASCII(name);
			stream.read(bbuf);
			system.TYPE = bbuf[0];
			stream.read(ani);
			system.ANI = Tools.toASCII(ani);
			stream.read(bbuf);
			system.DILITHIUM = bbuf[0];
			stream.read(buf);
			system.POPULATION = Tools.toInt(buf, true);
			stream.read(sbuf);
			system.RESIDENT = Tools.toShort(sbuf, true);

			ENTRY.add(system);
		}
	}

	@Override
	public void save(OutputStream stream) throws IOException
	{
		for (StarSystem system : ENTRY)
		{
			stream.write(Tools.toByte(system.NAME, NAME_SIZE, NAME_SIZE - 1));
			stream.write(system.TYPE);
			stream.write(Tools.toByte(system.ANI, ANI_SIZE, ANI_SIZE - 1));
			stream.write(system.DILITHIUM);
			stream.write(Tools.toByte(system.POPULATION, true));
			stream.write(Tools.toByte(system.RESIDENT, true));
		}
	}

	@Override
	public long getSize()
	{
		return RECORD_SIZE * ENTRY.size();
	}

	@Override
	public Vector<String> check()
	{
		return new Vector<String>();
	}

	public String getName(int index) throws InvalidArgumentsException
	{
		return get(index).NAME;
	}

	/**
	 * @throws InvalidArgumentsException if the index is invalid or the name is longer than 39
	 * characters
	 */
	public void setName(int index, String name) throws InvalidArgumentsException
	{
		StarSystem system = get(index);
		Records.checkLength(name, NAME_SIZE - 1, "SystInfo.2");
		if (system.NAME.equals(name)) return;

		system.NAME = name;
		markChanged();
	}

	public byte getType(int index) throws InvalidArgumentsException
	{
		return get(index).TYPE;
	}

	/**
	 * @param type 0 to 11
	 */
	public void setType(int index, byte type) throws InvalidArgumentsException
	{
		StarSystem system = get(index);
		if (type < 0 || type > MAX_TYPE)
		{
			String s = Language.getString("SystInfo.3").replace("%1", Byte.toString(type));
			throw new InvalidArgumentsException(s);
		}
		if (system.TYPE == type) return;

		system.TYPE = type;
		markChanged();
	}

	/**
	 * @param ani the graphics file name with its .ani extension, 13 characters at most
	 */
	public void setAni(int index, String ani) throws InvalidArgumentsException
	{
		StarSystem system = get(index);
		Records.checkLength(ani, ANI_SIZE - 1, "SystInfo.2");
		if (system.ANI.equals(ani)) return;

		system.ANI = ani;
		markChanged();
	}

	/**
	 * @return the graphics file name without its extension
	 */
	public String getGraphic(int index) throws InvalidArgumentsException
	{
		String ani = get(index).ANI;
		int dot = ani.lastIndexOf('.');
		return (dot < 0) ? ani : ani.substring(0, dot);
	}

	public boolean hasDilithium(int index) throws InvalidArgumentsException
	{
		return get(index).DILITHIUM != 0;
	}

	public void setDilithium(int index, boolean dilithium) throws InvalidArgumentsException
	{
		StarSystem system = get(index);
		if ((system.DILITHIUM != 0) == dilithium) return;

		system.DILITHIUM = (byte) (dilithium ? 1 : 0);
		markChanged();
	}

	public int getPopulation(int index) throws InvalidArgumentsException
	{
		return get(index).POPULATION;
	}

	/**
	 * @return the resident race, -1 for none
	 */
	public short getResident(int index) throws InvalidArgumentsException
	{
		return get(index).RESIDENT;
	}

	private StarSystem get(int index) throws InvalidArgumentsException
	{
		return Records.get(ENTRY, index, "SystInfo.1");
	}
}
