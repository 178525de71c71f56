/*
 * Reads and rewrites five begin/end id spans and a maximum id that sit inside a 1189-byte segment.
 * All other bytes are kept as opaque chunks and written back unchanged. The constructor walks the
 * bytes in one fixed order, putting chunks into UNKNOWN and values into begin_id, end_id and
 * max_id, and save replays exactly that order, so the two must change together. The span block
 * occurs four times, and every copy is read into the same arrays, so the last copy's values are
 * kept and save writes them into all four.
 */
package ue.edit.exe.trek;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ue.Language;
import ue.edit.exe.InternalSegment;
import ue.exception.InvalidArgumentsException;
import ue.util.Tools;

public class MainIntelBld extends InternalSegment
{
    /**
     * Chunks in read order: one leading chunk, ten per span block over four blocks, then the chunk
     * before max_id and the trailing chunk, giving 1 + 40 + 2 = 43.
     */
    private byte[][] UNKNOWN = new byte[43][];

    private static final byte[] TEST_MOV_ECX = new byte[]{(byte)0xB9};
    private static final byte[] TEST_CMP_ECX_BYTE = new byte[]{(byte)0x83, (byte)0xF9};
    private static final byte[] TEST_CMP_ECX_WORD = new byte[]{(byte)0x81, (byte)0xF9};
    private static final byte[] TEST_CMP_BX = new byte[]{(byte)0x66, (byte)0x81, (byte)0xFB};

    private int[] begin_id = new int[5];
    private int[] end_id = new int[5];
    private short max_id;

    public MainIntelBld(InputStream source) throws Exception
    {
        int c=0;
        readUnknown(source, c++, 0x28, null);

        byte[] buf = new byte[4];

        for(int a=0; a<4; a++)
        {
            if(a<2)
            {
                readUnknown(source, c++, 0xc3, TEST_MOV_ECX);
            }
            else
            {
                if(a==2)
                {
                    readUnknown(source, c++, 0x87, TEST_MOV_ECX);
                }
                else
                {
                    readUnknown(source, c++, 0x1b, TEST_MOV_ECX);
                }
            }

            int b=0;

            //special items 1st, end id stored as a single byte
            source.read(buf);
            begin_id[b] = Tools.toInt(buf, true);
            readUnknown(source, c++, 0x20, TEST_CMP_ECX_BYTE);
            // This is a single-byte read, so end_id[0] arrives as 0 to 255 rather than as a 4-byte
            // value like the other ids.
            end_id[b++] = source.read();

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

        //max intel_bld_id
        readUnknown(source, c++, 0x22, TEST_CMP_BX);
        byte[] bd = new byte[2];
        source.read(bd);
        max_id = Tools.toShort(bd, true);

        readUnknown(source, c++,0x1D, null);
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
        // Fixed total: 0x28 leading bytes, plus 552 bytes of block headers (0xc3 + 0xc3 + 0x87 +
        // 0x1b), plus 4 × 133 bytes of span data (4 + 0x20 + 1 + 4 × 24), plus 65 bytes around
        // max_id (0x22 + 2 + 0x1D), which gives 40 + 552 + 532 + 65 = 1189.
        return 1189L;
    }

    /**
     * Values above max_id are replaced by max_id.
     *
     * @param index bonus string to change
     * @param begin_id first bonus available
     * @param end_id last bonus available
     */
    public void setIDSpan(int index, int begin_id, int end_id) throws InvalidArgumentsException
    {
        // Clamping runs before the one-byte check, so with max_id 100 an end id of 200 becomes 100
        // and is accepted for index 0.
        if(begin_id>max_id) begin_id = max_id;
        if(end_id>max_id) end_id = max_id;

        //first end id is stored as a single byte
        if(index==0){
            // end_id[0] goes back into a one-byte slot, so anything above 127 is refused with a
            // localized message that carries the value.
            if(end_id>127) throw new InvalidArgumentsException(Language.getString("MainIntelBld.0").replace("%1", Integer.toString(end_id)));
        }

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
        // Lowering the limit does not re-clamp stored spans; only later setIDSpan calls use it.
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

        for(int a=0; a<4; a++)
        {
            writeUnknown(target, c++);

            int b=0;

            //special items 1st
            target.write(Tools.toByte(begin_id[b], true));
            writeUnknown(target, c++);
            // OutputStream.write(int) writes only the low 8 bits, which matches the one-byte slot
            // read in the constructor.
            target.write(end_id[b++]);

            //special items 2nd - 5th
            for(; b<5; b++){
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
