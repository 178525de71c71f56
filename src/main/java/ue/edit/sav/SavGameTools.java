package ue.edit.sav;

import java.io.FileNotFoundException;

import ue.Language;
import ue.edit.res.stbof.smt.Objstruc;
import ue.edit.res.stbof.sst.ShipList;
import ue.edit.sav.files.OutpostLst;
import ue.edit.sav.files.SectorLst;
import ue.edit.sav.files.StellInfo;
import ue.edit.sav.files.SystInfo;
import ue.exception.InvalidArgumentsException;
import ue.util.ID;

/**
 * <p>Edits of a saved game's map that keep the sector list and the files of outposts, stellar
 * objects and star systems in step.</p>
 * 
 * <p>Every check is made before anything changes, so a refused edit leaves the game as it was.
 * Where force is false, a target sector that already holds one of the same kind is refused; force
 * skips that test.</p>
 */
public abstract class SavGameTools
{
	/** The ship filters of ShipList.getIDs that give the outpost and the starbase classes */
	private static final int[] OUTPOST_FILTERS = {43, 44};

	/**
	 * Adds an outpost of the given class, with the class's race as owner, its function as type,
	 * its hull, scan range and build cost, and production invested equal to the cost, named after
	 * the class.
	 * @throws InvalidArgumentsException if the sector is not on the map, already holds an outpost
	 * (unless force), or the class is no outpost or starbase
	 */
	public static void addOutpost(SavGame game, ShipList ships, int sector, short classID, boolean force)
			throws FileNotFoundException, InvalidArgumentsException
	{
		SectorLst sectors = (SectorLst) game.getInternalFile("sector.lst", true);
		OutpostLst outposts = (OutpostLst) game.getInternalFile("outpost.lst", true);

		if (sectors.getOutpost(sector) >= 0 && !force)
			refuse("SavGameTools.1", sectors, sector);

		String name = getClassName(ships, classID);
		short owner = ships.getRace(classID);
		short type = ships.getFunction(classID);
		int hull = ships.getHullStr(classID);
		int scanRange = ships.getScanRange(classID);
		int cost = ships.getBuildCost(classID);

		int h = sectors.getHSectors();
		int index = outposts.add(name, owner, classID, type, hull, scanRange, cost, cost, sector % h, sector / h);
		sectors.setOutpost(sector, outposts.getID(index));
	}

	/**
	 * Removes the outpost of the sector.
	 * @throws InvalidArgumentsException if the sector is not on the map or holds no outpost
	 */
	public static void removeOutpost(SavGame game, ShipList ships, int sector)
			throws FileNotFoundException, InvalidArgumentsException
	{
		SectorLst sectors = (SectorLst) game.getInternalFile("sector.lst", true);
		OutpostLst outposts = (OutpostLst) game.getInternalFile("outpost.lst", true);

		int id = sectors.getOutpost(sector);
		if (id < 0)
			refuse("SavGameTools.3", sectors, sector);

		outposts.remove(outposts.getIndex(id));
		sectors.setOutpost(sector, -1);
	}

	/**
	 * Adds a stellar object with the graphics of its type and no link.
	 * @throws InvalidArgumentsException if the sector is not on the map, holds a stellar object,
	 * or (unless force) a star system, or the type has no graphics
	 */
	public static void addObject(SavGame game, Objstruc objstruc, int sector, short type, String name, boolean force)
			throws FileNotFoundException, InvalidArgumentsException
	{
		SectorLst sectors = (SectorLst) game.getInternalFile("sector.lst", true);
		StellInfo objects = (StellInfo) game.getInternalFile("stellInfo", true);

		if (sectors.getStellarObject(sector) >= 0)
			refuse("SavGameTools.4", sectors, sector);
		if (sectors.getSystem(sector) >= 0 && !force)
			refuse("SavGameTools.5", sectors, sector);

		String ani = objstruc.getGraph(type);

		int h = sectors.getHSectors();
		int index = objects.add(name, type, ani, sector % h, sector / h);
		sectors.setStellarObject(sector, index);
	}

