/*
 * Reads and rewrites five begin/end id spans and a maximum id inside a 932-byte segment, keeping
 * all surrounding bytes as opaque chunks in UNKNOWN. The span block appears five times with
 * different chunk lengths, and each copy is read into the same arrays, so the last copy's values
 * are kept and save writes them into all five. Every id here is 4 bytes, so setIDSpan has no
 * byte-range limit.
 */
package ue.edit.exe.trek;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ue.edit.exe.InternalSegment;
import ue.util.Tools;

public class MainResearchBld extends InternalSegment
{
    /**
     * 1 leading chunk + 5 blocks × 10 chunks + 2 closing chunks = 53.
     */
    private byte[][] UNKNOWN = new byte[53][];

    private static final byte[] TEST_MOV_ECX = new byte[]{(byte)0xB9};
    private static final byte[] TEST_CMP_ECX_WORD = new byte[]{(byte)0x81, (byte)0xF9};
    private static final byte[] TEST_CMP_CX = new byte[]{(byte)0x66, (byte)0x81, (byte)0xF9};

    private int[] begin_id = new int[5];
    private int[] end_id = new int[5];
    private short max_id;

    public MainResearchBld(InputStream source) throws Exception
    {
        int c=0;
        readUnknown(source, c++, 0x4, null);

        byte[] buf = new byte[4];

        // The header length before the first begin id varies by block: 0x4b, 0x4b, 0x27, 0xf, 0x8.
        for(int a=0; a<5; a++)
        {
            if(a<2)
            {
                readUnknown(source, c++, 0x4b, TEST_MOV_ECX);
            }
            else if(a==2)
            {
                readUnknown(source, c++, 0x27, TEST_MOV_ECX);
            }
            else if(a==3)
            {
                readUnknown(source, c++, 0xf, TEST_MOV_ECX);
            }
            else
            {
                readUnknown(source, c++, 0x8, TEST_MOV_ECX);
            }

            int b=0;

            //special items 1st
            source.read(buf);
            begin_id[b] = Tools.toInt(buf, true);

            // The gap before the first end id is 0x20 bytes for blocks 0 to 2, 0x14 for block 3
            // and 0xf for block 4.
            if(a<3)
            {
                readUnknown(source, c++,0x20, TEST_CMP_ECX_WORD);
            }
            else if(a==3)
            {
                readUnknown(source, c++, 0x14, TEST_CMP_ECX_WORD);
            }
            else
            {
                readUnknown(source, c++,0xf, TEST_CMP_ECX_WORD);
            }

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

        readUnknown(source, c++,0x22, TEST_CMP_CX);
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
        // 4 + 212 header bytes + span data (136 × 3 + 124 + 119 = 651) + 65 bytes around max_id =
        // 932.
        return 932L;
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

        // Only a real change marks the segment as modified; index must be 0 to 4.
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

        for(int a=0; a<5; a++)
        {
            // A uniform loop works here because every begin and end id takes 4 bytes, so the order
            // chunk, begin, chunk, end matches the read order for all five spans.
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
