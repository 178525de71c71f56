package ue.edit.sav.files;

import java.awt.Point;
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
 * <p>The outposts and starbases of a saved game: records of 74 bytes, each an int ID, a 40-byte
 * name, short owner, short ship ID (the class), short type, int hull, int scan range, int
 * production cost, float production invested, int x and int y.</p>
 */

public class OutpostLst extends InternalFile
{
	private static final int RECORD_SIZE = 74;

	private static final int NAME_SIZE = 40;

	private static class Outpost
	{
		int ID;
		String NAME;
		short OWNER;
		short SHIP_ID;
		short TYPE;
		int HULL;
		int SCAN_RANGE;
		int COST;
		float INVESTED;
		int X;
		int Y;
	}

	private ArrayList<Outpost> ENTRY;

	public OutpostLst(InputStream stream) throws IOException
	{
		int count = Records.count(stream, RECORD_SIZE, "OutpostLst.0");

		ENTRY = new ArrayList<Outpost>();

		byte buf[] = new byte[4];
		byte sbuf[] = new byte[2];
		byte name[] = new byte[NAME_SIZE];
		for (int i = 0; i < count; i++)
		{
			Outpost outpost = new Outpost();

			stream.read(buf);
			outpost.ID = Tools.toInt(buf, true);
			stream.read(name);
			outpost.NAME = Tools.toASCII(name);
			stream.read(sbuf);
			outpost.OWNER = Tools.toShort(sbuf, true);
			stream.read(sbuf);
			outpost.SHIP_ID = Tools.toShort(sbuf, true);
			stream.read(sbuf);
			outpost.TYPE = Tools.toShort(sbuf, true);
			stream.read(buf);
			outpost.HULL = Tools.toInt(buf, true);
			stream.read(buf);
			outpost.SCAN_RANGE = Tools.toInt(buf, true);
			stream.read(buf);
			outpost.COST = Tools.toInt(buf, true);
			stream.read(buf);
			outpost.INVESTED = Tools.toFloat(buf, true);
			stream.read(buf);
			outpost.X = Tools.toInt(buf, true);
			stream.read(buf);
			outpost.Y = Tools.toInt(buf, true);

			ENTRY.add(outpost);
		}
	}