	/**
	 * Removes the stellar object of the sector. The sectors that hold later objects get their new
	 * indexes.
	 * @throws InvalidArgumentsException if the sector is not on the map or holds no stellar object
	 */
	public static void removeObject(SavGame game, int sector) throws FileNotFoundException, InvalidArgumentsException
	{
		SectorLst sectors = (SectorLst) game.getInternalFile("sector.lst", true);
		StellInfo objects = (StellInfo) game.getInternalFile("stellInfo", true);

		int index = sectors.getStellarObject(sector);
		if (index < 0)
			refuse("SavGameTools.6", sectors, sector);

		objects.remove(index);
		sectors.setStellarObject(sector, -1);

		int n = sectors.getHSectors() * sectors.getVSectors();
		for (int i = 0; i < n; i++)
		{
			int object = sectors.getStellarObject(i);
			if (object > index)
				sectors.setStellarObject(i, object - 1);
		}
	}

	/**
	 * Moves the stellar object at the index into the sector (x, y).
	 * @throws InvalidArgumentsException if (x, y) is not on the map, the index is invalid, or the
	 * sector holds another stellar object (unless force)
	 */
	public static void moveObject(SavGame game, int index, int x, int y, boolean force)
			throws FileNotFoundException, InvalidArgumentsException
	{
		SectorLst sectors = (SectorLst) game.getInternalFile("sector.lst", true);
		StellInfo objects = (StellInfo) game.getInternalFile("stellInfo", true);

		int target = getSector(sectors, x, y);
		int held = sectors.getStellarObject(target);
		if (held >= 0 && held != index && !force)
			refuse("SavGameTools.4", sectors, target);

		objects.setPosition(index, x, y);

		int n = sectors.getHSectors() * sectors.getVSectors();
		for (int i = 0; i < n; i++)
		{
			if (i != target && sectors.getStellarObject(i) == index)
				sectors.setStellarObject(i, -1);
		}
		sectors.setStellarObject(target, index);
	}

	/**
	 * Moves the outpost at the index into the sector (x, y).
	 * @throws InvalidArgumentsException if (x, y) is not on the map, the index is invalid, or the
	 * sector holds another outpost (unless force)
	 */
	public static void moveOutpost(SavGame game, int index, int x, int y, boolean force)
			throws FileNotFoundException, InvalidArgumentsException
	{
		SectorLst sectors = (SectorLst) game.getInternalFile("sector.lst", true);
		OutpostLst outposts = (OutpostLst) game.getInternalFile("outpost.lst", true);

		int target = getSector(sectors, x, y);
		int id = outposts.getID(index);
		int held = sectors.getOutpost(target);
		if (held >= 0 && held != id && !force)
			refuse("SavGameTools.1", sectors, target);

		outposts.setPosition(index, x, y);

		int n = sectors.getHSectors() * sectors.getVSectors();
		for (int i = 0; i < n; i++)
		{
			if (i != target && sectors.getOutpost(i) == id)
				sectors.setOutpost(i, -1);
		}
		sectors.setOutpost(target, id);
	}

	/**
	 * Moves the star system at the index into the sector (x, y).
	 * @throws InvalidArgumentsException if (x, y) is not on the map, the index is invalid, or the
	 * sector holds another star system (unless force)
	 */
	public static void moveSystem(SavGame game, int index, int x, int y, boolean force)
			throws FileNotFoundException, InvalidArgumentsException
	{
		SectorLst sectors = (SectorLst) game.getInternalFile("sector.lst", true);
		SystInfo systems = (SystInfo) game.getInternalFile("systInfo", true);

		int target = getSector(sectors, x, y);
		// refuses an unknown index before anything changes
		systems.getName(index);
		int held = sectors.getSystem(target);
		if (held >= 0 && held != index && !force)
			refuse("SavGameTools.5", sectors, target);

		int n = sectors.getHSectors() * sectors.getVSectors();
		for (int i = 0; i < n; i++)
		{
			if (i != target && sectors.getSystem(i) == index)
				sectors.setSystem(i, -1);
		}
		sectors.setSystem(target, index);
	}

