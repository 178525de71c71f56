package ue.edit.exe;

import java.util.Arrays;

import ue.Language;
import ue.edit.InternalFile;

/**
 * A segment of the executable, read from and written back at its address.
 */
public abstract class InternalSegment extends InternalFile
{
	/** Where the segment lies in the executable. */
	protected long ADDRESS;

	/**
	 * Set by the executable when it reads the segment.
	 */
	public void setAddress(long address)
	{
		ADDRESS = address;
	}

	/**
	 * @return whether data ends with test; a null test passes
	 */
	public boolean testLastBytes(byte[] data, byte[] test, boolean throwError) throws Exception
	{
		if (test == null) return true;
		byte[] end = Arrays.copyOfRange(data, Math.max(0, data.length - test.length), data.length);
		return compare(end, test, throwError);
	}

	/**
	 * @return whether data equals test
	 */
	public boolean checkIfValid(byte[] data, byte[] test, boolean throwError) throws Exception
	{
		return compare(data, test, throwError);
	}

	private boolean compare(byte[] found, byte[] expected, boolean throwError) throws Exception
	{
		if (Arrays.equals(found, expected)) return true;
		if (throwError)
			throw new Exception(Language.getString("InternalSegment.0").replace("%1", hex(found)).replace("%2", hex(expected)));
		return false;
	}

	private static String hex(byte[] b)
	{
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02X ", x & 0xFF));
		return s.toString().trim();
	}
}
