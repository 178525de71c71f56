/*
 * Holds one ship record of a binary ship table. The stream constructor reads a fixed sequence of
 * fields, save writes them back in the same order and widths, and check validates edited values
 * against ranges. Fields the editor does not interpret are kept as raw byte arrays, so loading and
 * then saving reproduces them. The copy constructor clones a ship as a new, unnumbered entry, and
 * equality, hashing and ordering all derive from race and ID. The constructor consumes 288 bytes
 * per record, so it and save must change together whenever a field is added or resized.
 */
package ue.edit.res.stbof.sst;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ue.Language;
import ue.util.Tools;

public class Ship implements Comparable<Ship> {
	// header
	public String NAME;
	public String CLASS;
	public int DESCRIPTION;
	public String GRAPHICS;
	public short ID;

	public short SHIP_TYPE;
	public short SHIPNAME_GROUP;
	public int BEAM_ACCURACY;
	public int BEAM_NUMBER;
	public int BEAM_MULTIPLIER;
	public int BEAM_DAMAGE;
	public int SHIELD_PENETRATION;
	public int TORP_ACCURACY;
	public int TORP_NUMBER;
	public int TORP_MULTIPLIER;
	public int TORP_DAMAGE;
	public int SHIELD_LEVEL;
	public int SHIELD_STRENGTH;
	public int SHIELD_RECHARGE;
	/**
	 * Raw bytes between shield recharge and hull strength, read and written back untouched.
	 */
	private byte[] UNKNOWN_1 = new byte[12];
	public int HULL_STRENGTH;
	public int DEFENSE;
	public int CLOAK_LVL;
	/**
	 * These seven blocks, six of 4 bytes and one of 8, sit between cloak level and agility and are
	 * likewise round-tripped unchanged.
	 */
	private byte[] UNKNOWN_2 = new byte[4];
	private byte[] UNKNOWN_3 = new byte[4];
	private byte[] UNKNOWN_4 = new byte[4];
	private byte[] UNKNOWN_5 = new byte[4];
	private byte[] UNKNOWN_6 = new byte[4];
	private byte[] UNKNOWN_7 = new byte[4];
	private byte[] UNKNOWN_8 = new byte[8];
	public double AGILITY;
	public double BEAM_MIN_RANGE;
	public double BEAM_MAX_RANGE;
	public double TORP_MIN_RANGE;
	public double TORP_MAX_RANGE;
	/**
	 * Eight raw bytes between torpedo max range and map range, round-tripped untouched.
	 */
	private byte[] UNKNOWN_14 = new byte[8];
	public double MAP_RANGE;
	public double MAP_SPEED;
	/**
	 * Held as an int but stored in two bytes on disk; check() treats 0..65535 as its valid range,
	 * as it does for production, build cost and maintenance.
	 */
	public int SCAN_RANGE;
	public int PRODUCTION;
	public short RACE;
	/**
	 * Each prefix is a single byte on disk: the cast keeps the 0..255 value from read(), and save
	 * writes only its low 8 bits back.
	 */
	public char PHASER_PREFIX;
	public char TORPEDO_PREFIX;
	public int BUILD_COST;
	public int MAINTENANCE;
	/**
	 * Starts equal to RACE.
	 */
	public short RACE_OVERRIDE;

