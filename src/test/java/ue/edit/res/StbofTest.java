/*
 * Tests the stbof.res editor and its entries: texture list, palette list, hob model, ship list,
 * ship race, and the ModList kept in mod.lst. Helpers read the archive as a zip into an ordered
 * map of entry names to bytes, rewrite it from such a map, and build little-endian entry bytes by
 * hand, so tests can plant exact layouts. The main test saves edits through the main window and
 * reopens. It then checks that only the edited entries changed and that mod.lst records them.
 */
package ue.edit.res;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ue.FileManager;
import ue.GameFolder;
import ue.Language;
import ue.UE;
import ue.edit.mod.Mod;
import ue.edit.mod.ModList;
import ue.edit.res.stbof.hob.HobFile;
import ue.edit.res.stbof.lst.PaletteList;
import ue.edit.res.stbof.lst.Texture;
import ue.edit.res.stbof.sst.Ship;
import ue.edit.res.stbof.sst.ShipList;
import ue.edit.res.stbof.sst.ShipRace;
import ue.gui.MainWindow;
import ue.util.GifColorMap;
import ue.util.ID;

public class StbofTest
{
	@TempDir
	File dir;

	static Map<String, byte[]> entries(File f) throws IOException
	{
		// A LinkedHashMap keeps the archive's entry order, so zip can write the entries back in
		// the same order.
		Map<String, byte[]> m = new LinkedHashMap<>();
		try (ZipFile z = new ZipFile(f))
		{
			for (ZipEntry e : z.stream().toList())
				m.put(e.getName(), z.getInputStream(e).readAllBytes());
		}
		return m;
	}

	static void zip(File f, Map<String, byte[]> m) throws IOException
	{
		// Replaces the whole file with the map's entries, in the map's order.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f)))
		{
			for (String k : m.keySet())
			{
				z.putNextEntry(new ZipEntry(k));
				z.write(m.get(k));
			}
		}
	}

