/*
 * Tests ModifiedFilesGUI against the resource archive: which open files the combo box offers, what
 * the list shows for unchanged, changed-but-unknown and changed archives, how removal updates both
 * the list and MODS, and how entries are extracted. Each test first builds a fresh game folder and
 * opens stbof.res. The window is disposed afterwards. The static helpers field, items and select
 * reach the window's private Swing fields by reflection and are shared with SndFileTest.
 */
package ue.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ue.GameFolder;
import ue.Language;
import ue.UE;
import ue.edit.CanBeEdited;
import ue.edit.res.Stbof;

public class ModifiedFilesTest
{
	@TempDir
	File dir;

	Stbof stbof;

	ModifiedFilesGUI gui;

	@BeforeEach
	public void open() throws Exception
	{
		GameFolder.make(dir);
		UE.WINDOW = new MainWindow();
		stbof = (Stbof) UE.FILES.open(new File(dir, "stbof.res"));
	}

	@AfterEach
	public void close()
	{
		if (gui != null) gui.dispose();
	}

	/** A private Swing field of the window: lstFILE, cmbFILE or btnREM. */
	@SuppressWarnings("unchecked")
	public static <T> T field(ModifiedFilesGUI gui, String name) throws Exception
	{
		// getDeclaredField finds only fields declared in ModifiedFilesGUI itself, and
		// setAccessible lifts the private modifier. The unchecked cast means a wrong type surfaces
		// as a ClassCastException where the caller assigns the result.
		Field f = ModifiedFilesGUI.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(gui);
	}

	public static List<String> items(ModifiedFilesGUI gui) throws Exception
	{
		// Reads the list model rather than the rendered rows, turning each element into its
		// toString text in model order.
		JList<?> list = field(gui, "lstFILE");
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			items.add(list.getModel().getElementAt(i).toString());
		return items;
	}

	/** Selects the archive in the combo box, which refills the list. */
	public static void select(ModifiedFilesGUI gui, int index) throws Exception
	{
		JComboBox<?> box = field(gui, "cmbFILE");
		// Setting the index fires the combo's selection handling just as a user choice would. That
		// handling is what the callers rely on to rebuild the list.
		box.setSelectedIndex(index);
	}

	@Test
	public void comboListsOpenArchives() throws Exception
	{
		CanBeEdited trek = UE.FILES.open(new File(dir, "trek.exe"));
		UE.FILES.open(new File(dir, "game.sav"));
		gui = new ModifiedFilesGUI(trek);
		JComboBox<?> box = field(gui, "cmbFILE");
		// Stbof is open from setup and trek.exe and game.sav are opened here, yet the box is
		// expected to offer stbof.res, trek.exe and english.snd. The archive passed to the
		// constructor, trek.exe, must start out selected at index 1.
		assertEquals(3, box.getItemCount());
		assertTrue(box.getItemAt(0).toString().endsWith("stbof.res"));
		assertTrue(box.getItemAt(1).toString().endsWith("trek.exe"));
		assertTrue(box.getItemAt(2).toString().endsWith("english.snd"));
		assertEquals(1, box.getSelectedIndex());
	}

	@Test
	public void listShowsChangesOrText() throws Exception
	{
		gui = new ModifiedFilesGUI(stbof);
		// With no changes the list shows only text 22 and is disabled, so nothing in it can be
		// selected.
		assertEquals(Language.getString("ModifiedFilesGUI.22"), String.join(" ", items(gui)));
		assertFalse(((JList<?>) field(gui, "lstFILE")).isEnabled());

		CanBeEdited trek = UE.FILES.getFile(6);
		trek.markChanged();
		// File 6 is marked changed but reports null known changes, which is the case in which the
		// window must show text 21 in place of names.
		assertNull(trek.getKnownChanges());
		select(gui, 1);
		assertEquals(Language.getString("ModifiedFilesGUI.21"), String.join(" ", items(gui)));

		stbof.MODS.add("race.rst");
		stbof.MODS.add("edifice.bst");
		select(gui, 0);
		// The two names were added race.rst first, yet they are expected in sorted order.
		// Reselecting index 0 is needed to make the window reread MODS.
		assertEquals(List.of("edifice.bst", "race.rst"), items(gui));
		assertTrue(((JList<?>) field(gui, "lstFILE")).isEnabled());
	}

	@Test
	public void removeDropsSelectedNames() throws Exception
	{
		stbof.MODS.add("race.rst");
		stbof.MODS.add("edifice.bst");
		gui = new ModifiedFilesGUI(stbof);
		((JList<?>) field(gui, "lstFILE")).setSelectedIndex(0);
		((JButton) field(gui, "btnREM")).doClick();
		// Index 0 is edifice.bst because the list is sorted, so removing it leaves race.rst. The
		// name must also be gone from the first entry of MODS.getAll().
		assertEquals(List.of("race.rst"), items(gui));
		assertFalse(stbof.MODS.getAll()[0].containsFile("edifice.bst"));
		assertTrue(((JButton) field(gui, "btnEXT_ALL")).isEnabled());
		((JList<?>) field(gui, "lstFILE")).setSelectedIndex(0);
		((JButton) field(gui, "btnREM")).doClick();
		// Extract-all stays enabled while a name remains and turns off once the list is empty.
		assertFalse(((JButton) field(gui, "btnEXT_ALL")).isEnabled());
	}

	@Test
	public void extractWritesEntries() throws Exception
	{
		gui = new ModifiedFilesGUI(stbof);
		File to = new File(dir, "out");
		to.mkdir();
		gui.extract(stbof, new String[] {"race.rst", "ship.hob"}, to);
		try (ZipFile zip = new ZipFile(new File(dir, "stbof.res")))
		{
			for (String name : new String[] {"race.rst", "ship.hob"})
			{
				byte[] expected = zip.getInputStream(zip.getEntry(name)).readAllBytes();
				// Each extracted file is compared with the same entry read straight from the zip,
				// so extraction must copy entry bytes unchanged.
				assertArrayEquals(expected, Files.readAllBytes(new File(to, name).toPath()), name);
			}
		}
		// Exactly two files in the output folder shows that extraction writes only the requested
		// names.
		assertEquals(2, to.list().length);
	}
}
