package ue.edit.res;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ue.Language;
import ue.edit.CanBeEdited;
import ue.edit.InternalFile;
import ue.edit.RawFile;
import ue.edit.mod.ModList;

/**
 * A .res archive: a ZIP archive of internal files, with the list of known changes in mod.lst.
 */
public class ResFile implements CanBeEdited
{
	private File FILE;

	/** The bytes of each entry, in archive order */
	private LinkedHashMap<String, byte[]> ENTRY = new LinkedHashMap<String, byte[]>();

	/** The internal files held, by lower case name */
	private HashMap<String, InternalFile> HELD = new HashMap<String, InternalFile>();

	private boolean CHANGED = false;

	/** The known changes */
	public ModList MODS;

	public ResFile(File file) throws IOException
	{
		FILE = file;
		try (ZipFile zip = new ZipFile(file))
		{
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) continue;
				try (InputStream in = zip.getInputStream(entry))
				{
					ENTRY.put(entry.getName(), in.readAllBytes());
				}
			}
		}

		String mods = find("mod.lst");
		MODS = (mods == null) ? new ModList() : new ModList(new ByteArrayInputStream(ENTRY.get(mods)));
	}

	/**
	 * Builds the internal file of a known type.
	 * @param name the entry name in lower case
	 * @return null for a name of no known type
	 */
	protected InternalFile create(String name, InputStream in) throws Exception
	{
		return null;
	}

	private String find(String name)
	{
		for (String key : ENTRY.keySet())
			if (key.equalsIgnoreCase(name)) return key;
		return null;
	}

	@Override
	public InternalFile getInternalFile(String name, boolean keep) throws FileNotFoundException
	{
		String key = name.toLowerCase();
		InternalFile file = HELD.get(key);
		if (file != null) return file;

		String entry = find(name);
		if (entry == null)
			throw new FileNotFoundException(Language.getString("ResFile.0").replace("%1", name).replace("%2", FILE.getName()));

		try
		{
			file = create(key, new ByteArrayInputStream(ENTRY.get(entry)));
		}
		catch (Exception ex)
		{
			FileNotFoundException error = new FileNotFoundException(Language.getString("ResFile.1").replace("%1", entry).replace("%2", String.valueOf(ex.getMessage())));
			error.initCause(ex);
			throw error;
		}
		if (file == null) file = new RawFile(ENTRY.get(entry));
		file.setName(entry);

		if (keep) HELD.put(key, file);
		return file;
	}

	public boolean hasInternalFile(String name)
	{
		return find(name) != null;
	}

	/**
	 * @return for each entry the filter accepts, an array whose index 0 is its name
	 */
	public Enumeration<String[]> getFiles(FilenameFilter filter)
	{
		Vector<String[]> names = new Vector<String[]>();
		for (String key : ENTRY.keySet())
			if (filter.accept(FILE, key)) names.add(new String[] {key});
		return names.elements();
	}

	/**
	 * Adds each changed file to the known changes, writes them as mod.lst and saves the archive.
	 */
	@Override
	public void save() throws Exception
	{
		for (InternalFile file : HELD.values())
			if (file.madeChanges()) MODS.add(file.getName());

		ByteArrayOutputStream mods = new ByteArrayOutputStream();
		MODS.save(mods);
		String name = find("mod.lst");
		ENTRY.put((name == null) ? "mod.lst" : name, mods.toByteArray());

		write();
	}

	/**
	 * Writes the archive with each held, changed file serialised again and every other entry as
	 * it was.
	 */
	protected void write() throws Exception
	{
		for (InternalFile file : HELD.values())
		{
			if (!file.madeChanges()) continue;
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			file.save(data);
			ENTRY.put(file.getName(), data.toByteArray());
		}

		File temp = new File(FILE.getPath() + ".tmp");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(temp)))
		{
			for (String key : ENTRY.keySet())
			{
				zip.putNextEntry(new ZipEntry(key));
				zip.write(ENTRY.get(key));
				zip.closeEntry();
			}
		}
		Files.move(temp.toPath(), FILE.toPath(), StandardCopyOption.REPLACE_EXISTING);

		for (InternalFile file : HELD.values())
			file.markSaved();
		CHANGED = false;
	}

	/**
	 * @return whether there are changes not yet written
	 */
	protected boolean unsaved()
	{
		if (CHANGED) return true;
		for (InternalFile file : HELD.values())
			if (file.madeChanges()) return true;
		return false;
	}

	@Override
	public boolean hasBeenModified()
	{
		return unsaved() || !MODS.isEmpty();
	}

	@Override
	public ModList getKnownChanges()
	{
		return MODS;
	}

	@Override
	public File toFile()
	{
		return FILE;
	}

	@Override
	public void markChanged()
	{
		CHANGED = true;
	}

	/**
	 * The check() messages of every entry of a known type.
	 */
	@Override
	public Vector<String> check()
	{
		Vector<String> messages = new Vector<String>();
		for (String key : new ArrayList<String>(ENTRY.keySet()))
		{
			try
			{
				InternalFile file = getInternalFile(key, true);
				if (!(file instanceof RawFile)) messages.addAll(file.check());
			}
			catch (FileNotFoundException ex)
			{
				messages.add(ex.getMessage());
			}
		}
		return messages;
	}
}