	/**
	 * Consumes the stream strictly in file order, so the sequence of reads here defines the record
	 * layout. Each multi-byte value is decoded with the same true flag that save passes when
	 * encoding.
	 */
	public Ship(InputStream source) throws Exception {
		// header
		byte[] temp = new byte[84];
		// The first 84 bytes hold two fixed-width text fields: name takes the first 40 and class
		// the remaining 44.
		source.read(temp);
		NAME = Tools.toASCII(temp, 0, 40); // name uses 39 characters
		CLASS = Tools.toASCII(temp, 40, 44); // class uses 43 characters
		// description
		temp = new byte[4];
		source.read(temp);
		this.DESCRIPTION = Tools.toInt(temp, true);

		// graphic filename
		temp = new byte[14]; // filename can only be 13
		source.read(temp);
		this.GRAPHICS = Tools.toASCII(temp).toLowerCase(); // ignore case

		temp = new byte[2];
		source.read(temp);
		this.ID = Tools.toShort(temp, true);
		source.read(temp);
		this.SHIP_TYPE = Tools.toShort(temp, true);
		source.read(temp);
		this.SHIPNAME_GROUP = Tools.toShort(temp, true);
		temp = new byte[4];
		source.read(temp);
		this.BEAM_ACCURACY = Tools.toInt(temp, true);
		source.read(temp);
		this.BEAM_NUMBER = Tools.toInt(temp, true);
		source.read(temp);
		this.BEAM_MULTIPLIER = Tools.toInt(temp, true);
		source.read(temp);
		this.BEAM_DAMAGE = Tools.toInt(temp, true);
		source.read(temp);
		this.SHIELD_PENETRATION = Tools.toInt(temp, true);
		temp = new byte[4];
		source.read(temp);
		this.TORP_ACCURACY = Tools.toInt(temp, true);
		source.read(temp);
		this.TORP_NUMBER = Tools.toInt(temp, true);
		source.read(temp);
		this.TORP_MULTIPLIER = Tools.toInt(temp, true);
		source.read(temp);
		this.TORP_DAMAGE = Tools.toInt(temp, true);
		source.read(temp);
		this.SHIELD_LEVEL = Tools.toInt(temp, true);
		temp = new byte[4];
		source.read(temp);
		this.SHIELD_STRENGTH = Tools.toInt(temp, true);
		source.read(temp);
		this.SHIELD_RECHARGE = Tools.toInt(temp, true);
		source.read(UNKNOWN_1);
		temp = new byte[4];
		source.read(temp);
		this.HULL_STRENGTH = Tools.toInt(temp, true);
		source.read(temp);
		this.DEFENSE = Tools.toInt(temp, true);
		source.read(temp);
		this.CLOAK_LVL = Tools.toInt(temp, true);
		source.read(UNKNOWN_2);
		source.read(UNKNOWN_3);
		source.read(UNKNOWN_4);
		source.read(UNKNOWN_5);
		source.read(UNKNOWN_6);
		source.read(UNKNOWN_7);
		source.read(UNKNOWN_8);
		temp = new byte[8];
		source.read(temp);
		this.AGILITY = Tools.toDouble(temp, true);
		source.read(temp);
		this.BEAM_MIN_RANGE = Tools.toDouble(temp, true);
		source.read(temp);
		this.BEAM_MAX_RANGE = Tools.toDouble(temp, true);
		source.read(temp);
		this.TORP_MIN_RANGE = Tools.toDouble(temp, true);
		source.read(temp);
		this.TORP_MAX_RANGE = Tools.toDouble(temp, true);
		source.read(UNKNOWN_14);
		source.read(temp);
		this.MAP_RANGE = Tools.toDouble(temp, true);
		source.read(temp);
		this.MAP_SPEED = Tools.toDouble(temp, true);
		// 2-byte values stored in the low half of a 4-byte buffer
		temp = new byte[4];
		temp[0] = (byte) source.read();
		temp[1] = (byte) source.read();
		// temp[2] and temp[3] stay zero in the fresh array and are never written by the four
		// decodes that use this layout, so each result lands in 0..65535.
		this.SCAN_RANGE = Tools.toInt(temp, true);
		temp[0] = (byte) source.read();
		temp[1] = (byte) source.read();
		this.PRODUCTION = Tools.toInt(temp, true);

		// race
		temp = new byte[2];
		source.read(temp);
		// The override is set here, so a loaded ship always starts with both race values equal.
		this.RACE = Tools.toShort(temp, true);
		// Copied right after RACE is read.
		this.RACE_OVERRIDE = this.RACE;

		// weapon prefixes
		PHASER_PREFIX = (char) source.read();
		TORPEDO_PREFIX = (char) source.read();

		// build cost
		temp = new byte[4];
		temp[0] = (byte) source.read();
		temp[1] = (byte) source.read();
		this.BUILD_COST = Tools.toInt(temp, true);

		// maintenance
		temp[0] = (byte) source.read();
		temp[1] = (byte) source.read();
		this.MAINTENANCE = Tools.toInt(temp, true);
	}

