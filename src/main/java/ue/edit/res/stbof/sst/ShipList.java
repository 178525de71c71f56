/*
 * Parses shiplist.sst as Ship records read in turn until the stream is empty and writes them back
 * in the same order; getSize counts 288 bytes per record. Lookups by ship ID search the list in
 * order, and the getters for race, function, hull, scan range and cost all go through getShip, so
 * an unknown ID throws.
 */
package ue.edit.res.stbof.sst;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

import ue.Language;
import ue.edit.InternalFile;
import ue.exception.InvalidArgumentsException;
import ue.util.ID;

/**
 * The ship list shiplist.sst: Ship records of 288 bytes, one after another.
 */
public class ShipList extends InternalFile
{
	private ArrayList<Ship> SHIP = new ArrayList<Ship>();

	public ShipList(InputStream stream) throws Exception
	{
		// Each Ship constructor reads its own record; the loop stops once no bytes remain.
		while (stream.available() > 0)
			SHIP.add(new Ship(stream));
	}

	@Override
	public void save(OutputStream stream) throws Exception
	{
		for (Ship ship : SHIP)
			ship.save(stream);
	}

	@Override
	public Vector<String> check()
	{
		Vector<String> messages = new Vector<String>();
		for (Ship ship : SHIP)
			messages.addAll(ship.check(getName()));
		return messages;
	}

	@Override
	public long getSize()
	{
		return SHIP.size() * 288;
	}

	/**
	 * @param filter 0 to 36 gives the ships of that race, 37 and above the ships of type filter - 37
	 */
	public ID[] getIDs(int filter)
	{
		ArrayList<ID> ids = new ArrayList<ID>();
		for (Ship ship : SHIP)
		{
			// For example, filter 5 gives the ships of race 5, and filter 43 gives the ships of
			// type 6.
			if (filter < 37 ? ship.RACE == filter : ship.SHIP_TYPE == filter - 37)
				ids.add(new ID(ship.NAME, ship.ID));
		}
		return ids.toArray(new ID[0]);
	}

	/**
	 * @return the ship whose ID field is id
	 */
	public Ship getShip(int id) throws InvalidArgumentsException
	{
		// The first ship with that ID wins if the ID appears more than once.
		for (Ship ship : SHIP)
			if (ship.ID == id) return ship;
		throw new InvalidArgumentsException(Language.getString("ShipList.0").replace("%1", Integer.toString(id)));
	}

	public short getRace(int id) throws InvalidArgumentsException
	{
		return getShip(id).RACE;
	}

	public short getFunction(int id) throws InvalidArgumentsException
	{
		return getShip(id).SHIP_TYPE;
	}

	public int getHullStr(int id) throws InvalidArgumentsException
	{
		return getShip(id).HULL_STRENGTH;
	}

	public int getScanRange(int id) throws InvalidArgumentsException
	{
		return getShip(id).SCAN_RANGE;
	}

	public int getBuildCost(int id) throws InvalidArgumentsException
	{
		return getShip(id).BUILD_COST;
	}
}
