/*
 * Reads one byte at the segment's address and writes it back unchanged; any non-zero value counts
 * as the high colour graphic being on.
 */
package ue.edit.exe.trek;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ue.edit.exe.InternalSegment;

/**
 * One byte: whether nebulae use the high colour graphic.
 */
public class NebulaHCGraphic extends InternalSegment
{
    private int value;

    public NebulaHCGraphic(InputStream source) throws Exception
    {
        // At the end of the data read gives -1; Trek then refuses the segment, as size 1 runs past
        // the end.
        value = source.read();
    }

    public boolean isHCGraphicEnabled()
    {
        return value != 0;
    }

    @Override
    public Vector<String> check()
    {
        return new Vector<String>();
    }

    @Override
    public long getSize()
    {
        return 1;
    }

    @Override
    public void save(OutputStream target) throws Exception
    {
        target.write(value);
    }
}
