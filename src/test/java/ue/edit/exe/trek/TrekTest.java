/*
 * Tests the trek.exe editor on the game folder written by GameFolder.make. The main test edits
 * building id spans, martial law ids and one map range bonus, then saves through the main window.
 * It compares the whole file with a copy of the original bytes, into which bld, law and a single
 * putInt write the values expected at their places. Other tests flip one opcode byte per segment
 * or cut the file short to see lookups refused, check the messages for bad range bonuses, and
 * probe how a bonus is indexed.
 */
package ue.edit.exe.trek;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ue.FileManager;
import ue.GameFolder;
import ue.Language;
import ue.UE;
import ue.exception.InvalidArgumentsException;
import ue.gui.MainWindow;

public class TrekTest
{
	@TempDir
	File dir;

	/** The span values set below, begin and end of spans 0 to 4, then the max id. */
	static final int[] INTEL = {7, 127, 21, 30, 31, 40, 41, 50, 150, 150, 150};
	/**
	 * Same spans as INTEL, except that span 0 ends at 140. Span 4, asked for as 160 to 200, is
	 * expected as 150 to 150, the max id, and spans 1 to 3 are expected to hold 21 to 50.
	 */
	static final int[] RESEARCH = {7, 140, 21, 30, 31, 40, 41, 50, 150, 150, 150};

	/** Writes the span values at their places in every group of a building id segment. */
	static void bld(ByteBuffer b, int p, int[] lead, int[] first, int width, int[] v)
	{
		// The position p advances inside each put, so every field lands after the gap before it.
		// For the intel segment at 0x1028, the first group's span 0 begin goes to 0x10EB and its
		// one-byte end to 0x10EB + 4 + 0x20 = 0x110F. Span 1 begin and end go to 0x1113 and
		// 0x1124.
		for (int g = 0; g < lead.length; g++)
		{
			b.putInt(p += lead[g], v[0]);
			p += 4 + first[g];
			if (width == 1) b.put(p, (byte) v[1]);
			else b.putInt(p, v[1]);
			p += width;
			for (int k = 1; k < 5; k++)
			{
				b.putInt(p += 3, v[2 * k]);
				b.putInt(p += 0x11, v[2 * k + 1]);
				p += 4;
			}
		}
		// p now points just after the last group's span 4 end field, and the max id is a short
		// 0x22 bytes further on.
		b.putShort(p + 0x22, (short) v[10]);
	}

	/** Writes ids 11 to 15 of a martial law segment at their slots, stored in the order 0, 2, 1, 3, 4. */
	static void law(ByteBuffer b, int p, int prefix, int... gap)
	{
		// Because setID(i, 11 + i) is called in order, slot 1 holds index 2 (id 13) and slot 2
		// holds index 1 (id 12).
		int[] id = {11, 13, 12, 14, 15};
		for (int k = 0; k < 5; k++)
		{
			b.putInt(p += prefix, id[k]);
			// Each slot is preceded by prefix bytes and followed by its gap; no gap follows the
			// fifth slot.
			p += 4 + (k < 4 ? gap[k] : 0);
		}
	}

	static Trek open(File dir) throws Exception
	{
		// A fresh FileManager makes each call read trek.exe anew, so reopening after the save sees
		// the written bytes.
		UE.FILES = new FileManager();
		return (Trek) UE.FILES.open(new File(dir, "trek.exe"));
	}

