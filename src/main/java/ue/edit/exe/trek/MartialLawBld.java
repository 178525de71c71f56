/*
 * Reads and rewrites five building ids, each preceded by the same 3-byte marker and separated by
 * four opaque 7-byte gaps. The constructor checks every marker with checkIfValid. save writes the
 * constant marker back, followed by the same ids and gaps in the same order. Slots are filled in
 * stream order 0, 2, 1, 3, 4, so reading and writing must keep that mapping.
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
public class MartialLawBld extends InternalSegment
{
    /**
     * Marker expected before each id and written back as-is by save.
     */
    private static final byte[] test = new byte[]{(byte)0x89, (byte)0xE2, (byte)0xB8};

    private int[] ID = new int[5];

    private byte[] unknown1 = new byte[7];
    private byte[] unknown2 = new byte[7];
    private byte[] unknown3 = new byte[7];
    private byte[] unknown4 = new byte[7];

    public MartialLawBld(InputStream source) throws Exception
    {
        byte[] buf = new byte[3];
        source.read(buf);
        checkIfValid(buf, test, true);

        buf = new byte[4];
        source.read(buf);
        ID[0] = Tools.toInt(buf, true);

        source.read(unknown1);

        buf = new byte[3];
        source.read(buf);
        checkIfValid(buf, test, true);
        buf = new byte[4];
        source.read(buf);
        // The second id in the stream goes to slot 2 and the third to slot 1; save swaps them back
        // the same way.
        ID[2] = Tools.toInt(buf, true);

        source.read(unknown2);

        buf = new byte[3];
        source.read(buf);
        checkIfValid(buf, test, true);
        buf = new byte[4];
        source.read(buf);
        ID[1] = Tools.toInt(buf, true);

        source.read(unknown3);

        buf = new byte[3];
        source.read(buf);
        checkIfValid(buf, test, true);
        buf = new byte[4];
        source.read(buf);
        ID[3] = Tools.toInt(buf, true);

        source.read(unknown4);

        buf = new byte[3];
        source.read(buf);
        checkIfValid(buf, test, true);
        buf = new byte[4];
        source.read(buf);
        ID[4] = Tools.toInt(buf, true);
    }

    @Override
    public void save(OutputStream target) throws Exception {

        // The marker is rewritten from the constant rather than from the bytes read, so the
        // original bytes are reproduced only because the constructor checked them against it.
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
        // 5 × (3 + 4) + 4 × 7 = 63.
        return 63;
    }

    /**
     * index must be 0 to 4, and an unchanged value does not mark the segment modified.
     */
    public void setID(int index, int id)
    {
        if(ID[index]!=id)
        {
            ID[index] = id;
            markChanged();
        }
    }

    public int getID(int index)
    {
        return ID[index];
    }
}