	/**
	 * Writes every field in exactly the order and width the stream constructor reads them; any
	 * field moved in one method must move in the other.
	 */
	public void save(OutputStream output) throws Exception {
		// header
		output.write(Tools.toByte(NAME, 40, 39));
		output.write(Tools.toByte(CLASS, 44, 43));
		output.write(Tools.toByte(DESCRIPTION, true));
		output.write(Tools.toByte(GRAPHICS, 14, 13));
		output.write(Tools.toByte(ID, true));
		output.write(Tools.toByte(SHIP_TYPE, true));
		output.write(Tools.toByte(SHIPNAME_GROUP, true));
		output.write(Tools.toByte(BEAM_ACCURACY, true));
		output.write(Tools.toByte(BEAM_NUMBER, true));
		output.write(Tools.toByte(BEAM_MULTIPLIER, true));
		output.write(Tools.toByte(BEAM_DAMAGE, true));
		output.write(Tools.toByte(SHIELD_PENETRATION, true));
		output.write(Tools.toByte(TORP_ACCURACY, true));
		output.write(Tools.toByte(TORP_NUMBER, true));
		output.write(Tools.toByte(TORP_MULTIPLIER, true));
		output.write(Tools.toByte(TORP_DAMAGE, true));
		output.write(Tools.toByte(SHIELD_LEVEL, true));
		output.write(Tools.toByte(SHIELD_STRENGTH, true));
		output.write(Tools.toByte(SHIELD_RECHARGE, true));
		output.write(UNKNOWN_1);
		output.write(Tools.toByte(HULL_STRENGTH, true));
		output.write(Tools.toByte(DEFENSE, true));
		output.write(Tools.toByte(CLOAK_LVL, true));
		output.write(UNKNOWN_2);
		output.write(UNKNOWN_3);
		output.write(UNKNOWN_4);
		output.write(UNKNOWN_5);
		output.write(UNKNOWN_6);
		output.write(UNKNOWN_7);
		output.write(UNKNOWN_8);
		output.write(Tools.toByte(AGILITY, true));
		output.write(Tools.toByte(BEAM_MIN_RANGE, true));
		output.write(Tools.toByte(BEAM_MAX_RANGE, true));
		output.write(Tools.toByte(TORP_MIN_RANGE, true));
		output.write(Tools.toByte(TORP_MAX_RANGE, true));
		output.write(UNKNOWN_14);
		output.write(Tools.toByte(MAP_RANGE, true));
		output.write(Tools.toByte(MAP_SPEED, true));
		// Only the low two bytes are written, matching the 2-byte read. Values outside 0..65535
		// lose their upper bits on save. check() reports this for scan range, production, build
		// cost and maintenance.
		byte[] temp = Tools.toByte(SCAN_RANGE, true);
		output.write(temp[0]);
		output.write(temp[1]);
		temp = Tools.toByte(PRODUCTION, true);
		output.write(temp[0]);
		output.write(temp[1]);
		output.write(Tools.toByte(RACE, true));
		// OutputStream.write(int) keeps only the low 8 bits of the char, giving the one-byte
		// prefix the constructor reads.
		output.write(PHASER_PREFIX);
		output.write(TORPEDO_PREFIX);
		temp = Tools.toByte(BUILD_COST, true);
		output.write(temp[0]);
		output.write(temp[1]);
		temp = Tools.toByte(MAINTENANCE, true);
		output.write(temp[0]);
		output.write(temp[1]);
	}