	@Test
	void editSaveAndReopen() throws Exception
	{
		GameFolder.make(dir);
		File file = new File(dir, "trek.exe");
		// The copy is taken before any edit and set to little-endian, so that bld, law and putInt
		// write values the way the exe stores them.
		ByteBuffer expected = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		Trek t = open(dir);
		MainIntelBld a = (MainIntelBld) t.getInternalFile("mainintelbld", true);
		MainIntelBld2 b = (MainIntelBld2) t.getInternalFile("mainIntelBld2", true);
		MainResearchBld c = (MainResearchBld) t.getInternalFile("mainResearchBld", true);
		MainResearchBld2 d = (MainResearchBld2) t.getInternalFile("mainResearchBld2", true);
		a.setMaxID((short) 150);
		b.setMaxID((short) 150);
		c.setMaxID((short) 150);
		d.setMaxID((short) 150);
		// An intel span may end at 127 but not at 128, while the research spans below accept 140.
		assertThrows(InvalidArgumentsException.class, () -> a.setIDSpan(0, 7, 128));
		assertThrows(InvalidArgumentsException.class, () -> b.setIDSpan(0, 7, 128));
		a.setIDSpan(0, 7, 127);
		b.setIDSpan(0, 7, 127);
		c.setIDSpan(0, 7, 140);
		d.setIDSpan(0, 7, 140);
		// Asking for 160 to 200 with a max id of 150 is expected to be stored as 150 to 150.
		a.setIDSpan(4, 160, 200);
		b.setIDSpan(4, 160, 200);
		c.setIDSpan(4, 160, 200);
		d.setIDSpan(4, 160, 200);
		MartialLawBld law = (MartialLawBld) t.getInternalFile("martialLawBld", true);
		MartialLawBld2 law2 = (MartialLawBld2) t.getInternalFile("martialLawBld2", true);
		for (int i = 0; i < 5; i++)
		{
			law.setID(i, 11 + i);
			law2.setID(i, 11 + i);
		}
		((MapRangeTechBonuses) t.getInternalFile("mapRangeTechBonuses", true)).setRangeBonus(4, 2, MapRangeTechBonuses.LONG_RANGE, 99);
		new MainWindow().save();

		bld(expected, 0x1000 + 0x28, new int[] {0xC3, 0xC3, 0x87, 0x1B}, new int[] {0x20, 0x20, 0x20, 0x20}, 1, INTEL);
		bld(expected, 0x2000 + 0x127, new int[] {0x4B, 0x4B, 0x27}, new int[] {0x20, 0x20, 0x20}, 1, INTEL);
		bld(expected, 0x3000 + 4, new int[] {0x4B, 0x4B, 0x27, 0xF, 0x8}, new int[] {0x20, 0x20, 0x20, 0x14, 0xF}, 4, RESEARCH);
		bld(expected, 0x4000 + 0x151, new int[] {0x1B, 0x1B, 0xF}, new int[] {0x20, 0x20, 0x14}, 4, RESEARCH);
		law(expected, 0x5000, 3, 7, 7, 7, 7);
		law(expected, 0x5100, 1, 84, 9, 9, 9);
		// The one changed bonus, set above at (4, 2, LONG_RANGE) to 99, sits at int 77 of the
		// table at 0x6000. That is the same index rangeBonusIndex reads for (4, 2, 2).
		expected.putInt(0x6000 + 77 * 4, 99);
		assertArrayEquals(expected.array(), Files.readAllBytes(file.toPath()));

		t = open(dir);
		law = (MartialLawBld) t.getInternalFile("martialLawBld", true);
		// Read back through getID, the martial law ids come out in call order, 11, 12, 13, though
		// they are stored as 11, 13, 12.
		assertEquals(List.of(11, 12, 13), List.of(law.getID(0), law.getID(1), law.getID(2)));
		assertEquals(99, ((MapRangeTechBonuses) t.getInternalFile("mapRangeTechBonuses", true)).getRangeBonus(4, 2, 2));
		for (String name : new String[] {"mainIntelBld", "mainIntelBld2", "mainResearchBld", "mainResearchBld2", "martialLawBld2"})
			assertNotNull(t.getInternalFile(name, true));
	}

