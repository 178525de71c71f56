/*
 * Splits lexicon.dic into NUL-terminated words held in order and writes them back each followed by
 * a NUL, so getSize is the sum of the word lengths plus one per word.
 */
package ue.edit.res.stbof.dic;

import java.io.ByteArrayOutputStream;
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
 * The word list lexicon.dic: NUL-terminated strings, entry n the n-th.
 */
public class Lexicon extends InternalFile
{
	private ArrayList<String> ENTRY = new ArrayList<String>();

	public Lexicon(InputStream stream) throws IOException
	{
		ByteArrayOutputStream word = new ByteArrayOutputStream();
		int b;
		// Bytes after the last NUL form no entry.
		while ((b = stream.read()) >= 0)
		{
			if (b != 0)
			{
				word.write(b);
				continue;
			}
			// A NUL ends a word; two NULs in a row give an empty entry, e.g. bytes A, 0, 0, B, 0
			// give "A", "" and "B".
			ENTRY.add(Tools.toASCII(word.toByteArray()));
			word.reset();
		}
	}

	public String getEntry(int index) throws InvalidArgumentsException
	{
		if (index < 0 || index >= ENTRY.size())
			throw new InvalidArgumentsException(Language.getString("Lexicon.0").replace("%1", Integer.toString(index)));
		return ENTRY.get(index);
	}

	@Override
	public void save(OutputStream stream) throws IOException
	{
		for (String word : ENTRY)
		{
			stream.write(Tools.toByte(word, word.length(), word.length()));
			stream.write(0);
		}
	}

	@Override
	public Vector<String> check()
	{
		return new Vector<String>();
	}

	@Override
	public long getSize()
	{
		long size = 0;
		for (String word : ENTRY)
			size += word.length() + 1;
		return size;
	}
}
