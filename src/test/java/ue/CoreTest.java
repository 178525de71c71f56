/*
 * Tests core pieces: the byte conversions in Tools, the tail and whole-array checks of
 * InternalSegment, the key fallback of Language, how UE.FILES opens each kind of game file and
 * fills its slots, and saving, checking and settings through MainWindow and Settings. Tests share
 * UE's static FILES and SETTINGS. Each test that needs game files first calls GameFolder.make,
 * which writes them into the temporary folder and resets UE.FILES and the gamepath setting.
 */
package ue;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ue.edit.CanBeEdited;
import ue.edit.exe.InternalSegment;
import ue.edit.exe.trek.Trek;
import ue.edit.res.ResFile;
import ue.edit.res.Stbof;
import ue.edit.res.stbof.sst.ShipList;
import ue.edit.sav.SavGame;
import ue.edit.snd.SndFile;
import ue.gui.MainWindow;
import ue.util.Tools;

public class CoreTest
{
	/**
	 * JUnit gives each test a fresh empty folder here, so written game files and saves never
	 * outlive the test.
	 */
	@TempDir
	File dir;

	@Test
	public void toolsConvert()
	{
		// With true the int is written low byte first: 0x201 gives 01 02 00 00. With false the
		// same value comes out high byte first as 00 00 02 01.
		assertArrayEquals(new byte[] {1, 2, 0, 0}, Tools.toByte(0x201, true));
		assertArrayEquals(new byte[] {0, 0, 2, 1}, Tools.toByte(0x201, false));
		// A negative value must survive the round trip, so all four bytes, sign included, are
		// kept.
		assertEquals(-5, Tools.toInt(Tools.toByte(-5, true), true));
		// In a little-endian read of {2, 1} the first byte is the low one, giving 0x0102.
		assertEquals((short) 0x102, Tools.toShort(new byte[] {2, 1}, true));
		assertEquals(2.5f, Tools.toFloat(Tools.toByte(2.5f, true), true));
		// A double takes eight bytes, and reading them back with the same byte order returns the
		// exact value.
		assertEquals(8, Tools.toByte(1.25, false).length);
		assertEquals(1.25, Tools.toDouble(Tools.toByte(1.25, false), false));
		// The second number is the array size and the third the most characters copied: three
		// letters fill the front of five bytes and the rest stay zero.
		assertArrayEquals(new byte[] {'a', 'b', 'c', 0, 0}, Tools.toByte("abcdef", 5, 3));
		// When the size is smaller than the limit, the size wins and only "ab" is copied.
		assertArrayEquals(new byte[] {'a', 'b'}, Tools.toByte("abcdef", 2, 9));
		byte[] b = {'x', 'y', 0, 'z', 'w'};
		// Reading stops at the first zero byte, so the trailing "zw" is not part of the result.
		assertEquals("xy", Tools.toASCII(b));
		assertEquals("zw", Tools.toASCII(b, 3, 2));
		// Starting at offset 1 with length 4 would cover y, 0, z, w, but the zero at offset 2 ends
		// the string after "y".
		assertEquals("y", Tools.toASCII(b, 1, 4));
	}

	@Test
	public void segmentChecks() throws Exception
	{
		// An empty subclass is enough, since only the inherited testLastBytes and checkIfValid are
		// under test.
		InternalSegment s = new InternalSegment()
		{
			public void save(OutputStream out)
			{
			}

			public Vector<String> check()
			{
				return new Vector<String>();
			}

			public long getSize()
			{
				return 0;
			}
		};
		byte[] data = {1, 2, 3};
		// testLastBytes compares the expected bytes with the end of the data: {2, 3} matches the
		// last two of {1, 2, 3}, and a null expectation passes.
		assertTrue(s.testLastBytes(data, new byte[] {2, 3}, true));
		assertTrue(s.testLastBytes(data, null, true));
		// With the last flag false a mismatch returns false. With it true, as below, it throws a
		// message listing both sides as two-digit upper-case hex: found "02 03" and expected "01
		// 1F".
		assertFalse(s.testLastBytes(data, new byte[] {1, 3}, false));
		Exception ex = assertThrows(Exception.class, () -> s.testLastBytes(data, new byte[] {1, 0x1F}, true));
		assertTrue(ex.getMessage().contains("02 03") && ex.getMessage().contains("01 1F"), ex.getMessage());
		// checkIfValid compares the whole array, so the shorter {1, 2} fails even though it
		// matches the start.
		assertTrue(s.checkIfValid(data, new byte[] {1, 2, 3}, true));
		assertFalse(s.checkIfValid(data, new byte[] {1, 2}, false));
		ex = assertThrows(Exception.class, () -> s.checkIfValid(data, new byte[] {1, 2, 4}, true));
		assertTrue(ex.getMessage().contains("01 02 03") && ex.getMessage().contains("01 02 04"), ex.getMessage());
	}

	@Test
	public void languageFallsBackToKey()
	{
		// An unknown key comes back unchanged, while a known one is translated.
		assertEquals("NoSuchClass.7", Language.getString("NoSuchClass.7"));
		assertNotEquals("ModifiedFilesGUI.22", Language.getString("ModifiedFilesGUI.22"));
	}

