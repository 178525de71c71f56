package ue.edit;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

import ue.edit.mod.ModList;

/**
 * One opened game file.
 */
public interface CanBeEdited
{
	/**
	 * Returns the internal file already held, else a new one read from the file. With keep it is
	 * held from then on, so that its edits are saved.
	 */
	public InternalFile getInternalFile(String name, boolean keep) throws FileNotFoundException;

	/**
	 * Unsaved changes, or known changes listed.
	 */
	public boolean hasBeenModified();

	/**
	 * The list of known changes, or null where the file keeps none.
	 */
	public ModList getKnownChanges();

	public File toFile();

	public void markChanged();

	/**
	 * Writes each held, changed internal file back into the file on disk.
	 */
	public void save() throws Exception;

	/**
	 * The check() messages of all internal files of a known type.
	 */
	public Vector<String> check();
}
