/*
 * Reads and rewrites five begin/end id spans and a maximum id inside a 948-byte segment, keeping
 * every other byte as opaque chunks in UNKNOWN. The constructor and save walk the same fixed
 * sequence of chunks and values, so any change to one must be mirrored in the other. The span
 * block appears three times, and each copy is read into the same arrays, so the values from the
 * last copy win and save writes them back into every copy.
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

public class MainIntelBld2 extends InternalSegment
{
    /**
     * 1 leading chunk + 3 blocks × 10 chunks + 2 closing chunks = 33.
     */
    private byte[][] UNKNOWN = new byte[33][];

    private static final byte[] TEST_MOV_ECX = new byte[]{(byte)0xB9};
    private static final byte[] TEST_CMP_ECX_BYTE = new byte[]{(byte)0x83, (byte)0xF9};
    private static final byte[] TEST_CMP_ECX_WORD = new byte[]{(byte)0x81, (byte)0xF9};
    private static final byte[] TEST_CMP_BX = new byte[]{(byte)0x66, (byte)0x81, (byte)0xFB};

    private int[] begin_id = new int[5];
    private int[] end_id = new int[5];
    private short max_id;

    public MainIntelBld2(InputStream source) throws Exception
    {
        int c=0;
        readUnknown(source, c++, 0x127, null);

        byte[] buf = new byte[4];

        // The three blocks differ only in their leading chunk: 0x4b bytes for the first two and
        // 0x27 for the third.
        for(int a=0; a<3; a++)
        {
            if(a<2)
            {
                readUnknown(source, c++, 0x4b, TEST_MOV_ECX);
            }
            else
            {
                readUnknown(source, c++, 0x27, TEST_MOV_ECX);
            }

            int b=0;

            //special items 1st, end id stored as a single byte
            source.read(buf);
            begin_id[b] = Tools.toInt(buf, true);
            readUnknown(source, c++, 0x20, TEST_CMP_ECX_BYTE);
            // This single byte is end_id[0], read as 0 to 255; the other four end ids are read as
            // 4 bytes each.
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
        // 0x127 leading bytes (295), plus headers 75 + 75 + 39 = 189, plus 3 × 133 bytes of span
        // data, plus 65 bytes around max_id, which gives 948.
        return 948L;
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
        // For example, with max_id 60, a call with begin 70 and end 90 stores 60 and 60.
        if(begin_id>max_id) begin_id = max_id;
        if(end_id>max_id) end_id = max_id;

        //first end id is stored as a single byte
        if(index==0){
            // The one-byte slot for the first span's end id limits it to 127 or less; the check
            // uses the clamped value.
            if(end_id>127) throw new InvalidArgumentsException(Language.getString("MainIntelBld2.0").replace("%1", Integer.toString(end_id)));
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

        // The block count and the positions of the one-byte value must match the constructor, or
        // the chunks would shift against the values.
        for(int a=0; a<3; a++)
        {
            writeUnknown(target, c++);

            int b=0;

            //special items 1st
            target.write(Tools.toByte(begin_id[b], true));
            writeUnknown(target, c++);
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
