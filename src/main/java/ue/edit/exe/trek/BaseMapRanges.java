package ue.edit.exe.trek;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ue.edit.exe.InternalSegment;
import ue.util.Tools;

/**
 * The base map range of each of the 5 tracks for each of the 3 ranges, at index track*3 + range.
 * MapRangeTechBonuses adds its bonuses to these.
 */
public class BaseMapRanges extends InternalSegment
{
    private int[] range = new int[15];

    public BaseMapRanges(InputStream source) throws Exception
    {
        byte[] integer = new byte[4];

        for(int a=0; a<range.length; a++) {
            source.read(integer);
            range[a] = Tools.toInt(integer, true);
        }
    }

    public int getBaseRange(int track, int range)
    {
        return this.range[track*3 + range];
    }

    @Override
    public Vector<String> check()
    {
        return new Vector<String>();
    }

    @Override
    public long getSize()
    {
        return range.length*4;
    }

    @Override
    public void save(OutputStream target) throws Exception
    {
        for(int a=0; a<range.length; a++)
            target.write(Tools.toByte(range[a], true));
    }
}
