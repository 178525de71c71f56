/*
 * Tests how the sound archive's modified names reach ModifiedFilesGUI, and how its entries are
 * extracted, removed, saved and read back. Before each test a fresh game folder is built in a
 * temporary directory, a new main window is set, and english.snd is opened through UE.FILES. The
 * window is disposed after each test. The static helpers borrowed from ModifiedFilesTest read the
 * window's private list and combo box by reflection.
 */
package ue.edit.snd;

import static org.junit.jupiter.api.Assertions.*;
import static ue.gui.ModifiedFilesTest.field;
import static ue.gui.ModifiedFilesTest.items;
import static ue.gui.ModifiedFilesTest.select;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ue.FileManager;
import ue.GameFolder;
import ue.Language;
import ue.UE;
import ue.gui.MainWindow;
import ue.gui.ModifiedFilesGUI;

public class SndFileTest
{
	@TempDir
	File dir;

	SndFile snd;

	ModifiedFilesGUI gui;

	@BeforeEach
	public void open() throws Exception
	{
		GameFolder.make(dir);
		UE.WINDOW = new MainWindow();
		snd = (SndFile) UE.FILES.open(new File(dir, "english.snd"));
	}

	@AfterEach
	public void close()
	{
		if (gui != null) gui.dispose();
	}

	/**
	 * Puts the name into MODS and marks the archive changed, then selects combo entry 2, which
	 * refills the window's list from the archive so the new name can be checked.
	 */
	private void add(String name) throws Exception
	{
		snd.MODS.add(name);
		snd.markChanged();
		select(gui, 2);
	}

	@Test
	public void selectedShowsNotModified() throws Exception
	{
		gui = new ModifiedFilesGUI(snd);
		// An unchanged archive shows text 22 instead of names. Joining the rows with spaces lets
		// the comparison hold however that text is split across list rows.
		assertEquals(Language.getString("ModifiedFilesGUI.22"), String.join(" ", items(gui)));
	}

	@Test
	public void addedNameListed() throws Exception
	{
		gui = new ModifiedFilesGUI(snd);
		add("1");
		assertEquals(List.of("1"), items(gui));
	}

	@Test
	public void extractWritesEntryBytes() throws Exception
	{
		gui = new ModifiedFilesGUI(snd);
		gui.extract(snd, new String[] {"1"}, dir);
		byte[] all = Files.readAllBytes(new File(dir, "english.snd").toPath());
		// Entry 1 must come out byte for byte as the 344-byte slice of english.snd that starts at
		// offset 464, so the written wav is the raw stored data with nothing added or rewritten.
		assertArrayEquals(Arrays.copyOfRange(all, 464, 464 + 344), Files.readAllBytes(new File(dir, "1.wav").toPath()));
	}

	@Test
	public void removeDropsName() throws Exception
	{
		gui = new ModifiedFilesGUI(snd);
		add("1");
		((JList<?>) field(gui, "lstFILE")).setSelectedIndex(0);
		((JButton) field(gui, "btnREM")).doClick();
		// Removing the selected name must clear it from MODS as well as from the list, not only
		// from the view.
		assertTrue(snd.MODS.isEmpty());
		assertEquals(List.of(), items(gui));
	}

	@Test
	public void savedNameListedAfterOpeningAgain() throws Exception
	{
		snd.MODS.add("0");
		snd.markChanged();
		new MainWindow().save();
		// A new FileManager holds no open archives, so the following open has to read the saved
		// file from disk rather than reuse the changed object in memory.
		UE.FILES = new FileManager();
		gui = new ModifiedFilesGUI(UE.FILES.open(new File(dir, "english.snd")));
		assertEquals(List.of("0"), items(gui));
	}

	@Test
	public void extractOfMissingNumberThrows()
	{
		File to = new File(dir, "2.wav");
		// Number 2 is expected to be absent from the archive. The exception message must name it,
		// and the target file must not be created before the failure.
		IOException ex = assertThrows(IOException.class, () -> snd.extract(2, to));
		assertTrue(ex.getMessage().contains("2"), ex.getMessage());
		assertFalse(to.exists());
	}
}
