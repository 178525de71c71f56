package ue.edit;

import java.io.OutputStream;
import java.util.Vector;

/**
 * An internal file of no known type: its bytes, saved unchanged.
 */
public class RawFile extends InternalFile
{
	private byte[] DATA;

	public RawFile(byte[] data)
	{
		DATA = data;
	}

	@Override
	public void save(OutputStream out) throws Exception
	{
		out.write(DATA);
	}

	@Override
	public Vector<String> check()
	{
		return new Vector<String>();
	}

	@Override
	public long getSize()
	{
		return DATA.length;
	}
}
