/*
 * Tests saved-game editing: SavGameTools adding, removing, moving and swapping outposts, stellar
 * objects and systems, direct setters on the sector, outpost, stellar and system lists, and the
 * refusal of occupied or off-map targets. Before each test a fresh game folder is written and
 * stbof.res and game.sav are opened. Most tests save through the main window and reread game.sav
 * as a new SavGame before asserting. Sectors are numbered row by row on a map 8 wide and 6 high,
 * so position (x, y) is sector y * 8 + x: (2, 1) is 10 and (7, 5) is 47.
 */
package ue.edit.sav;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import ue.GameFolder;
import ue.UE;
import ue.edit.InternalFile;
import ue.edit.res.Stbof;
import ue.edit.res.stbof.smt.Objstruc;
import ue.edit.res.stbof.sst.ShipList;
import ue.edit.sav.files.OutpostLst;
import ue.edit.sav.files.SectorLst;
import ue.edit.sav.files.StellInfo;
import ue.edit.sav.files.SystInfo;
import ue.exception.InvalidArgumentsException;
import ue.gui.MainWindow;

/**
 * Each test may run for 60 seconds, on its own thread, so a hang can be abandoned.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class SavGameTest
{
	@TempDir
	File dir;

	SavGame game;
	Stbof res;

	@BeforeEach
	void open() throws Exception
	{
		GameFolder.make(dir);
		// stbof.res supplies the ship list and objstruc.smt that the tools are given.
		res = (Stbof) UE.FILES.open(new File(dir, "stbof.res"));
		game = (SavGame) UE.FILES.open(new File(dir, "game.sav"));
	}

	private SectorLst sectors(SavGame g) throws Exception
	{
		return (SectorLst) g.getInternalFile("sector.lst", true);
	}

	private OutpostLst outposts(SavGame g) throws Exception
	{
		return (OutpostLst) g.getInternalFile("outpost.lst", true);
	}

	private StellInfo objects(SavGame g) throws Exception
	{
		return (StellInfo) g.getInternalFile("stellInfo", true);
	}

	private SystInfo systems(SavGame g) throws Exception
	{
		return (SystInfo) g.getInternalFile("systInfo", true);
	}

	private ShipList ships() throws Exception
	{
		return (ShipList) res.getInternalFile("shiplist.sst", true);
	}

	/** File > Save, then the saved game read anew. */
	private SavGame reopen() throws Exception
	{
		// Saving must clear the modified flag, and the new SavGame reads game.sav from disk rather
		// than reusing the open one.
		new MainWindow().save();
		assertFalse(game.hasBeenModified());
		return new SavGame(new File(dir, "game.sav"));
	}

	/** The bytes the file saves, little-endian, for fields without a getter. */
	public static ByteBuffer raw(InternalFile file) throws Exception
	{
		// Outpost records are 74 bytes. The tests read the type short at byte 48 and the scan
		// range int at byte 54 of a record.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		file.save(out);
		return ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
	}

	@Test
	void addOutpost() throws Exception
	{
		SavGameTools.addOutpost(game, ships(), 0, (short) 6, false);
		SavGame g = reopen();
		OutpostLst o = outposts(g);
		// The new outpost gets id 2, which getIndex maps to its record. Its name, hull, cost and
		// full investment come from ship 6, Borran Starbase.
		assertEquals(2, sectors(g).getOutpost(0));
		int i = o.getIndex(2);
		assertEquals("Borran Starbase", o.getName(i));
		assertEquals(1, o.getOwner(i));
		assertEquals(6, o.getShipID(i));
		assertEquals(1300, o.getHull(i));
		assertEquals(1600, o.getProductionCost(i));
		assertEquals(1600f, o.getProductionInvested(i));
		assertEquals(new Point(0, 0), o.getPosition(i));
		ByteBuffer b = raw(o);
		// Type 7 and scan range 4 are expected in the raw record, since those fields have no
		// getter.
		assertEquals(7, b.getShort(74 * i + 48));
		assertEquals(4, b.getInt(74 * i + 54));
		// The existing outpost, id 1 at sector 10, keeps its place and name.
		assertEquals(1, sectors(g).getOutpost(10));
		assertEquals("Aurel Outpost", o.getName(o.getIndex(1)));
	}

	@Test
	void removeOutpost() throws Exception
	{
		// Removing by sector 10 clears that sector and drops outpost id 1, while the system in
		// sector 9 stays.
		SavGameTools.removeOutpost(game, ships(), 10);
		SavGame g = reopen();
		assertEquals(-1, sectors(g).getOutpost(10));
		assertThrows(InvalidArgumentsException.class, () -> outposts(g).getIndex(1));
		assertEquals(0, sectors(g).getSystem(9));
	}

	@Test
	void addObject() throws Exception
	{
		Objstruc objstruc = (Objstruc) res.getInternalFile("objstruc.smt", true);
		// The new object takes index 3, after the three existing ones, with animation neutron, no
		// link, and position (0, 0).
		SavGameTools.addObject(game, objstruc, 0, (short) 3, "Pale Star", false);
		SavGame g = reopen();
		StellInfo s = objects(g);
		assertEquals(3, sectors(g).getStellarObject(0));
		assertEquals("Pale Star", s.getName(3));
		assertEquals(3, s.getType(3));
		assertEquals("neutron", s.getAni(3));
		assertEquals(-1, s.getLink(3));
		assertArrayEquals(new int[] {0, 0}, s.getPosition(3));
		assertEquals("Grey Nebula", s.getName(2));
		assertEquals(2, sectors(g).getStellarObject(26));
	}

	@Test
	void removeObjectShiftsIndexesAndRepairsLinks() throws Exception
	{
		// Object 2 is linked to object 1, then object 0 in sector 11 is removed.
		objects(game).setLink(2, (short) 1);
		SavGameTools.removeObject(game, 11);
		SavGame g = reopen();
		StellInfo s = objects(g);
		SectorLst l = sectors(g);
		assertEquals(2, s.getNumberOfEntries());
		// Later indexes drop by one: the object in sector 21 becomes 0 and the one in sector 26
		// becomes 1. Old object 1 loses its link to the removed 0, which becomes -1, and old
		// object 2's link to 1 becomes 0.
		assertEquals(-1, l.getStellarObject(11));
		assertEquals(0, l.getStellarObject(21));
		assertEquals(1, l.getStellarObject(26));
		assertEquals("Gate Beta", s.getName(0));
		assertEquals(-1, s.getLink(0));
		assertEquals(0, s.getLink(1));
	}

	@Test
	void moves() throws Exception
	{
		// Object 2 moves from sector 26 to (0, 0). Outpost 0 moves from sector 10 to (0, 1),
		// sector 8, and system 1 moves from sector 28 to (7, 5), sector 47. The system in 9 and
		// the object in 11 stay.
		SavGameTools.moveObject(game, 2, 0, 0, false);
		SavGameTools.moveOutpost(game, 0, 0, 1, false);
		SavGameTools.moveSystem(game, 1, 7, 5, false);
		SavGame g = reopen();
		SectorLst l = sectors(g);
		assertEquals(-1, l.getStellarObject(26));
		assertEquals(2, l.getStellarObject(0));
		assertArrayEquals(new int[] {0, 0}, objects(g).getPosition(2));
		assertEquals(-1, l.getOutpost(10));
		assertEquals(1, l.getOutpost(8));
		assertEquals(new Point(0, 1), outposts(g).getPosition(0));
		assertEquals(-1, l.getSystem(28));
		assertEquals(1, l.getSystem(47));
		assertEquals(0, l.getSystem(9));
		assertEquals(0, l.getStellarObject(11));
	}

	@Test
	void switchSectorsKeepsMarks() throws Exception
	{
		// Sector 11 swaps with (7, 5), sector 47, taking object 0 along. Sector 10 swaps with (1,
		// 1), sector 9, so the outpost and the system there trade places.
		SavGameTools.switchSectors(game, 11, 7, 5);
		SavGameTools.switchSectors(game, 10, 1, 1);
		SavGame g = reopen();
		SectorLst l = sectors(g);
		assertEquals(0, l.getStellarObject(47));
		assertEquals(-1, l.getStellarObject(11));
		assertArrayEquals(new int[] {7, 5}, objects(g).getPosition(0));
		assertTrue(l.getExploredBy(11, 0) && l.getScannedBy(11, 0) && !l.getExploredBy(11, 1));
		assertTrue(l.getExploredBy(47, 1) && l.getScannedBy(47, 1) && !l.getExploredBy(47, 0));
		assertEquals(1, l.getOutpost(9));
		assertEquals(-1, l.getSystem(9));
		assertEquals(0, l.getSystem(10));
		assertEquals(-1, l.getOutpost(10));
		assertEquals(new Point(1, 1), outposts(g).getPosition(0));
	}

	@Test
	void setters() throws Exception
	{
		// These two calls are expected to leave the game unmodified, unlike the edits after them.
		objects(game).setName(0, "Gate Alpha");
		systems(game).setDilithium(0, true);
		assertFalse(game.hasBeenModified());
		SectorLst l = sectors(game);
		l.setExploredBy(40, 2, true);
		l.setScannedBy(9, 0, false);
		l.setSystem(40, 1);
		l.setOutpost(41, 1);
		l.setStellarObject(42, 2);
		OutpostLst o = outposts(game);
		o.setOwner(0, (short) 3);
		o.setShipID(0, (short) 5);
		o.setType(0, (short) 7);
		o.setHull(0, 99);
		o.setScanRange(0, 9);
		o.setName(0, "Rim Post");
		o.setProductionCost(0, 700);
		o.setProductionInvested(0, 12.5f);
		StellInfo s = objects(game);
		s.setType(2, (short) 3);
		s.setName(2, "Dim Star");
		s.setAni(2, "sun1");
		s.setLink(0, (short) -1);
		SystInfo y = systems(game);
		y.setName(1, "Vela");
		y.setType(1, (byte) 9);
		// The animation is read back through getGraphic as "sun1", without the ".ani" given here.
		y.setAni(1, "sun1.ani");
		y.setDilithium(0, false);
		assertTrue(game.hasBeenModified());

		SavGame g = reopen();
		l = sectors(g);
		assertTrue(l.getExploredBy(40, 2));
		assertFalse(l.getScannedBy(9, 0));
		assertEquals(1, l.getSystem(40));
		assertEquals(1, l.getOutpost(41));
		assertEquals(2, l.getStellarObject(42));
		o = outposts(g);
		assertEquals(3, o.getOwner(0));
		assertEquals(5, o.getShipID(0));
		assertEquals(99, o.getHull(0));
		assertEquals("Rim Post", o.getName(0));
		assertEquals(700, o.getProductionCost(0));
		assertEquals(12.5f, o.getProductionInvested(0));
		// The type and scan range of outpost 0 sit at bytes 48 and 54 of the first record.
		assertEquals(7, raw(o).getShort(48));
		assertEquals(9, raw(o).getInt(54));
		s = objects(g);
		assertEquals(3, s.getType(2));
		assertEquals("Dim Star", s.getName(2));
		assertEquals("sun1", s.getAni(2));
		assertEquals(-1, s.getLink(0));
		assertEquals(0, s.getLink(1));
		y = systems(g);
		assertEquals("Vela", y.getName(1));
		assertEquals(9, y.getType(1));
		assertEquals("sun1", y.getGraphic(1));
		assertFalse(y.hasDilithium(0));
		// Fields that were not edited keep their values.
		assertEquals("Aurel Prime", y.getName(0));
		assertEquals(50, y.getPopulation(0));
		assertEquals(0, y.getResident(0));
	}

	private static void refused(String where, Executable edit)
	{
		// The refused edit must throw an InvalidArgumentsException whose message names the target,
		// as a position or a sector number.
		String message = assertThrows(InvalidArgumentsException.class, edit).getMessage();
		assertTrue(message.contains(where), message);
	}

	@Test
	void occupiedOrOffMapTargetsAreRefused() throws Exception
	{
		Objstruc objstruc = (Objstruc) res.getInternalFile("objstruc.smt", true);
		// Sector 10 holds an outpost, 11 an object, 9 a system, (5, 2) an object and (4, 3) a
		// system. Sector 48 and the positions (8, 0), (-1, 0), (0, 6) and (8, 5) lie off the 8 by
		// 6 map.
		refused("(2, 1)", () -> SavGameTools.addOutpost(game, ships(), 10, (short) 2, false));
		refused("(3, 1)", () -> SavGameTools.addObject(game, objstruc, 11, (short) 0, "X", false));
		refused("(1, 1)", () -> SavGameTools.addObject(game, objstruc, 9, (short) 0, "X", false));
		refused("48", () -> SavGameTools.addOutpost(game, ships(), 48, (short) 2, false));
		refused("(5, 2)", () -> SavGameTools.moveObject(game, 0, 5, 2, false));
		refused("(4, 3)", () -> SavGameTools.moveSystem(game, 0, 4, 3, false));
		refused("(8, 0)", () -> SavGameTools.moveOutpost(game, 0, 8, 0, false));
		refused("(-1, 0)", () -> SavGameTools.moveObject(game, 0, -1, 0, false));
		refused("(0, 6)", () -> SavGameTools.moveSystem(game, 0, 0, 6, false));
		refused("(8, 5)", () -> SavGameTools.switchSectors(game, 9, 8, 5));
		// No refused edit may mark the game modified or move anything.
		assertFalse(game.hasBeenModified());
		SectorLst l = sectors(game);
		assertEquals(0, l.getSystem(9));
		assertEquals(1, l.getOutpost(10));
		assertEquals(0, l.getStellarObject(11));
		assertEquals(3, objects(game).getNumberOfEntries());
		assertEquals(new Point(2, 1), outposts(game).getPosition(0));
	}
}