	@Test
	void segmentWithoutOpcodeRefused() throws Exception
	{
		GameFolder.make(dir);
		File file = new File(dir, "trek.exe");
		byte[] exe = Files.readAllBytes(file.toPath());
		String[] names = {"mainIntelBld", "mainIntelBld2", "mainResearchBld", "mainResearchBld2", "martialLawBld", "martialLawBld2"};
		int[] address = {0x1000, 0x2000, 0x3000, 0x4000, 0x5000, 0x5100};
		// For building segments the flipped byte sits one before the first span value, such as
		// 0x1028 + 0xC3 - 1 = 0x10EA for mainIntelBld. For martial law segments it is the first
		// byte of the segment.
		int[] opcode = {0x28 + 0xC3 - 1, 0x127 + 0x4B - 1, 4 + 0x4B - 1, 0x151 + 0x1B - 1, 0, 0};
		for (int i = 0; i < names.length; i++)
		{
			byte[] copy = exe.clone();
			// After bit 0x40 is flipped, the lookup is expected to fail with a
			// FileNotFoundException naming the segment address in hex.
			copy[address[i] + opcode[i]] ^= 0x40;
			Files.write(file.toPath(), copy);
			Trek t = open(dir);
			String name = names[i];
			FileNotFoundException ex = assertThrows(FileNotFoundException.class, () -> t.getInternalFile(name, true));
			assertTrue(ex.getMessage().contains("0x" + Integer.toHexString(address[i])), ex.getMessage());
		}
		// With the file cut to 0x6500 bytes, nebulaHCGraphic can't be read, and the exe's own name
		// is not an internal file.
		Files.write(file.toPath(), Arrays.copyOf(exe, 0x6500));
		Trek t = open(dir);
		assertThrows(FileNotFoundException.class, () -> t.getInternalFile("nebulaHCGraphic", true));
		assertThrows(FileNotFoundException.class, () -> t.getInternalFile("trek.exe", true));
	}

	@Test
	void checkReportsRanges() throws Exception
	{
		GameFolder.make(dir);
		MapRangeTechBonuses m = (MapRangeTechBonuses) open(dir).getInternalFile("mapRangeTechBonuses", true);
		m.setRangeBonus(3, 1, 0, -1);
		m.setRangeBonus(6, 2, 2, 0);
		MainWindow w = new MainWindow();
		w.check();
		JList<?> list = (JList<?>) ((JScrollPane) w.getContentPane().getComponent(0)).getViewport().getView();
		List<Object> shown = new ArrayList<>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			shown.add(list.getModel().getElementAt(i));
		// Messages give the address in decimal, 24576 for 0x6000. They list the three indexes in
		// reverse order of the setRangeBonus arguments, so (3, 1, 0) appears as 0, 1, 3.
		String at = Long.toString(0x6000);
		assertEquals(List.of("trek.exe: " + Language.getString("MapRangeTechBonuses.0").replace("%1", at).replace("%2", "0").replace("%3", "1").replace("%4", "3"),
				"trek.exe: " + Language.getString("MapRangeTechBonuses.1").replace("%1", at).replace("%2", "2").replace("%3", "2").replace("%4", "6").replace("%5", "5")), shown);
	}

	@Test
	void rangeBonusIndex() throws Exception
	{
		// Each int holds its own index, so every getRangeBonus result is the table position it
		// reads. The three probes fit b * 33 + (a - 1) * 3 + c for arguments (a, b, c): (4, 2, 2)
		// gives 66 + 9 + 2 = 77, and (11, 4, 2), the last, gives 164.
		ByteBuffer b = ByteBuffer.allocate(165 * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 165; i++)
			b.putInt(i);
		MapRangeTechBonuses m = new MapRangeTechBonuses(new ByteArrayInputStream(b.array()));
		assertEquals(List.of(0, 77, 164), List.of(m.getRangeBonus(1, 0, 0), m.getRangeBonus(4, 2, 2), m.getRangeBonus(11, 4, 2)));
		UE.FILES = new FileManager();
		// Ascending values 0 to 164 raise no message when checked with a fresh FileManager.
		assertTrue(m.check().isEmpty());
	}
}
