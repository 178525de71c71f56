package ue.edit.res.stbof.bst;

import java.io.IOException;
import java.io.InputStream;

import ue.edit.res.stbof.NameTable;
import ue.exception.InvalidArgumentsException;

/**
 * The building names of edifice.bst: records of a 40-byte name.
 */
public class Edifice extends NameTable
{
	public Edifice(InputStream stream) throws IOException
	{
		super(stream, 40);
	}

	public String getName(int id) throws InvalidArgumentsException
	{
		return get(id, "Edifice.0");
	}
}