	/**
	 * Collects one localized message per rule broken, with %1 replaced by the given filename, %2
	 * by the ship's name and %3 by the offending value. An empty vector means every checked field
	 * is in range. It only reports and changes nothing.
	 */
	public Vector<String> check(String filename) {
		Vector<String> result = new Vector<String>();
		if (NAME.length() > 39) {
			result.add(Language.getString("Ship.0").replace("%1", filename)
					.replace("%2", NAME));
		}
		if (CLASS.length() > 43) {
			result.add(Language.getString("Ship.1").replace("%1", filename)
					.replace("%2", NAME).replace("%3", CLASS));
		}
		if (DESCRIPTION < 0) {
			result.add(Language.getString("Ship.2").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(DESCRIPTION)));
		}
		if (GRAPHICS.length() > 13) {
			result.add(Language.getString("Ship.3").replace("%1", filename)
					.replace("%2", NAME).replace("%3", GRAPHICS));
		}
		// Ship types are accepted in 0..9 and name groups in 0..61.
		if (SHIP_TYPE < 0 || SHIP_TYPE > 9) {
			result.add(Language.getString("Ship.4").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(SHIP_TYPE)));
		}
		if (SHIPNAME_GROUP < 0 || SHIPNAME_GROUP > 61) {
			result.add(Language.getString("Ship.5").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(SHIPNAME_GROUP)));
		}
		if (BEAM_ACCURACY < 0) {
			result.add(Language.getString("Ship.6").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(BEAM_ACCURACY)));
		}
		if (BEAM_NUMBER < 0) {
			result.add(Language.getString("Ship.7").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(BEAM_NUMBER)));
		}
		if (BEAM_DAMAGE < 0) {
			result.add(Language.getString("Ship.8").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(BEAM_DAMAGE)));
		}
		if (TORP_ACCURACY < 0) {
			result.add(Language.getString("Ship.9").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(TORP_ACCURACY)));
		}
		if (TORP_NUMBER < 0) {
			result.add(Language.getString("Ship.10").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(TORP_NUMBER)));
		}
		if (TORP_DAMAGE < 0) {
			result.add(Language.getString("Ship.11").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(TORP_DAMAGE)));
		}
		if (SHIELD_STRENGTH < 0) {
			result.add(Language.getString("Ship.12").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(SHIELD_STRENGTH)));
		}
		if (SHIELD_RECHARGE < 0) {
			result.add(Language.getString("Ship.13").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(SHIELD_RECHARGE)));
		}
		if (HULL_STRENGTH < 0) {
			result.add(Language.getString("Ship.14").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(HULL_STRENGTH)));
		}
		if (DEFENSE < 0) {
			result.add(Language.getString("Ship.15").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(DEFENSE)));
		}
		// Cloak level is accepted in 0..6.
		if (CLOAK_LVL < 0 || CLOAK_LVL > 6) {
			result.add(Language.getString("Ship.16").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(CLOAK_LVL)));
		}
		// Map range may run from -1.0 up to 3.0, while map speed only has the lower bound of -1.0.
		if (MAP_RANGE < -1.0 || MAP_RANGE > 3.0) {
			result.add(Language.getString("Ship.17").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Double.toString(MAP_RANGE)));
		}
		if (MAP_SPEED < -1.0) {
			result.add(Language.getString("Ship.18").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Double.toString(MAP_SPEED)));
		}
		if (SCAN_RANGE < 0 || SCAN_RANGE > 65535) {
			result.add(Language.getString("Ship.19").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(SCAN_RANGE)));
		}
		if (PRODUCTION < 0 || PRODUCTION > 65535) {
			result.add(Language.getString("Ship.20").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(PRODUCTION)));
		}
		// Races are accepted in 0..36.
		if (RACE < 0 || RACE > 36) {
			result.add(Language.getString("Ship.21").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(RACE)));
		}
		if (BUILD_COST < 0 || BUILD_COST > 65535) {
			result.add(Language.getString("Ship.22").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(BUILD_COST)));
		}
		if (MAINTENANCE < 0 || MAINTENANCE > 65535) {
			result.add(Language.getString("Ship.23").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Integer.toString(MAINTENANCE)));
		}
		// Both ends of a range are reported together as (min,max); min is not compared against
		// max.
		if (TORP_MIN_RANGE < 0 || TORP_MAX_RANGE < 0) {
			result.add(Language.getString("Ship.24").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", "(" + TORP_MIN_RANGE + "," + TORP_MAX_RANGE
							+ ")"));
		}
		if (BEAM_MIN_RANGE < 0 || BEAM_MAX_RANGE < 0) {
			result.add(Language.getString("Ship.25").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", "(" + BEAM_MIN_RANGE + "," + BEAM_MAX_RANGE
							+ ")"));
		}
		if (AGILITY < 0) {
			result.add(Language.getString("Ship.26").replace("%1", filename)
					.replace("%2", NAME)
					.replace("%3", Double.toString(AGILITY)));
		}
		return result;
	}

	@Override
	public boolean equals(Object comp) {
		// A null or non-Ship never matches. Two ships are equal when their race/ID hashes match,
		// so all other fields are ignored.
		if (!(comp instanceof Ship)) {
			return false;
		}
		Ship s = (Ship) comp;
		return hashCode() == s.hashCode();
	}

	@Override
	public int hashCode() {
		// assuming ID < 6000
		return 6000 * RACE + ID;
	}

	@Override
	public int compareTo(Ship o) {
		// Orders by race first, then ID: race 0 ID 100 (100) sorts before race 1 ID 3 (6003). RACE
		// and ID are shorts, so hashes lie within about ±197 million and the difference never
		// overflows an int.
		return hashCode() - o.hashCode();
	}

	/**
	 * Clones every field except ID, which becomes -1. The copy therefore hashes to 6000*RACE - 1,
	 * sorts just before ID 0 of its race, and is not equal to its source. RACE_OVERRIDE is copied
	 * as is rather than reset to RACE.
	 */
	public Ship(Ship copy) throws Exception {
		this.NAME = new String(copy.NAME);
		this.DESCRIPTION = copy.DESCRIPTION;
		this.GRAPHICS = new String(copy.GRAPHICS);
		this.CLASS = new String(copy.CLASS);
		this.ID = -1; // no ID assigned yet
		this.SHIP_TYPE = copy.SHIP_TYPE;
		this.SHIPNAME_GROUP = copy.SHIPNAME_GROUP;
		this.BEAM_ACCURACY = copy.BEAM_ACCURACY;
		this.BEAM_NUMBER = copy.BEAM_NUMBER;
		this.BEAM_MULTIPLIER = copy.BEAM_MULTIPLIER;
		this.BEAM_DAMAGE = copy.BEAM_DAMAGE;
		this.SHIELD_PENETRATION = copy.SHIELD_PENETRATION;
		this.TORP_ACCURACY = copy.TORP_ACCURACY;
		this.TORP_NUMBER = copy.TORP_NUMBER;
		this.TORP_MULTIPLIER = copy.TORP_MULTIPLIER;
		this.TORP_DAMAGE = copy.TORP_DAMAGE;
		this.SHIELD_LEVEL = copy.SHIELD_LEVEL;
		this.SHIELD_STRENGTH = copy.SHIELD_STRENGTH;
		this.SHIELD_RECHARGE = copy.SHIELD_RECHARGE;
		// The raw byte arrays are assigned by reference, so the copy and the original share them;
		// nothing in this class writes into them after loading.
		this.UNKNOWN_1 = copy.UNKNOWN_1;
		this.HULL_STRENGTH = copy.HULL_STRENGTH;
		this.DEFENSE = copy.DEFENSE;
		this.CLOAK_LVL = copy.CLOAK_LVL;
		this.UNKNOWN_2 = copy.UNKNOWN_2;
		this.UNKNOWN_3 = copy.UNKNOWN_3;
		this.UNKNOWN_4 = copy.UNKNOWN_4;
		this.UNKNOWN_5 = copy.UNKNOWN_5;
		this.UNKNOWN_6 = copy.UNKNOWN_6;
		this.UNKNOWN_7 = copy.UNKNOWN_7;
		this.UNKNOWN_8 = copy.UNKNOWN_8;
		this.AGILITY = copy.AGILITY;
		this.BEAM_MIN_RANGE = copy.BEAM_MIN_RANGE;
		this.BEAM_MAX_RANGE = copy.BEAM_MAX_RANGE;
		this.TORP_MIN_RANGE = copy.TORP_MIN_RANGE;
		this.TORP_MAX_RANGE = copy.TORP_MAX_RANGE;
		this.UNKNOWN_14 = copy.UNKNOWN_14;
		this.MAP_RANGE = copy.MAP_RANGE;
		this.MAP_SPEED = copy.MAP_SPEED;
		this.SCAN_RANGE = copy.SCAN_RANGE;
		this.PRODUCTION = copy.PRODUCTION;
		this.RACE = copy.RACE;
		this.PHASER_PREFIX = copy.PHASER_PREFIX;
		this.TORPEDO_PREFIX = copy.TORPEDO_PREFIX;
		this.BUILD_COST = copy.BUILD_COST;
		this.MAINTENANCE = copy.MAINTENANCE;
		this.RACE_OVERRIDE = copy.RACE_OVERRIDE;
	}
}
