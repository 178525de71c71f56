package ue.edit.sav.files;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ue.Language;
import ue.edit.InternalFile;
import ue.edit.sav.SavGame;
import ue.exception.InvalidArgumentsException;
import ue.util.Tools;

/**
 * <p>The sectors of a saved game's map: the size of the map, then for each sector (number
 * y * hSectors + x) a byte of the empires that explored it and a byte of those that scanned it
 * (bit e for empire e), the ID of its outpost, the index of its stellar object and the index of
 * its star system (each -1 for none).</p>
 */

public class SectorLst extends InternalFile
{
	/** The number of bytes of each sector */
	private static final int SECTOR_SIZE = 14;

	/** The number of empires that have a bit in the masks */
	private static final int EMPIRES = 5;

	/** The saved game the sectors belong to */
	private SavGame GAME;

	private int H_SECTORS;
	private int V_SECTORS;

	/** Bit masks of the empires that explored each sector */
	private byte[] EXPLORED;

	/** Bit masks of the empires that scanned each sector */
	private byte[] SCANNED;

	/** The outpost ID of each sector */
	private int[] OUTPOST;

	/** The stellar-object index of each sector */
	private int[] STELLAR_OBJECT;

	/** The star-system index of each sector */
	private int[] SYSTEM;

	public SectorLst(InputStream stream, SavGame game) throws IOException
	{
		GAME = game;

		byte buf[] = new byte[4];

		stream.read(buf);
		H_SECTORS = Tools.toInt(buf, true);
		stream.read(buf);
		V_SECTORS = Tools.toInt(buf, true);
		// Bounds the sector count by the remaining bytes before the arrays are allocated.
		if (H_SECTORS < 0 || V_SECTORS < 0
			|| (long) H_SECTORS * V_SECTORS > stream.available() / SECTOR_SIZE)
		{
			String s = Language.getString("SectorLst.0");
			s = s.replace("%1", Integer.toString(H_SECTORS)).replace("%2", Integer.toString(V_SECTORS));
			throw new IOException(s);
		}

		int n = H_SECTORS * V_SECTORS;
		EXPLORED = new byte[n];
		SCANNED = new byte[n];
		OUTPOST = new int[n];
		STELLAR_OBJECT = new int[n];
		SYSTEM = new int[n];

		byte mask[] = new byte[1];
		for (int i = 0; i < n; i++)
		{
			stream.read(mask);
			EXPLORED[i] = mask[0];
			stream.read(mask);
			SCANNED[i] = mask[0];
			stream.read(buf);
			OUTPOST[i] = Tools.toInt(buf, true);
			stream.read(buf);
			STELLAR_OBJECT[i] = Tools.toInt(buf, true);
			stream.read(buf);
			SYSTEM[i] = Tools.toInt(buf, true);
		}
	}

	@Override
	public void save(OutputStream stream) throws IOException
	{
		stream.write(Tools.toByte(H_SECTORS, true));
		stream.write(Tools.toByte(V_SECTORS, true));

		for (int i = 0; i < EXPLORED.length; i++)
		{
			stream.write(EXPLORED[i]);
			stream.write(SCANNED[i]);
			stream.write(Tools.toByte(OUTPOST[i], true));
			stream.write(Tools.toByte(STELLAR_OBJECT[i], true));
			stream.write(Tools.toByte(SYSTEM[i], true));
		}
	}

	@Override
	public long getSize()
	{
		return 8 + SECTOR_SIZE * EXPLORED.length;
	}

	@Override
	public Vector<String> check()
	{
		return new Vector<String>();
	}

	/**
	 * @return the number of sectors in a row of the map
	 */
	public int getHSectors()
	{
		return H_SECTORS;
	}

	/**
	 * @return the number of sectors in a column of the map
	 */
	public int getVSectors()
	{
		return V_SECTORS;
	}

	public boolean getExploredBy(int sector, int empire) throws InvalidArgumentsException
	{
		checkSector(sector);
		checkEmpire(empire);

		return (EXPLORED[sector] & (1 << empire)) != 0;
	}

	public void setExploredBy(int sector, int empire, boolean explored) throws InvalidArgumentsException
	{
		checkSector(sector);
		checkEmpire(empire);

		byte mask = setBit(EXPLORED[sector], empire, explored);
		if (mask == EXPLORED[sector]) return;

		EXPLORED[sector] = mask;
		markChanged();
	}

