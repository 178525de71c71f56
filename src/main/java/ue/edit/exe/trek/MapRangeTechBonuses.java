/*
 * Holds 165 range bonuses read as 4-byte integers, addressed by track, tech level and range. check
 * adds each bonus to the base range from BaseMapRanges and warns when a combined range is not
 * positive or drops from one tech level to the next. Any failure while fetching or using
 * BaseMapRanges is reported as a single warning instead of being thrown.
 */
package ue.edit.exe.trek;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ue.Language;
import ue.UE;
import ue.edit.CanBeEdited;
import ue.edit.exe.InternalSegment;
import ue.util.Tools;

/**
 *     165 integers of range bonuses: 5 tracks of 33 values each,
 *     holding 3 ranges for each of the tech levels 1 to 11.
 *
 *     Base ranges are defined in BaseMapRanges.
 */
public class MapRangeTechBonuses extends InternalSegment
{
    private int[] bonus = new int[165];

    public static final int SHORT_RANGE = 0;
    public static final int MEDIUM_RANGE = 1;
    public static final int LONG_RANGE = 2;

    public MapRangeTechBonuses(InputStream source) throws IOException
    {
        byte[] integer = new byte[4];

        for(int a=0; a<bonus.length; a++) {
            source.read(integer);
            bonus[a] = Tools.toInt(integer, true);
        }
    }

    public int getRangeBonus(int tech_level, int track, int range)
    {
        // Valid inputs are tech_level 1 to 11, track 0 to 4 and range 0 to 2. For example, tech
        // level 4, track 2, LONG_RANGE gives 66 + 9 + 2 = 77.
        return bonus[track*33 + (tech_level-1)*3 + range];
    }

    public void setRangeBonus(int tech_level, int track, int range, int value)
    {
        int index = track*33 + (tech_level-1)*3 + range;

        if(bonus[index]==value)
            return;

        bonus[index] = value;
        markChanged();
    }

    @Override
    public Vector<String> check()
    {
        Vector<String> warnings = new Vector<String>();

        CanBeEdited CBE = UE.FILES.getFile(6);

        if(CBE!=null)
        {
            try{
                BaseMapRanges range = (BaseMapRanges)CBE.getInternalFile("basemapranges", true);

                //warning for each tech level for each range
                int[] lastRange = new int[3];

                for(int b=0; b<5; b++)
                {
                    // Resetting to MIN_VALUE for each track means tech level 1 can never trigger
                    // the drop warning.
                    lastRange[0] = lastRange[1] = lastRange[2] = Integer.MIN_VALUE;

                    for(int a=1; a<12; a++)
                    {
                        for(int c=0; c<3; c++){
                            int sum = range.getBaseRange(b, c) + getRangeBonus(a, b, c);

                            // A non-positive sum gets only this warning and not a drop warning as
                            // well.
                            if(sum<=0) warnings.add(Language.getString("MapRangeTechBonuses.0").replace("%1", Long.toString(ADDRESS)).replace("%2",
                                    Integer.toString(c)).replace("%3", Integer.toString(b)).replace("%4", Integer.toString(a)));

                            //range drops compared to the previous tech level
                            else if(sum<lastRange[c]) {
                                String msg = Language.getString("MapRangeTechBonuses.1");
                                warnings.add(msg.replace("%1", Long.toString(ADDRESS)).replace("%2", Integer.toString(c)).replace("%3",
                                        Integer.toString(b)).replace("%4", Integer.toString(a)).replace("%5", Integer.toString(a-1)));
                            }

                            // The previous sum is stored even when it was non-positive, so the
                            // next level is compared with that value.
                            lastRange[c] = sum;
                        }
                    }
                }

            }catch(Exception ex){
                // Covers a null or wrongly typed result from getInternalFile, as well as any error
                // in BaseMapRanges, in one warning that carries the exception message.
                String msg = Language.getString("MapRangeTechBonuses.2");
                warnings.add(msg.replace("%1", Long.toString(ADDRESS)).replace("%2", ex.getLocalizedMessage()));
            }
        }

        return warnings;
    }

    @Override
    public long getSize()
    {
        // 165 × 4 = 660 bytes.
        return bonus.length*4;
    }

    @Override
    public void save(OutputStream target) throws Exception {
        for(int a=0; a<bonus.length; a++)
            target.write(Tools.toByte(bonus[a], true));
    }
}
