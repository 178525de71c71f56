/*
 * Keeps the whole executable in memory and gives out each named segment by parsing the bytes at
 * its table address with the class of the same index, through that class's InputStream
 * constructor. Segments asked for with keep are held by index and are handed back again on later
 * calls. Save copies each changed held segment back over DATA at its address and writes the whole
 * array out, so every byte outside the changed segments stays as it was read.
 */
package ue.edit.exe.trek;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import ue.Language;
import ue.edit.CanBeEdited;
import ue.edit.InternalFile;
import ue.edit.exe.InternalSegment;
import ue.edit.mod.ModList;

/**
 * The executable trek.exe and the segments of it that can be edited.
 */
public class Trek implements CanBeEdited
{
    /**
     * The segment table: name, address and class of each segment. The addresses are this
     * project's own layout.
     */
    private static final String[] NAME = {"mainIntelBld", "mainIntelBld2", "mainResearchBld", "mainResearchBld2",
        "martialLawBld", "martialLawBld2", "mapRangeTechBonuses", "baseMapRanges", "nebulaHCGraphic"};
    /**
     * NAME, ADDRESS and TYPE are parallel: entry i of each describes the same segment, so they
     * must be changed together.
     */
    private static final int[] ADDRESS = {0x1000, 0x2000, 0x3000, 0x4000, 0x5000, 0x5100, 0x6000, 0x6400, 0x6500};
    /**
     * Each class needs a public constructor taking an InputStream, which getInternalFile calls by
     * reflection.
     */
    private static final Class<?>[] TYPE = {MainIntelBld.class, MainIntelBld2.class, MainResearchBld.class,
        MainResearchBld2.class, MartialLawBld.class, MartialLawBld2.class, MapRangeTechBonuses.class,
        BaseMapRanges.class, NebulaHCGraphic.class};

    private File FILE;
    private byte[] DATA;
    /**
     * Held segments, keyed by their index in the table; only these are written by save.
     */
    private HashMap<Integer, InternalSegment> HELD = new HashMap<Integer, InternalSegment>();
    private boolean CHANGED = false;

    public Trek(File file) throws IOException
    {
        FILE = file;
        DATA = Files.readAllBytes(file.toPath());
    }

    @Override
    public InternalFile getInternalFile(String name, boolean keep) throws FileNotFoundException
    {
        // The loop does not break, so with names that matched case-insensitively the last would
        // win.
        int index = -1;
        for (int i = 0; i < NAME.length; i++)
            if (NAME[i].equalsIgnoreCase(name)) index = i;
        if (index < 0)
            throw new FileNotFoundException(Language.getString("Trek.0").replace("%1", name));

        InternalSegment segment = HELD.get(index);
        if (segment != null) return segment;

        String address = "0x" + Integer.toHexString(ADDRESS[index]);
        try
        {
            // The stream starts at the segment's address and runs to the end of the file; max(0,
            // ...) keeps the length non-negative, e.g. 0x6400 bytes with address 0x6500 gives an
            // empty stream.
            InputStream source = new ByteArrayInputStream(DATA, ADDRESS[index], Math.max(0, DATA.length - ADDRESS[index]));
            segment = (InternalSegment) TYPE[index].getConstructor(InputStream.class).newInstance(source);
        }
        catch (InvocationTargetException ex)
        {
            // The segment's constructor threw, e.g. on bad bytes; this reports the name, hex
            // address and cause's message, keeping the cause.
            FileNotFoundException error = new FileNotFoundException(Language.getString("Trek.1").replace("%1", NAME[index])
                .replace("%2", address).replace("%3", String.valueOf(ex.getCause().getMessage())));
            error.initCause(ex.getCause());
            throw error;
        }
        catch (ReflectiveOperationException ex)
        {
            // A missing constructor or a class that cannot be built is a fault of the table, not
            // of the file.
            throw new IllegalStateException(ex);
        }
        // Checked after parsing, as the size is only known then; NebulaHCGraphic at 0x6500 needs
        // at least 0x6501 bytes.
        if (ADDRESS[index] + segment.getSize() > DATA.length)
            throw new FileNotFoundException(Language.getString("Trek.2").replace("%1", NAME[index]).replace("%2", address));

        segment.setName(NAME[index]);
        segment.setAddress(ADDRESS[index]);
        // Without keep a new segment comes back each call and its edits are never saved.
        if (keep) HELD.put(index, segment);
        return segment;
    }

    /**
     * Writes each held, changed segment back at its address; every other byte stays as it was.
     */
    @Override
    public void save() throws Exception
    {
        for (int index : HELD.keySet())
        {
            InternalSegment segment = HELD.get(index);
            if (!segment.madeChanges()) continue;
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            segment.save(data);
            // Copies exactly getSize bytes, so save must write at least that many or arraycopy
            // throws.
            System.arraycopy(data.toByteArray(), 0, DATA, ADDRESS[index], (int) segment.getSize());
        }
        Files.write(FILE.toPath(), DATA);

        // Marks are cleared only after the file is written, so a failed write leaves
        // hasBeenModified true.
        for (InternalSegment segment : HELD.values())
            segment.markSaved();
        CHANGED = false;
    }

    @Override
    public Vector<String> check()
    {
        Vector<String> messages = new Vector<String>();
        for (String name : NAME)
        {
            try
            {
                // Loads every segment with keep, so after check all of them are held.
                messages.addAll(getInternalFile(name, true).check());
            }
            catch (FileNotFoundException ex)
            {
                // A segment that cannot be read adds its message instead of stopping the check.
                messages.add(ex.getMessage());
            }
        }
        return messages;
    }

    @Override
    public boolean hasBeenModified()
    {
        // markChanged flags the file as a whole; only save clears it.
        if (CHANGED) return true;
        for (InternalSegment segment : HELD.values())
            if (segment.madeChanges()) return true;
        return false;
    }

    /**
     * An executable keeps no list of known changes.
     */
    @Override
    public ModList getKnownChanges()
    {
        return null;
    }

    @Override
    public File toFile()
    {
        return FILE;
    }

    @Override
    public void markChanged()
    {
        CHANGED = true;
    }
}
