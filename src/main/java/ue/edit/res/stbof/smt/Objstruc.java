package ue.edit.res.stbof.smt;

import java.io.IOException;
import java.io.InputStream;

import ue.edit.res.stbof.NameTable;
import ue.exception.InvalidArgumentsException;

/**
 * The graphics base name of each stellar-object and star-system type of objstruc.smt: records of a 14-byte name.
 */
public class Objstruc extends NameTable
{
	public Objstruc(InputStream stream) throws IOException
	{
		super(stream, 14);
	}

	public String getGraph(int type) throws InvalidArgumentsException
	{
		return get(type, "Objstruc.0");
	}
}
