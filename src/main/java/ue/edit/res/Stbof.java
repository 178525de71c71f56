/*
 * Picks the parser for each known entry of stbof.res; ResFile passes the name in lower case, so
 * these tests ignore the case of the archive's names. Any other entry gives null and ResFile keeps
 * it as raw bytes.
 */
package ue.edit.res;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ue.edit.InternalFile;
import ue.edit.res.stbof.bst.Edifice;
import ue.edit.res.stbof.dic.Lexicon;
import ue.edit.res.stbof.hob.HobFile;
import ue.edit.res.stbof.lst.PaletteList;
import ue.edit.res.stbof.lst.Texture;
import ue.edit.res.stbof.rst.RaceRst;
import ue.edit.res.stbof.smt.Objstruc;
import ue.edit.res.stbof.sst.ShipList;
import ue.edit.res.stbof.sst.ShipRace;

/**
 * The resource archive stbof.res.
 */
public class Stbof extends ResFile
{
	public Stbof(File file) throws IOException
	{
		super(file);
	}

	@Override
	protected InternalFile create(String name, InputStream in) throws Exception
	{
		// Texture is the only parser here also given the archive itself.
		if (name.equals("texture.lst")) return new Texture(in, this);
		if (name.equals("palette.lst")) return new PaletteList(in);
		// Every entry ending in .hob goes to HobFile, whatever its name.
		if (name.endsWith(".hob")) return new HobFile(in);
		if (name.equals("shiplist.sst")) return new ShipList(in);
		if (name.equals("shiprace.sst")) return new ShipRace(in);
		if (name.equals("lexicon.dic")) return new Lexicon(in);
		if (name.equals("race.rst")) return new RaceRst(in);
		if (name.equals("objstruc.smt")) return new Objstruc(in);
		if (name.equals("edifice.bst")) return new Edifice(in);
		return null;
	}
}
