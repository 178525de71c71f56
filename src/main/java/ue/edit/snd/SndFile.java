package ue.edit.snd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Vector;

import ue.Language;
import ue.edit.CanBeEdited;
import ue.edit.InternalFile;
import ue.edit.RawFile;
import ue.edit.mod.ModList;
import ue.util.Tools;

/**
 * A sound archive: an int count N, N pairs of ints (the offset from the file's start and the
 * length of each entry), then the WAV data. Entry n is named by its number. The known changes are
 * kept beside the archive, in a file named after it with .lst added.
 */
public class SndFile implements CanBeEdited
{
	private File FILE;

	private int[] OFFSET;

	private int[] LENGTH;

	private boolean CHANGED = false;

	/** The known changes */
	public ModList MODS;

	public SndFile(File file) throws IOException
	{
		FILE = file;
		try (RandomAccessFile in = new RandomAccessFile(file, "r"))
		{
			byte[] buf = new byte[4];
			in.readFully(buf);
			int count = Tools.toInt(buf, true);
			if (count < 0 || count > (in.length() - 4) / 8)
				throw new IOException(Language.getString("SndFile.0").replace("%1", file.getName()));

			OFFSET = new int[count];
			LENGTH = new int[count];
			for (int i = 0; i < count; i++)
			{
				in.readFully(buf);
				OFFSET[i] = Tools.toInt(buf, true);
				in.readFully(buf);
				LENGTH[i] = Tools.toInt(buf, true);
			}
		}

		File mods = getModFile();
		if (mods.isFile())
		{
			try (FileInputStream in = new FileInputStream(mods))
			{
				MODS = new ModList(in);
			}
		}
		else MODS = new ModList();
	}

	private File getModFile()
	{
		return new File(FILE.getPath() + ".lst");
	}

	private byte[] read(int id) throws IOException
	{
		if (id < 0 || id >= OFFSET.length)
			throw new IOException(Language.getString("SndFile.1").replace("%1", Integer.toString(id)).replace("%2", FILE.getName()));

		try (RandomAccessFile in = new RandomAccessFile(FILE, "r"))
		{
			byte[] data = new byte[LENGTH[id]];
			in.seek(OFFSET[id]);
			in.readFully(data);
			return data;
		}
	}

	/**
	 * Writes the bytes of entry id to a file.
	 */
	public void extract(int id, File to) throws IOException
	{
		Files.write(to.toPath(), read(id));
	}

	@Override
	public InternalFile getInternalFile(String name, boolean keep) throws FileNotFoundException
	{
		try
		{
			InternalFile file = new RawFile(read(Integer.parseInt(name)));
			file.setName(name);
			return file;
		}
		catch (NumberFormatException | IOException ex)
		{
			throw new FileNotFoundException(Language.getString("SndFile.1").replace("%1", name).replace("%2", FILE.getName()));
		}
	}

	/**
	 * The archive's own bytes hold nothing to edit, so only the known changes are written.
	 */
	@Override
	public void save() throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(getModFile()))
		{
			MODS.save(out);
		}
		CHANGED = false;
	}

	@Override
	public boolean hasBeenModified()
	{
		return CHANGED || !MODS.isEmpty();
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

	@Override
	public Vector<String> check()
	{
		return new Vector<String>();
	}
}