	/**
	 * Swaps the star system, stellar object and outpost of the sector with those of the sector
	 * (x, y). The explored and scanned marks stay with the sectors.
	 * @throws InvalidArgumentsException if either sector is not on the map, or one holds an
	 * outpost or stellar object that does not exist
	 */
	public static void switchSectors(SavGame game, int sector, int x, int y)
			throws FileNotFoundException, InvalidArgumentsException
	{
		SectorLst sectors = (SectorLst) game.getInternalFile("sector.lst", true);
		OutpostLst outposts = (OutpostLst) game.getInternalFile("outpost.lst", true);
		StellInfo objects = (StellInfo) game.getInternalFile("stellInfo", true);

		int target = getSector(sectors, x, y);
		int system = sectors.getSystem(sector);
		int object = sectors.getStellarObject(sector);
		int outpost = sectors.getOutpost(sector);
		int targetSystem = sectors.getSystem(target);
		int targetObject = sectors.getStellarObject(target);
		int targetOutpost = sectors.getOutpost(target);

		// refuses unknown indexes and IDs before anything changes
		int outpostIndex = (outpost >= 0) ? outposts.getIndex(outpost) : -1;
		int targetOutpostIndex = (targetOutpost >= 0) ? outposts.getIndex(targetOutpost) : -1;
		if (object >= 0) objects.getPosition(object);
		if (targetObject >= 0) objects.getPosition(targetObject);

		if (sector == target) return;

		int h = sectors.getHSectors();
		if (outpostIndex >= 0) outposts.setPosition(outpostIndex, x, y);
		if (targetOutpostIndex >= 0) outposts.setPosition(targetOutpostIndex, sector % h, sector / h);
		if (object >= 0) objects.setPosition(object, x, y);
		if (targetObject >= 0) objects.setPosition(targetObject, sector % h, sector / h);

		sectors.setSystem(sector, targetSystem);
		sectors.setSystem(target, system);
		sectors.setStellarObject(sector, targetObject);
		sectors.setStellarObject(target, object);
		sectors.setOutpost(sector, targetOutpost);
		sectors.setOutpost(target, outpost);
	}

	/**
	 * @return the number of the sector (x, y)
	 * @throws InvalidArgumentsException if (x, y) is not on the map
	 */
	private static int getSector(SectorLst sectors, int x, int y) throws InvalidArgumentsException
	{
		if (x < 0 || x >= sectors.getHSectors() || y < 0 || y >= sectors.getVSectors())
		{
			String s = Language.getString("SavGameTools.0");
			s = s.replace("%1", Integer.toString(x)).replace("%2", Integer.toString(y));
			throw new InvalidArgumentsException(s);
		}

		return y * sectors.getHSectors() + x;
	}

	/**
	 * @return the name of the outpost or starbase class
	 * @throws InvalidArgumentsException if the class is no outpost or starbase
	 */
	private static String getClassName(ShipList ships, short classID) throws InvalidArgumentsException
	{
		for (int filter : OUTPOST_FILTERS)
			for (ID id : ships.getIDs(filter))
				if (id.hashCode() == classID) return id.toString();

		String s = Language.getString("SavGameTools.2").replace("%1", Short.toString(classID));
		throw new InvalidArgumentsException(s);
	}

	/**
	 * Throws the message of the key, with %1 the sector's coordinates.
	 */
	private static void refuse(String key, SectorLst sectors, int sector) throws InvalidArgumentsException
	{
		int h = sectors.getHSectors();
		String s = Language.getString(key).replace("%1", "(" + (sector % h) + ", " + (sector / h) + ")");
		throw new InvalidArgumentsException(s);
	}
}
