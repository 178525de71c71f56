/*
 * Reads and rewrites five building ids, each preceded by a 1-byte marker, with an 84-byte gap
 * after the first id and 9-byte gaps after the next three. Ids are stored in slot order 0, 2, 1,
 * 3, 4, matching their stream positions. save writes the constant marker, then ids and gaps in the
 * same sequence, so both methods must stay in step.
 */
package ue.edit.exe.trek;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ue.edit.exe.InternalSegment;
import ue.util.Tools;

/**
 * Table of building ids and some unknown data.
 */
public class MartialLawBld2 extends InternalSegment
{
    /**
     * A single-byte marker is checked before each id and rewritten by save.
     */
    private static final byte[] test = new byte[]{(byte)0xB8};

    private int[] ID = new int[5];

    private byte[] unknown1 = new byte[84];
    private byte[] unknown2 = new byte[9];
    private byte[] unknown3 = new byte[9];
    private byte[] unknown4 = new byte[9];

    public MartialLawBld2(InputStream source) throws Exception
    {
        byte[] buf = new byte[1];
        source.read(buf);
        checkIfValid(buf, test, true);

        buf = new byte[4];
        source.read(buf);
        ID[0] = Tools.toInt(buf, true);

        source.read(unknown1);

        buf = new byte[1];
        source.read(buf);
        checkIfValid(buf, test, true);
        buf = new byte[4];
        source.read(buf);
        // The second id in the stream fills slot 2 and the third fills slot 1; save uses the same
        // mapping.
        ID[2] = Tools.toInt(buf, true);

        source.read(unknown2);

        buf = new byte[1];
        source.read(buf);
        checkIfValid(buf, test, true);
        buf = new byte[4];
        source.read(buf);
        ID[1] = Tools.toInt(buf, true);

        source.read(unknown3);

        buf = new byte[1];
        source.read(buf);
        checkIfValid(buf, test, true);
        buf = new byte[4];
        source.read(buf);
        ID[3] = Tools.toInt(buf, true);

        source.read(unknown4);

        buf = new byte[1];
        source.read(buf);
        checkIfValid(buf, test, true);
        buf = new byte[4];
        source.read(buf);
        ID[4] = Tools.toInt(buf, true);
    }

    @Override
    public void save(OutputStream target) throws Exception {

        // Writes the constant marker, relying on the constructor's checks to ensure this
        // reproduces the bytes that were read.
        target.write(test);
        target.write(Tools.toByte(ID[0], true));

        target.write(unknown1);

        target.write(test);
        target.write(Tools.toByte(ID[2], true));

        target.write(unknown2);

        target.write(test);
        target.write(Tools.toByte(ID[1], true));

        target.write(unknown3);

        target.write(test);
        target.write(Tools.toByte(ID[3], true));

        target.write(unknown4);

        target.write(test);
        target.write(Tools.toByte(ID[4], true));
    }

    @Override
    public Vector<String> check() {
        return new Vector<String>();
    }

    @Override
    public long getSize() {
        // 5 × (1 + 4) + 84 + 3 × 9 = 136.
        return 136;
    }

    /**
     * index must be 0 to 4, and the segment is flagged changed only when the id differs.
     */
    public void setID(int index, int id)
    {
        if(ID[index]!=id)
        {
            ID[index] = id;
            markChanged();
        }
    }
}
