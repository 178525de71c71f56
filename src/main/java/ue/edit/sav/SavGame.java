/*
 * Uses ResFile's ZIP handling for a saved game but parses its own map entries and drops the
 * mod.lst step: save writes only the archive, getKnownChanges is null, and hasBeenModified reports
 * only unsaved changes.
 */
package ue.edit.sav;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ue.edit.InternalFile;
import ue.edit.mod.ModList;
import ue.edit.res.ResFile;
import ue.edit.sav.files.OutpostLst;
import ue.edit.sav.files.SectorLst;
import ue.edit.sav.files.StellInfo;
import ue.edit.sav.files.StrcInfo;
import ue.edit.sav.files.SystInfo;

/**
 * A saved game: a ZIP archive of the map files. Unlike a .res archive it keeps no list of known
 * changes.
 */
public class SavGame extends ResFile
{
	public SavGame(File file) throws IOException
	{
		super(file);
	}

	@Override
	protected InternalFile create(String name, InputStream in) throws Exception
	{
		if (name.equals("sector.lst")) return new SectorLst(in, this);
		if (name.equals("outpost.lst")) return new OutpostLst(in);
		// Names arrive in lower case, so an entry named stellInfo matches here.
		if (name.equals("stellinfo")) return new StellInfo(in);
		if (name.equals("systinfo")) return new SystInfo(in);
		if (name.equals("strcinfo")) return new StrcInfo(in);
		return null;
	}

	@Override
	public void save() throws Exception
	{
		// Skips ResFile.save, so no mod.lst entry is updated or added.
		write();
	}

	@Override
	public ModList getKnownChanges()
	{
		return null;
	}

	@Override
	public boolean hasBeenModified()
	{
		return unsaved();
	}
}
