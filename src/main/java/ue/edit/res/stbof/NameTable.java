package ue.edit.res.stbof;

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
 * A list of NUL-padded names of one fixed width, record n for number n.
 */
public abstract class NameTable extends InternalFile
{
	private ArrayList<String> ENTRY = new ArrayList<String>();

	private int WIDTH;

	protected NameTable(InputStream stream, int width) throws IOException
	{
		WIDTH = width;
		byte[] buf = new byte[width];
		while (stream.available() >= width)
		{
			stream.read(buf);
			ENTRY.add(Tools.toASCII(buf));
		}
	}

	/**
	 * @param key the message key for an invalid index, with %1 the index
	 */
	protected String get(int index, String key) throws InvalidArgumentsException
	{
		if (index < 0 || index >= ENTRY.size())
			throw new InvalidArgumentsException(Language.getString(key).replace("%1", Integer.toString(index)));
		return ENTRY.get(index);
	}

	@Override
	public void save(OutputStream stream) throws IOException
	{
		for (String name : ENTRY)
			stream.write(Tools.toByte(name, WIDTH, WIDTH - 1));
	}

	@Override
	public Vector<String> check()
	{
		return new Vector<String>();
	}

	@Override
	public long getSize()
	{
		return ENTRY.size() * WIDTH;
	}
}