	@Test
	public void openPicksClassAndSlot() throws Exception
	{
		GameFolder.make(dir);
		// The class is chosen by file name: stbof.res becomes a Stbof held in slot 5, and trek.exe
		// becomes a Trek held in slot 6.
		CanBeEdited stbof = UE.FILES.open(new File(dir, "stbof.res"));
		assertTrue(stbof instanceof Stbof);
		assertSame(stbof, UE.FILES.getFile(5));
		assertTrue(UE.FILES.open(new File(dir, "trek.exe")) instanceof Trek);
		assertTrue(UE.FILES.getFile(6) instanceof Trek);
		assertTrue(UE.FILES.open(new File(dir, "english.snd")) instanceof SndFile);
		assertTrue(UE.FILES.open(new File(dir, "game.sav")) instanceof SavGame);
		// A copy with identical bytes but another name opens as a plain ResFile and leaves slot 5
		// holding the first Stbof.
		File other = new File(dir, "other.res");
		Files.copy(new File(dir, "stbof.res").toPath(), other.toPath());
		CanBeEdited res = UE.FILES.open(other);
		assertEquals(ResFile.class, res.getClass());
		assertSame(stbof, UE.FILES.getFile(5));

		File text = new File(dir, "notes.txt");
		Files.write(text.toPath(), new byte[] {1});
		// A .txt file is refused with an IOException.
		assertThrows(IOException.class, () -> UE.FILES.open(text));
		File bad = new File(dir, "bad");
		bad.mkdir();
		Files.write(new File(bad, "stbof.res").toPath(), new byte[] {1, 2, 3, 4});
		// A fresh manager starts with slot 5 empty, so the null check below shows that a failed
		// open of a four-byte stbof.res fills no slot.
		UE.FILES = new FileManager();
		assertThrows(IOException.class, () -> UE.FILES.open(new File(bad, "stbof.res")));
		assertNull(UE.FILES.getFile(5));
	}

	@Test
	public void openAllGameArchivesLeavesOutSavedGames() throws Exception
	{
		GameFolder.make(dir);
		UE.FILES.open(new File(dir, "game.sav"));
		UE.FILES.open(new File(dir, "trek.exe"));
		// The result holds stbof.res, trek.exe and english.snd in that order. The open saved game
		// is left out, and the Trek returned is the object held in slot 6.
		CanBeEdited[] all = UE.FILES.openAllGameArchives();
		assertEquals(3, all.length);
		assertTrue(all[0] instanceof Stbof);
		assertTrue(all[1] instanceof Trek);
		assertTrue(all[2] instanceof SndFile);
		assertSame(all[1], UE.FILES.getFile(6));
	}

	@Test
	public void savedGameFindsArchivesBesideIt() throws Exception
	{
		GameFolder.make(dir);
		File lone = new File(dir, "lone");
		lone.mkdir();
		Files.copy(new File(dir, "game.sav").toPath(), new File(lone, "game.sav").toPath());
		// A saved game in a folder without the archives yields none, while the one beside them
		// yields all three.
		UE.FILES.open(new File(lone, "game.sav"));
		assertEquals(0, UE.FILES.openAllGameArchives().length);
		UE.FILES.open(new File(dir, "game.sav"));
		assertEquals(3, UE.FILES.openAllGameArchives().length);
	}

	@Test
	public void saveWritesChangedArchive() throws Exception
	{
		GameFolder.make(dir);
		File file = new File(dir, "stbof.res");
		ShipList ships = (ShipList) UE.FILES.open(file).getInternalFile("shiplist.sst", true);
		ships.getShip(2).HULL_STRENGTH = 450;
		ships.markChanged();
		new MainWindow().save();
		// A new Stbof rereads the file from disk, so both the hull value and the change record
		// must come from the saved bytes.
		Stbof again = new Stbof(file);
		assertEquals(450, ((ShipList) again.getInternalFile("shiplist.sst", false)).getHullStr(2));
		// Saving records the edited entry in the archive's list of known changes.
		assertTrue(again.getKnownChanges().getAll()[0].containsFile("shiplist.sst"));
	}

	@Test
	public void checkListsMessages() throws Exception
	{
		GameFolder.make(dir);
		CanBeEdited stbof = UE.FILES.open(new File(dir, "stbof.res"));
		UE.FILES.open(new File(dir, "trek.exe"));
		MainWindow window = new MainWindow();
		// With nothing wrong the list shows a single line, the MainWindow.8 text.
		window.check();
		assertEquals(Language.getString("MainWindow.8"), messages(window).getModel().getElementAt(0));
		((ShipList) stbof.getInternalFile("shiplist.sst", true)).getShip(2).HULL_STRENGTH = -1;
		// With a hull of -1 the check shows exactly one line, prefixed by the archive name and
		// naming ship 2, Aurel Outpost, and the bad value.
		window.check();
		JList<?> list = messages(window);
		assertEquals(1, list.getModel().getSize());
		String text = list.getModel().getElementAt(0).toString();
		assertTrue(text.startsWith("stbof.res: ") && text.contains("Aurel Outpost") && text.contains("-1"), text);
	}

	private static JList<?> messages(MainWindow window)
	{
		// The message list is the view of the scroll pane that is the first child of the content
		// pane, so this helper breaks if the window layout changes.
		JScrollPane pane = (JScrollPane) ((JPanel) window.getContentPane()).getComponent(0);
		return (JList<?>) pane.getViewport().getView();
	}

	@Test
	public void workpathKeptAcrossStarts() throws Exception
	{
		File home = new File(System.getProperty("user.home"));
		home.mkdirs();
		// With no saved workpath, a freshly loaded Settings is expected to fall back to the user's
		// home folder.
		UE.SETTINGS.remove("workpath");
		UE.SETTINGS.save();
		assertEquals(home.getPath(), new Settings().getProperty("workpath"));
		// A workpath that is set and saved must come back when a new Settings is loaded.
		UE.SETTINGS.setProperty("workpath", dir.getPath());
		UE.SETTINGS.save();
		assertEquals(dir.getPath(), new Settings().getProperty("workpath"));
	}
}