	public boolean getScannedBy(int sector, int empire) throws InvalidArgumentsException
	{
		checkSector(sector);
		checkEmpire(empire);

		return (SCANNED[sector] & (1 << empire)) != 0;
	}

	public void setScannedBy(int sector, int empire, boolean scanned) throws InvalidArgumentsException
	{
		checkSector(sector);
		checkEmpire(empire);

		byte mask = setBit(SCANNED[sector], empire, scanned);
		if (mask == SCANNED[sector]) return;

		SCANNED[sector] = mask;
		markChanged();
	}

	/**
	 * @return the ID (not the index) of the sector's outpost, -1 for none
	 */
	public int getOutpost(int sector) throws InvalidArgumentsException
	{
		checkSector(sector);
		return OUTPOST[sector];
	}

	/**
	 * @param id the ID of an outpost, -1 for none
	 */
	public void setOutpost(int sector, int id) throws InvalidArgumentsException
	{
		checkSector(sector);
		checkValue(id);
		if (OUTPOST[sector] == id) return;

		OUTPOST[sector] = id;
		markChanged();
	}

	/**
	 * @return the index of the sector's stellar object, -1 for none
	 */
	public int getStellarObject(int sector) throws InvalidArgumentsException
	{
		checkSector(sector);
		return STELLAR_OBJECT[sector];
	}

	/**
	 * @param index the index of a stellar object, -1 for none
	 */
	public void setStellarObject(int sector, int index) throws InvalidArgumentsException
	{
		checkSector(sector);
		checkValue(index);
		if (STELLAR_OBJECT[sector] == index) return;

		STELLAR_OBJECT[sector] = index;
		markChanged();
	}

	/**
	 * @return the index of the sector's star system, -1 for none
	 */
	public int getSystem(int sector) throws InvalidArgumentsException
	{
		checkSector(sector);
		return SYSTEM[sector];
	}

	/**
	 * @param index the index of a star system, -1 for none
	 */
	public void setSystem(int sector, int index) throws InvalidArgumentsException
	{
		checkSector(sector);
		checkValue(index);
		if (SYSTEM[sector] == index) return;

		SYSTEM[sector] = index;
		markChanged();
	}

	/**
	 * Returns the name of the star system in the sector, else of its stellar object, else its
	 * coordinates "(x, y)".
	 * @param withCoordinates whether the coordinates follow a name, as in "name (x, y)"
	 * @throws FileNotFoundException if the file of the systems or objects cannot be read
	 * @throws InvalidArgumentsException if the sector, or the index it holds, is invalid
	 */
	public String getDescription(int sector, boolean withCoordinates)
			throws FileNotFoundException, InvalidArgumentsException
	{
		checkSector(sector);

		String coordinates = "(" + (sector % H_SECTORS) + ", " + (sector / H_SECTORS) + ")";
		String name;
		if (SYSTEM[sector] >= 0)
			name = ((SystInfo) GAME.getInternalFile("systInfo", true)).getName(SYSTEM[sector]);
		else if (STELLAR_OBJECT[sector] >= 0)
			name = ((StellInfo) GAME.getInternalFile("stellInfo", true)).getName(STELLAR_OBJECT[sector]);
		else
			return coordinates;

		return withCoordinates ? name + " " + coordinates : name;
	}

	private static byte setBit(byte mask, int bit, boolean set)
	{
		return (byte) (set ? mask | (1 << bit) : mask & ~(1 << bit));
	}

	/**
	 * @throws InvalidArgumentsException if the sector is not on the map
	 */
	private void checkSector(int sector) throws InvalidArgumentsException
	{
		if (sector < 0 || sector >= EXPLORED.length)
		{
			String s = Language.getString("SectorLst.1").replace("%1", Integer.toString(sector));
			throw new InvalidArgumentsException(s);
		}
	}

	private void checkEmpire(int empire) throws InvalidArgumentsException
	{
		if (empire < 0 || empire >= EMPIRES)
		{
			String s = Language.getString("SectorLst.2").replace("%1", Integer.toString(empire));
			throw new InvalidArgumentsException(s);
		}
	}

	/**
	 * @throws InvalidArgumentsException if the ID or index is below -1
	 */
	private void checkValue(int value) throws InvalidArgumentsException
	{
		if (value < -1)
		{
			String s = Language.getString("SectorLst.3").replace("%1", Integer.toString(value));
			throw new InvalidArgumentsException(s);
		}
	}
}
