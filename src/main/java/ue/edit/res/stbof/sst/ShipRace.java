/*
 * Loads a table of 4-byte integers, one start ID per entry, and writes it back in the same
 * encoding. The constructor consumes the whole stream. setShipStarts replaces values and flags the
 * file changed through markChanged, and getSize reports four bytes per entry, so 10 entries give
 * 40.
 */
package ue.edit.res.stbof.sst;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ue.edit.InternalFile;
import ue.util.Tools;

public class ShipRace extends InternalFile {

	private int[] SHIP_START = null; // store start ID's for each race

	public ShipRace(InputStream source) throws Exception {
		byte[] temp = new byte[4];
		SHIP_START = new int[source.available() / 4];
		int count = 0;
		while (source.available() > 0) {
			source.read(temp);
			SHIP_START[count] = Tools.toInt(temp, true);
			count++;
		}
	}

	@Override
	public void save(OutputStream output) throws Exception {
		for (int i = 0; i < SHIP_START.length; i++) {
			output.write(Tools.toByte(SHIP_START[i], true));
		}
	}

	@Override
	public Vector<String> check() {
		return new Vector<String>();
	}

	@Override
	public long getSize() {
		return SHIP_START.length * 4;
	}

	/**
	 * A different length adopts the caller's array itself. An equal length copies values in place
	 * and marks the file changed only if some entry differs.
	 */
	public void setShipStarts(int[] data) {
		if (data.length != SHIP_START.length) {
			SHIP_START = data;
			markChanged();
		} else {
			for (int i = 0; i < data.length; i++) {
				if (data[i] != SHIP_START[i]) {
					SHIP_START[i] = data[i];
					markChanged();
				}
			}
		}
	}

}
