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
 * <p>The stellar objects of a saved game: records of 66 bytes, each a 40-byte name, short type,
 * 14-byte graphics name (no extension), int x, int y and short link (the index of another object,
 * -1 for none).</p>
 */

public class StellInfo extends InternalFile
{
	private static final int RECORD_SIZE = 66;

	private static final int NAME_SIZE = 40;

	private static final int ANI_SIZE = 14;

	private static class StellarObject
	{
		String NAME;
		short TYPE;
		String ANI;
		int X;
		int Y;
		short LINK;
	}

	private ArrayList<StellarObject> ENTRY;

	public StellInfo(InputStream stream) throws IOException
	{
		int count = Records.count(stream, RECORD_SIZE, "StellInfo.0");

		ENTRY = new ArrayList<StellarObject>();

		byte buf[] = new byte[4];
		byte sbuf[] = new byte[2];
		byte name[] = new byte[NAME_SIZE];
		byte ani[] = new byte[ANI_SIZE];
		for (int i = 0; i < count; i++)
		{
			StellarObject object = new StellarObject();

			stream.read(name);
			object.NAME = Tools.toASCII(name);
			stream.read(sbuf);
			object.TYPE = Tools.toShort(sbuf, true);
			stream.read(ani);
			object.ANI = Tools.toASCII(ani);
			stream.read(buf);
			object.X = Tools.toInt(buf, true);
			stream.read(buf);
			object.Y = Tools.toInt(buf, true);
			stream.read(sbuf);
			object.LINK = Tools.toShort(sbuf, true);

			ENTRY.add(object);
		}
	}

	@Override
	public void save(OutputStream stream) throws IOException
	{
		for (StellarObject object : ENTRY)
		{
			stream.write(Tools.toByte(object.NAME, NAME_SIZE, NAME_SIZE - 1));
			stream.write(Tools.toByte(object.TYPE, true));
			stream.write(Tools.toByte(object.ANI, ANI_SIZE, ANI_SIZE - 1));
			stream.write(Tools.toByte(object.X, true));
			stream.write(Tools.toByte(object.Y, true));
			stream.write(Tools.toByte(object.LINK, true));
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

	public int getNumberOfEntries()
	{
		return ENTRY.size();
	}

	public short getType(int index) throws InvalidArgumentsException
	{
		return get(index).TYPE;
	}

	public void setType(int index, short type) throws InvalidArgumentsException
	{
		StellarObject object = get(index);
		if (object.TYPE == type) return;

		object.TYPE = type;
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
		StellarObject object = get(index);
		Records.checkLength(name, NAME_SIZE - 1, "StellInfo.2");
		if (object.NAME.equals(name)) return;

		object.NAME = name;
		markChanged();
	}

	/**
	 * @return the graphics name, without extension
	 */
	public String getAni(int index) throws InvalidArgumentsException
	{
		return get(index).ANI;
	}

	/**
	 * @param ani the graphics name without extension, 13 characters at most
	 */
	public void setAni(int index, String ani) throws InvalidArgumentsException
	{
		StellarObject object = get(index);
		Records.checkLength(ani, ANI_SIZE - 1, "StellInfo.2");
		if (object.ANI.equals(ani)) return;

		object.ANI = ani;
		markChanged();
	}

	/**
	 * @return the index of the linked object, -1 for none
	 */
	public short getLink(int index) throws InvalidArgumentsException
	{
		return get(index).LINK;
	}

	/**
	 * @param link -1 or the index of another object
	 */
	public void setLink(int index, short link) throws InvalidArgumentsException
	{
		StellarObject object = get(index);
		if (link < -1 || link >= ENTRY.size() || link == index)
		{
			String s = Language.getString("StellInfo.3");
			s = s.replace("%1", Integer.toString(index)).replace("%2", Integer.toString(link));
			throw new InvalidArgumentsException(s);
		}
		if (object.LINK == link) return;

		object.LINK = link;
		markChanged();
	}

	/**
	 * @return the sector of the object, {x, y}
	 */
	public int[] getPosition(int index) throws InvalidArgumentsException
	{
		StellarObject object = get(index);
		return new int[] {object.X, object.Y};
	}

	public void setPosition(int index, int x, int y) throws InvalidArgumentsException
	{
		StellarObject object = get(index);
		if (object.X == x && object.Y == y) return;

		object.X = x;
		object.Y = y;
		markChanged();
	}

	/**
	 * Appends an object without link.
	 * @return the index of the new object
	 * @throws InvalidArgumentsException if the name or graphics name is too long
	 */
	public int add(String name, short type, String ani, int x, int y) throws InvalidArgumentsException
	{
		Records.checkLength(name, NAME_SIZE - 1, "StellInfo.2");
		Records.checkLength(ani, ANI_SIZE - 1, "StellInfo.2");

		StellarObject object = new StellarObject();
		object.NAME = name;
		object.TYPE = type;
		object.ANI = ani;
		object.X = x;
		object.Y = y;
		object.LINK = -1;

		ENTRY.add(object);
		markChanged();

		return ENTRY.size() - 1;
	}

	/**
	 * Removes the object. Links to it become -1 and links to later objects move down by one, with
	 * their indexes.
	 */
	public void remove(int index) throws InvalidArgumentsException
	{
		get(index);

		ENTRY.remove(index);
		for (StellarObject object : ENTRY)
		{
			if (object.LINK == index)
				object.LINK = -1;
			else if (object.LINK > index)
				object.LINK--;
		}
		markChanged();
	}

	private StellarObject get(int index) throws InvalidArgumentsException
	{
		return Records.get(ENTRY, index, "StellInfo.1");
	}
}
