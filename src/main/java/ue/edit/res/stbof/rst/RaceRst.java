package ue.edit.res.stbof.rst;

import java.io.IOException;
import java.io.InputStream;

import ue.edit.res.stbof.NameTable;
import ue.exception.InvalidArgumentsException;

/**
 * The race names of race.rst: records of a 40-byte name.
 */
public class RaceRst extends NameTable
{
	public RaceRst(InputStream stream) throws IOException
	{
		super(stream, 40);
	}

	public String getName(int race) throws InvalidArgumentsException
	{
		return get(race, "RaceRst.0");
	}
}