	@Override
	public void save(OutputStream stream) throws IOException
	{
		for (Outpost outpost : ENTRY)
		{
			stream.write(Tools.toByte(outpost.ID, true));
			stream.write(Tools.toByte(outpost.NAME, NAME_SIZE, NAME_SIZE - 1));
			stream.write(Tools.toByte(outpost.OWNER, true));
			stream.write(Tools.toByte(outpost.SHIP_ID, true));
			stream.write(Tools.toByte(outpost.TYPE, true));
			stream.write(Tools.toByte(outpost.HULL, true));
			stream.write(Tools.toByte(outpost.SCAN_RANGE, true));
			stream.write(Tools.toByte(outpost.COST, true));
			stream.write(Tools.toByte(outpost.INVESTED, true));
			stream.write(Tools.toByte(outpost.X, true));
			stream.write(Tools.toByte(outpost.Y, true));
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

	/**
	 * @param id the ID a sector holds
	 * @return the index of the outpost with that ID
	 * @throws InvalidArgumentsException if no outpost has the ID
	 */
	public int getIndex(int id) throws InvalidArgumentsException
	{
		for (int i = 0; i < ENTRY.size(); i++)
			if (ENTRY.get(i).ID == id) return i;

		String s = Language.getString("OutpostLst.2").replace("%1", Integer.toString(id));
		throw new InvalidArgumentsException(s);
	}

	public int getID(int index) throws InvalidArgumentsException
	{
		return get(index).ID;
	}

	public short getOwner(int index) throws InvalidArgumentsException
	{
		return get(index).OWNER;
	}

	public void setOwner(int index, short owner) throws InvalidArgumentsException
	{
		Outpost outpost = get(index);
		if (outpost.OWNER == owner) return;

		outpost.OWNER = owner;
		markChanged();
	}

	/**
	 * @return the ID of the outpost's ship class
	 */
	public short getShipID(int index) throws InvalidArgumentsException
	{
		return get(index).SHIP_ID;
	}

	public void setShipID(int index, short shipID) throws InvalidArgumentsException
	{
		Outpost outpost = get(index);
		if (outpost.SHIP_ID == shipID) return;

		outpost.SHIP_ID = shipID;
		markChanged();
	}

	public void setType(int index, short type) throws InvalidArgumentsException
	{
		Outpost outpost = get(index);
		if (outpost.TYPE == type) return;

		outpost.TYPE = type;
		markChanged();
	}

	public int getHull(int index) throws InvalidArgumentsException
	{
		return get(index).HULL;
	}

	public void setHull(int index, int hull) throws InvalidArgumentsException
	{
		Outpost outpost = get(index);
		if (outpost.HULL == hull) return;

		outpost.HULL = hull;
		markChanged();
	}

	public void setScanRange(int index, int scanRange) throws InvalidArgumentsException
	{
		Outpost outpost = get(index);
		if (outpost.SCAN_RANGE == scanRange) return;

		outpost.SCAN_RANGE = scanRange;
		markChanged();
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
		Outpost outpost = get(index);
		Records.checkLength(name, NAME_SIZE - 1, "OutpostLst.3");
		if (outpost.NAME.equals(name)) return;

		outpost.NAME = name;
		markChanged();
	}

	public int getProductionCost(int index) throws InvalidArgumentsException
	{
		return get(index).COST;
	}

	public void setProductionCost(int index, int cost) throws InvalidArgumentsException
	{
		Outpost outpost = get(index);
		if (outpost.COST == cost) return;

		outpost.COST = cost;
		markChanged();
	}

	public float getProductionInvested(int index) throws InvalidArgumentsException
	{
		return get(index).INVESTED;
	}

	public void setProductionInvested(int index, float invested) throws InvalidArgumentsException
	{
		Outpost outpost = get(index);
		if (Float.compare(outpost.INVESTED, invested) == 0) return;

		outpost.INVESTED = invested;
		markChanged();
	}

	/**
	 * @return the sector (x, y) of the outpost
	 */
	public Point getPosition(int index) throws InvalidArgumentsException
	{
		Outpost outpost = get(index);
		return new Point(outpost.X, outpost.Y);
	}

	public void setPosition(int index, int x, int y) throws InvalidArgumentsException
	{
		Outpost outpost = get(index);
		if (outpost.X == x && outpost.Y == y) return;

		outpost.X = x;
		outpost.Y = y;
		markChanged();
	}

	/**
	 * Appends an outpost with an ID one above the largest, or 0 for the first.
	 * @return the index of the new outpost
	 * @throws InvalidArgumentsException if the name is longer than 39 characters
	 */
	public int add(String name, short owner, short shipID, short type, int hull, int scanRange,
			int cost, float invested, int x, int y) throws InvalidArgumentsException
	{
		Records.checkLength(name, NAME_SIZE - 1, "OutpostLst.3");

		int id = -1;
		for (Outpost outpost : ENTRY)
			id = Math.max(id, outpost.ID);

		Outpost outpost = new Outpost();
		outpost.ID = id + 1;
		outpost.NAME = name;
		outpost.OWNER = owner;
		outpost.SHIP_ID = shipID;
		outpost.TYPE = type;
		outpost.HULL = hull;
		outpost.SCAN_RANGE = scanRange;
		outpost.COST = cost;
		outpost.INVESTED = invested;
		outpost.X = x;
		outpost.Y = y;

		ENTRY.add(outpost);
		markChanged();

		return ENTRY.size() - 1;
	}

	/**
	 * Removes the outpost. The indexes of the later ones move down by one; the IDs stay.
	 */
	public void remove(int index) throws InvalidArgumentsException
	{
		get(index);

		ENTRY.remove(index);
		markChanged();
	}

	/**
	 * @throws InvalidArgumentsException if the index is invalid
	 */
	private Outpost get(int index) throws InvalidArgumentsException
	{
		return Records.get(ENTRY, index, "OutpostLst.1");
	}
}
