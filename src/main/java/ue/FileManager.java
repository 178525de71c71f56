package ue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import ue.edit.CanBeEdited;
import ue.edit.exe.trek.Trek;
import ue.edit.res.ResFile;
import ue.edit.res.Stbof;
import ue.edit.sav.SavGame;
import ue.edit.snd.SndFile;

/**
 * The open files, each in a slot: stbof.res in slot 5, trek.exe in slot 6, every other file in
 * the first free slot after them.
 */
public class FileManager
{
	private static final String[] GAME_ARCHIVES = {"stbof.res", "trek.exe", "english.snd"};

	private Vector<CanBeEdited> FILE = new Vector<CanBeEdited>();

	/**
	 * Opens a file with the class its name calls for.
	 */
	public CanBeEdited open(File file) throws IOException
	{
		for (CanBeEdited open : FILE)
			if (open != null && open.toFile().getAbsoluteFile().equals(file.getAbsoluteFile())) return open;

		String name = file.getName().toLowerCase();
		CanBeEdited opened;
		int slot = -1;
		if (name.equals("stbof.res"))
		{
			opened = new Stbof(file);
			slot = 5;
		}
		else if (name.equals("trek.exe"))
		{
			opened = new Trek(file);
			slot = 6;
		}
		else if (name.endsWith(".snd")) opened = new SndFile(file);
		else if (name.endsWith(".sav")) opened = new SavGame(file);
		else if (name.endsWith(".res")) opened = new ResFile(file);
		else throw new IOException(Language.getString("FileManager.0").replace("%1", file.getName()));

		if (slot < 0)
		{
			slot = 7;
			while (getFile(slot) != null) slot++;
		}
		if (FILE.size() <= slot) FILE.setSize(slot + 1);
		FILE.set(slot, opened);

		// a saved game beside the game archives takes their folder as the game folder too
		for (String archive : GAME_ARCHIVES)
			if (archive.equals(name) || (opened instanceof SavGame && new File(file.getAbsoluteFile().getParentFile(), archive).isFile()))
				UE.SETTINGS.setProperty("gamepath", file.getAbsoluteFile().getParent());
		return opened;
	}

	/**
	 * @return the open file in that slot, or null
	 */
	public CanBeEdited getFile(int slot)
	{
		return (slot >= 0 && slot < FILE.size()) ? FILE.get(slot) : null;
	}

	/**
	 * @return every open file, in slot order
	 */
	public CanBeEdited[] getOpenFiles()
	{
		ArrayList<CanBeEdited> files = new ArrayList<CanBeEdited>();
		for (CanBeEdited file : FILE)
			if (file != null) files.add(file);
		return files.toArray(new CanBeEdited[0]);
	}

	/**
	 * Opens the game archives of the game folder that are there and not yet open.
	 * @return every open file but saved games, in slot order
	 */
	public CanBeEdited[] openAllGameArchives()
	{
		String path = UE.SETTINGS.getProperty("gamepath");
		if (path != null)
		{
			for (String archive : GAME_ARCHIVES)
			{
				File file = new File(path, archive);
				if (!file.isFile() || isOpen(archive)) continue;
				try
				{
					open(file);
				}
				catch (IOException ex)
				{
					UE.displayError(ex);
				}
			}
		}

		ArrayList<CanBeEdited> files = new ArrayList<CanBeEdited>();
		for (CanBeEdited file : getOpenFiles())
			if (!(file instanceof SavGame)) files.add(file);
		return files.toArray(new CanBeEdited[0]);
	}

	private boolean isOpen(String name)
	{
		for (CanBeEdited file : getOpenFiles())
			if (file.toFile().getName().equalsIgnoreCase(name)) return true;
		return false;
	}
}
