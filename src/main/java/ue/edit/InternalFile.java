package ue.edit;

import java.io.OutputStream;
import java.util.Vector;

import ue.Language;

/**
 * A file held inside an archive or a segment of an executable.
 */
public abstract class InternalFile
{
	private String NAME = "";
	private boolean CHANGED = false;

	public abstract void save(OutputStream out) throws Exception;

	public abstract Vector<String> check();

	/**
	 * @return the number of bytes save writes
	 */
	public abstract long getSize();

	public String getName()
	{
		return NAME;
	}

	public void setName(String name)
	{
		NAME = name;
	}

	public void markChanged()
	{
		CHANGED = true;
	}

	/**
	 * Called by the archive once the changes are written.
	 */
	public void markSaved()
	{
		CHANGED = false;
	}

	public boolean madeChanges()
	{
		return CHANGED;
	}

	/**
	 * Returns the text of key InternalFile.type with %1 the name and %2 the detail.
	 */
	public String getCheckIntegrityString(int type, String detail)
	{
		return Language.getString("InternalFile." + type).replace("%1", NAME).replace("%2", detail);
	}
}
