/*
 * Reads and rewrites five begin/end id spans and a maximum id inside an 867-byte segment, keeping
 * all other bytes in UNKNOWN in read order. The span block occurs three times; each copy
 * overwrites the same arrays on load, and save writes the current values into every copy. All ids
 * are 4 bytes, so spans are clamped only to max_id.
 */
package ue.edit.exe.trek;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ue.edit.exe.InternalSegment;
import ue.util.Tools;

public class MainResearchBld2 extends InternalSegment
{
    private byte[][] UNKNOWN = new byte[33][];

    private static final byte[] TEST_MOV_ECX = new byte[]{(byte)0xB9};
    private static final byte[] TEST_CMP_ECX_WORD = new byte[]{(byte)0x81, (byte)0xF9};
    private static final byte[] TEST_CMP_BX = new byte[]{(byte)0x66, (byte)0x81, (byte)0xFB};

    private int[] begin_id = new int[5];
    private int[] end_id = new int[5];
    private short max_id;

    public MainResearchBld2(InputStream source) throws Exception
    {
        int c=0;
        // The leading chunk is 0x151 bytes; with 1 + 3 × 10 + 2 chunks, UNKNOWN needs exactly 33
        // slots.
        readUnknown(source, c++, 0x151, null);

        byte[] buf = new byte[4];

        for(int a=0; a<3; a++)
        {
            // For a from 0 to 2 exactly one branch runs: the header is 0x1b bytes for the first
            // two blocks and 0xf for the third.
            if(a<2) readUnknown(source, c++, 0x1b, TEST_MOV_ECX);
            else if(a==2) readUnknown(source, c++, 0xf, TEST_MOV_ECX);

            int b=0;

            //special items 1st
            source.read(buf);
            begin_id[b] = Tools.toInt(buf, true);

            // The third block has a shorter gap before its first end id, 0x14 bytes instead of
            // 0x20.
            if(a==2) readUnknown(source, c++,0x14, TEST_CMP_ECX_WORD);
            else readUnknown(source, c++,0x20, TEST_CMP_ECX_WORD);

            source.read(buf);
            end_id[b++] = Tools.toInt(buf, true);

            //special items 2nd - 5th
            for(; b<5; b++){

                readUnknown(source, c++, 0x3, TEST_MOV_ECX);
                source.read(buf);
                begin_id[b] = Tools.toInt(buf, true);

                readUnknown(source, c++, 0xd, TEST_CMP_ECX_WORD);
                source.read(buf);
                end_id[b] = Tools.toInt(buf, true);
            }
        }

        readUnknown(source, c++,0x22, TEST_CMP_BX);
        byte[] bd = new byte[2];
        source.read(bd);
        max_id = Tools.toShort(bd, true);

        readUnknown(source, c++, 0x1D, null);
    }

    private void readUnknown(InputStream source, int index, int size, byte[] test) throws Exception
    {
        UNKNOWN[index] = new byte[size];
        source.read(UNKNOWN[index]);
        testLastBytes(UNKNOWN[index], test, true);
    }

    private void writeUnknown(OutputStream target, int index) throws IOException
    {
        target.write(UNKNOWN[index]);
    }

    @Override
    public Vector<String> check()
    {
        return new Vector<String>();
    }

    @Override
    public long getSize()
    {
        // 337 + 69 header bytes + span data (136 + 136 + 124 = 396) + 65 bytes around max_id =
        // 867.
        return 867L;
    }

    /**
     * Values above max_id are replaced by max_id.
     *
     * @param index bonus string to change
     * @param begin_id first bonus available
     * @param end_id last bonus available
     */
    public void setIDSpan(int index, int begin_id, int end_id)
    {
        if(begin_id>max_id) begin_id = max_id;
        if(end_id>max_id) end_id = max_id;

        if(this.begin_id[index]!=begin_id || this.end_id[index]!=end_id)
        {
            this.begin_id[index] = begin_id;
            this.end_id[index] = end_id;
            markChanged();
        }
    }

    /**
     * Sets the maximum id of available special items.
     *
     * @param max_id new maximum id
     */
    public void setMaxID(short max_id)
    {
        if(this.max_id==max_id)
            return;

        this.max_id = max_id;
        markChanged();
    }

    @Override
    public void save(OutputStream target) throws Exception
    {
        int c=0;
        writeUnknown(target, c++);

        for(int a=0; a<3; a++)
        {
            // All ten ids per block are 4 bytes, so one uniform chunk/value loop reproduces the
            // read order.
            for(int b=0; b<5; b++)
            {
                writeUnknown(target, c++);
                target.write(Tools.toByte(begin_id[b], true));

                writeUnknown(target, c++);
                target.write(Tools.toByte(end_id[b], true));
            }
        }

        writeUnknown(target, c++);
        target.write(Tools.toByte(max_id, true));

        writeUnknown(target, c++);
    }
}
