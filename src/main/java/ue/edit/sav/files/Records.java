package ue.edit.sav.files;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import ue.Language;
import ue.exception.InvalidArgumentsException;

/**
 * Checks shared by the record files of a saved game. Each takes the message key of its file.
 */
final class Records
{
	/**
	 * @return the number of records of recordSize bytes left in the stream
	 * @throws IOException if the bytes left are no whole number of records
	 */
	static int count(InputStream stream, int recordSize, String key) throws IOException
	{
		int size = stream.available();
		if (size % recordSize != 0)
		{
			String s = Language.getString(key);
			s = s.replace("%1", Integer.toString(size)).replace("%2", Integer.toString(recordSize));
			throw new IOException(s);
		}

		return size / recordSize;
	}

	/**
	 * @throws InvalidArgumentsException if the index is invalid
	 */
	static <T> T get(List<T> entries, int index, String key) throws InvalidArgumentsException
	{
		if (index < 0 || index >= entries.size())
		{
			String s = Language.getString(key).replace("%1", Integer.toString(index));
			throw new InvalidArgumentsException(s);
		}

		return entries.get(index);
	}

	/**
	 * @throws InvalidArgumentsException if the text is longer than maxLength characters
	 */
	static void checkLength(String text, int maxLength, String key) throws InvalidArgumentsException
	{
		if (text.length() > maxLength)
		{
			String s = Language.getString(key);
			s = s.replace("%1", text).replace("%2", Integer.toString(maxLength));
			throw new InvalidArgumentsException(s);
		}
	}
}