	static ByteBuffer le(int size)
	{
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static ByteArrayInputStream in(ByteBuffer b)
	{
		return new ByteArrayInputStream(b.array());
	}

	static ByteBuffer hob(int size, int address, int count)
	{
		// Total size goes at offset 0, the model data address at 4 and the texture count at 24;
		// all other bytes stay zero.
		return le(size).putInt(size).putInt(address).putInt(24, count);
	}

	static ByteBuffer textures(String... names)
	{
		// The count comes first, then for each name its index and the name cut or zero-padded to
		// 32 bytes, then -1. That gives 8 bytes plus 36 per name.
		ByteBuffer b = le(8 + 36 * names.length).putInt(names.length);
		for (int i = 0; i < names.length; i++)
			b.putInt(i).put(Arrays.copyOf(names[i].getBytes(), 32));
		return b.putInt(-1);
	}

	static Stbof open(File dir) throws IOException
	{
		// A fresh FileManager makes each call read stbof.res from disk.
		UE.FILES = new FileManager();
		return (Stbof) UE.FILES.open(new File(dir, "stbof.res"));
	}

	@Test
	void editSaveAndReopen() throws Exception
	{
		GameFolder.make(dir);
		Map<String, byte[]> before = entries(new File(dir, "stbof.res"));
		Stbof s = open(dir);
		Texture t = (Texture) s.getInternalFile("texture.lst", true);
		// Removing entry 1 frees that index, which set fills again. add then appends at index 3,
		// after the three entries the folder's list holds.
		t.remove(1);
		assertEquals(1, t.getUnusedIndex());
		t.set(1, "new.gif");
		assertEquals(3, t.add("more.gif"));
		PaletteList p = (PaletteList) s.getInternalFile("palette.lst", true);
		// 1024 zero bytes, read as 256 colours of four bytes each, give an all-black map.
		GifColorMap black = new GifColorMap(new ByteArrayInputStream(new byte[1024]), 256, true);
		// After trim and the reopen, entries 0 to 2 share palette 0 and only the black entry 3
		// uses palette 1, two palettes in all.
		p.setColorMap(1, p.getColorMap(0));
		p.setColorMap(3, black);
		p.trim(t);
		HobFile h = (HobFile) s.getInternalFile("ship.hob", true);
		h.setModelSize(4);
		h.setModelPlacement(new float[] {-2, 2, -3, 3, -4, 4});
		h.setTextureID(1, 2);
		ShipList sl = (ShipList) s.getInternalFile("shiplist.sst", true);
		sl.getShip(2).HULL_STRENGTH = 600;
		sl.markChanged();
		((ShipRace) s.getInternalFile("shiprace.sst", true)).setShipStarts(new int[] {0, 3, 7, 7, 7});
		new MainWindow().save();

		Map<String, byte[]> after = entries(new File(dir, "stbof.res"));
		List<String> edited = List.of("texture.lst", "palette.lst", "ship.hob", "shiplist.sst", "shiprace.sst");
		// Saving adds exactly one entry, mod.lst, and every entry not edited must keep identical
		// bytes.
		assertTrue(after.containsKey("mod.lst"));
		assertEquals(before.size() + 1, after.size());
		for (String k : before.keySet())
			if (!edited.contains(k)) assertArrayEquals(before.get(k), after.get(k), k);
		s = open(dir);
		t = (Texture) s.getInternalFile("texture.lst", true);
		assertEquals(List.of("hull.gif", "new.gif", "sun2.gif", "more.gif"), List.of(t.getEntries()));
		p = (PaletteList) s.getInternalFile("palette.lst", true);
		assertEquals(2, p.getPalettesNum());
		assertEquals(List.of(0, 0, 0, 1), List.of(p.getPaletteIndex(0), p.getPaletteIndex(1), p.getPaletteIndex(2), p.getPaletteIndex(3)));
		assertEquals(black, p.getColorMap(3));
		h = (HobFile) s.getInternalFile("ship.hob", true);
		assertEquals(4f, h.getModelSize());
		assertArrayEquals(new float[] {-2, 2, -3, 3, -4, 4}, h.getModelPlacement());
		assertEquals(2, h.getTextureID(1));
		assertEquals(600, ((ShipList) s.getInternalFile("shiplist.sst", true)).getHullStr(2));
		ByteArrayOutputStream race = new ByteArrayOutputStream();
		s.getInternalFile("shiprace.sst", true).save(race);
		// The ship race entry saves as exactly the five starts, each a little-endian int.
		assertArrayEquals(le(20).putInt(0).putInt(3).putInt(7).putInt(7).putInt(7).array(), race.toByteArray());
		// The first known change must list every edited entry.
		Mod mod = s.getKnownChanges().getAll()[0];
		for (String k : edited)
			assertTrue(mod.containsFile(k), k);
	}

	@Test
	void checkListsMessages() throws Exception
	{
		GameFolder.make(dir);
		File f = new File(dir, "stbof.res");
		Map<String, byte[]> m = entries(f);
		// 130 textures are set against a palette list of 129 entries, whose last index, 999, has
		// no palette among the 128 stored.
		String[] names = new String[130];
		Arrays.setAll(names, i -> "t" + i + ".gif");
		m.put("texture.lst", textures(names).array());
		// The palette list layout is the entry count, one int palette index per entry, the palette
		// count, then 1024 bytes per palette. Here that is 8 + 129 * 4 + 128 * 1024 bytes.
		ByteBuffer b = le(8 + 129 * 4 + 128 * 1024).putInt(129);
		for (int i = 0; i < 128; i++)
			b.putInt(i);
		m.put("palette.lst", b.putInt(999).putInt(128).array());
		zip(f, m);
		Stbof s = open(dir);
		((HobFile) s.getInternalFile("ship.hob", true)).setModelSize(0);
		((ShipList) s.getInternalFile("shiplist.sst", true)).getShip(2).HULL_STRENGTH = -5;
		MainWindow w = new MainWindow();
		w.check();
		JList<?> list = (JList<?>) ((JScrollPane) w.getContentPane().getComponent(0)).getViewport().getView();
		Set<Object> shown = new HashSet<>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			shown.add(list.getModel().getElementAt(i));
		Set<Object> expected = new HashSet<>();
		// Five lines are expected, each prefixed by the archive name: Texture.0 with 1,
		// PaletteList.1 with index 999, PaletteList.2, HobFile.4 with the size as 0.0, and Ship.14
		// with hull -5 on Aurel Outpost.
		for (String message : new String[] {msg("Texture.0", "texture.lst", "1"), msg("PaletteList.1", "palette.lst", "999"),
				msg("PaletteList.2", "palette.lst", ""), msg("HobFile.4", "0.0", ""), msg("Ship.14", "shiplist.sst", "Aurel Outpost").replace("%3", "-5")})
			expected.add("stbof.res: " + message);
		assertEquals(expected, shown);
		assertEquals(5, list.getModel().getSize());
		// After the check, entry 128, stored as 999, reads back as palette 0.
		assertEquals(0, ((PaletteList) s.getInternalFile("palette.lst", true)).getPaletteIndex(128));
	}

	static String msg(String key, String a, String b)
	{
		return Language.getString(key).replace("%1", a).replace("%2", b);
	}

	@Test
	void modList() throws Exception
	{
		ModList list = new ModList();
		// The list's own file name is refused. A plain file name is accepted but does not count as
		// a mod.
		assertFalse(list.add("mod.lst"));
		assertTrue(list.add("a.lst"));
		assertFalse(list.hasMod());
		Mod mod = new Mod("M", "1", "me", "note", 5);
		mod.add("a.lst");
		mod.add("b.lst");
		// a.lst, listed without a mod, is reported under the Mod.0 label. Each hit line gives the
		// owner followed by the clashing files in parentheses.
		assertEquals(Language.getString("Mod.0") + "   (a.lst)\n", list.checkHits(mod));
		list.add(mod);
		// c.lst, added to the mod after it joined the list, is not reported below; only b.lst is.
		mod.add("c.lst");
		Mod probe = new Mod();
		probe.add("b.lst");
		probe.add("c.lst");
		assertEquals("M  1 (b.lst)\n", list.checkHits(probe));
		assertEquals(0, list.indexOf(mod));
		assertTrue(list.hasMod());
		Mod other = new Mod("N", "2", "you", "", 0);
		other.add("d.lst");
		list.add(other);
		assertEquals(1, list.indexOf(other));
		assertFalse(list.isLast(mod));
		assertTrue(list.isLast(other));
		assertEquals(2, list.getModNum());
		// A mod with the same name but another version is not found.
		assertEquals(-1, list.indexOf(new Mod("M", "9", "me", "", 0)));
		// After b.lst is removed, no file of the probe is reported any more.
		list.remove("b.lst");
		assertEquals("", list.checkHits(probe));

		// Saving, reading and saving again must give identical bytes, the same ID and the mods in
		// the same order.
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		list.save(saved);
		ModList read = new ModList(new ByteArrayInputStream(saved.toByteArray()));
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		read.save(again);
		assertArrayEquals(saved.toByteArray(), again.toByteArray());
		assertEquals(list.ID, read.ID);
		assertEquals(List.of(list.getAll()), List.of(read.getAll()));
		assertEquals(1, read.indexOf(other));

		// After the mod is removed, none of its files is reported, a.lst included.
		assertTrue(list.remove(mod));
		assertEquals(1, list.getModNum());
		assertEquals("", list.checkHits(mod));
	}

	@Test
	void corruptEntriesRefused() throws Exception
	{
		// The archive holds only these two entries: a hob whose address 100 lies before the
		// accepted range, and a palette list claiming 1000 entries in 8 bytes.
		zip(new File(dir, "stbof.res"), Map.of("ship.hob", hob(128, 100, 0).array(), "palette.lst", le(8).putInt(1000).array()));
		Stbof s = open(dir);
		String[][] cases = {{"ship.hob", Language.getString("HobFile.5").replace("%1", "")},
				{"palette.lst", msg("PaletteList.3", "1000", "")}};
		for (String[] c : cases)
		{
			// Opening a corrupt entry is expected to throw a FileNotFoundException that carries
			// the reading error's text and keeps the IOException as its cause.
			FileNotFoundException ex = assertThrows(FileNotFoundException.class, () -> s.getInternalFile(c[0], true));
			assertTrue(ex.getMessage().contains(c[1]), ex.getMessage());
			assertInstanceOf(IOException.class, ex.getCause(), c[0]);
		}
	}

	@Test
	void hobAndPaletteBounds() throws Exception
	{
		String address = Language.getString("HobFile.5").replace("%1", "");
		// For a size of 128, addresses 107 and 129 are refused; the accepted ones in these tests
		// run from 108 up to the size.
		for (ByteBuffer b : new ByteBuffer[] {hob(128, 107, 0), hob(128, 129, 0)})
			assertEquals(address, assertThrows(IOException.class, () -> new HobFile(in(b))).getMessage());
		// Texture counts of -1 and 4 are refused with HobFile.0 naming the count, while 3 is
		// accepted.
		for (int count : new int[] {-1, 4})
			assertEquals(Language.getString("HobFile.0").replace("%1", "" + count),
					assertThrows(IOException.class, () -> new HobFile(in(hob(128, 116, count)))).getMessage());
		assertEquals(3, new HobFile(in(hob(128, 116, 3))).numberOfTextures());
		// A hob whose address equals its size of 108 opens, and getSize reports the size header.
		assertEquals(108, new HobFile(in(hob(108, 108, 0))).getSize());

		// Three entries need 8 + 3 * 4 = 20 bytes, so 12 bytes are refused, while 16 bytes hold
		// two entries.
		assertEquals(msg("PaletteList.3", "3", ""),
				assertThrows(IOException.class, () -> new PaletteList(in(le(12).putInt(3)))).getMessage());
		assertEquals(2, new PaletteList(in(le(16).putInt(2))).getNumberOfEntries());
		// With no entries, the int at offset 4 is the palette count. One palette needs 1024 bytes,
		// so 1023 are refused and 1024 give one palette.
		assertEquals(msg("PaletteList.0", "1", ""),
				assertThrows(IOException.class, () -> new PaletteList(in(le(8 + 1023).putInt(4, 1)))).getMessage());
		assertEquals(1, new PaletteList(in(le(8 + 1024).putInt(4, 1))).getPalettesNum());
	}

	@Test
	void paletteTrimRenumbers() throws Exception
	{
		// Five entries point at palettes 3, 1, 3, 0, 0, and the first byte of palette i is set to
		// i so the palettes differ. Offset 28 is 4 + 5 * 4 + 4.
		ByteBuffer b = le(8 + 5 * 4 + 4 * 1024).putInt(5).putInt(3).putInt(1).putInt(3).putInt(0).putInt(0).putInt(4);
		for (int i = 0; i < 4; i++)
			b.put(28 + i * 1024, (byte) i);
		PaletteList p = new PaletteList(in(b));
		GifColorMap three = p.getColorMap(0);
		Texture t = new Texture(in(textures("a.gif", "b.tga", "c.gif", "d.gif", "e.gif")), null);
		// Only palettes 0 and 3, used by the .gif entries, are kept, renumbered 0 and 1. The
		// entries that pointed at 3, and the .tga entry, now point at 1.
		p.trim(t);
		assertEquals(2, p.getPalettesNum());
		assertEquals(List.of(1, 1, 1, 0, 0), List.of(p.getPaletteIndex(0), p.getPaletteIndex(1), p.getPaletteIndex(2), p.getPaletteIndex(3), p.getPaletteIndex(4)));
		assertEquals(three, p.getPalette(1));
		assertTrue(p.madeChanges());

		UE.FILES = new FileManager();
		// Two entries pointing at palettes 5 and -1, with no palette stored, give one
		// PaletteList.1 message each.
		PaletteList none = new PaletteList(in(le(16).putInt(2).putInt(5).putInt(-1)));
		assertEquals(List.of(msg("PaletteList.1", "", "5"), msg("PaletteList.1", "", "-1")), none.check());
	}

	@Test
	void textureOrderByIdOnLoad() throws Exception
	{
		ByteBuffer b = le(8 + 3 * 36).putInt(3);
		int[] ids = {0, 0, 1};
		String[] names = {"A.GIF", "b.gif", "c.gif"};
		for (int i = 0; i < 3; i++)
			b.putInt(ids[i]).put(Arrays.copyOf(names[i].getBytes(), 32));
		Texture t = new Texture(in(b.putInt(-1)), null);
		// Entries are ordered by id on load: b.gif takes id 0 and c.gif id 1, and the other id-0
		// entry goes last, its name in lower case.
		assertEquals(List.of("b.gif", "c.gif", "a.gif"), List.of(t.getEntries()));
	}

	@Test
	void shipListFiltersAndTwoByteFields() throws Exception
	{
		GameFolder.make(dir);
		ShipList list = (ShipList) open(dir).getInternalFile("shiplist.sst", false);
		// Each row gives a filter for getIDs, then the ship indexes it must return; filter 36
		// returns none.
		int[][] expected = {{0, 0, 1, 2, 3}, {1, 4, 5, 6}, {36}, {37, 0}, {43, 2, 5}, {44, 3, 6}};
		for (int[] e : expected)
		{
			ID[] ids = new ID[e.length - 1];
			for (int i = 1; i < e.length; i++)
				ids[i - 1] = new ID(list.getShip(e[i]).NAME, e[i]);
			assertArrayEquals(ids, list.getIDs(e[0]), "filter " + e[0]);
		}

		Ship ship = list.getShip(5);
		// 40000 and 65535 must come back intact, while the build cost 0x12345 comes back as its
		// low 16 bits, 0x2345.
		ship.SCAN_RANGE = 40000;
		ship.PRODUCTION = 65535;
		ship.BUILD_COST = 0x12345;
		ship.MAINTENANCE = 300;
		ship.RACE = 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ship.save(out);
		// A saved ship record is 288 bytes.
		assertEquals(288, out.size());
		Ship read = new Ship(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(List.of(40000, 65535, 0x2345, 300), List.of(read.SCAN_RANGE, read.PRODUCTION, read.BUILD_COST, read.MAINTENANCE));
		assertEquals(2, read.RACE);
		// The check still sees the unsaved 74565, that is 0x12345, and names ship 5, Borran
		// Outpost.
		assertEquals(List.of(msg("Ship.22", "f", "Borran Outpost").replace("%3", "74565")), ship.check("f"));
	}
}
