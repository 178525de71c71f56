/*
 * Holds the installed mods in list order, with a default mod at position 0 that collects loose
 * file paths, and makes sure each path belongs to at most one mod. Adding a path or a mod first
 * strips those paths from every mod already stored. The list is saved as a header, an ID, a format
 * version and then every mod, and the stream constructor reads mods back until the stream reports
 * nothing left. Mutating and reading methods lock on the list.
 */
package ue.edit.mod;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import ue.util.Tools;

/**
 * Contains all installed mods for this mod instance.
 */
public class ModList {

  /**
   * Written at the start of each save and replaced by whatever header a loaded stream holds.
   */
  private String HEADER = "THIS FILE HOLDS INFO ON INSTALLED MODS AND IS USED BY UE. DO NOT MODIFY!";
  /**
   * A new list gets a random 8-character ID; a loaded list takes the ID from the stream.
   */
  public String ID;

  private ArrayList<Mod> MODS = new ArrayList<Mod>();
  private static final int VERSION = 1;

  public ModList() {
    // Position 0 must hold the default mod, since add(String) always adds there.
    this.MODS.add(new Mod());
    ID = Tools.getRandomString(8);
  }

  public ModList(InputStream in) throws IOException {
    byte[] value = new byte[4];
    in.read(value);
    int length = Tools.toInt(value, true);
    value = readBytes(in, length);
    HEADER = Tools.toASCII(value);
    in.read(value = new byte[4]);
    length = Tools.toInt(value, true);
    value = readBytes(in, length);
    ID = Tools.toASCII(value);
    // format version, not used
    in.read(value = new byte[4]);
    // The default mod is not created here; it comes back because save writes it as the first mod.
    while (in.available() > 0) {
      this.MODS.add(new Mod(in));
    }
  }

  private static byte[] readBytes(InputStream in, int length) throws IOException {
    if (length < 0) throw new IOException("Invalid length: " + length);
    byte[] chunk = new byte[Math.min(length, 8192)];
    ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
    int remaining = length;
    while (remaining > 0) {
      int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
      if (n < 0) throw new EOFException();
      buf.write(chunk, 0, n);
      remaining -= n;
    }
    return buf.toByteArray();
  }

  /**
   * Writes every mod, the default and empty ones included, in list order, matching the read loop.
   */
  public synchronized void save(OutputStream out) throws IOException {
    int length = HEADER.length();
    out.write(Tools.toByte(length, true));
    out.write(Tools.toByte(HEADER, length, length));
    length = ID.length();
    out.write(Tools.toByte(length, true));
    out.write(Tools.toByte(ID, length, length));
    out.write(Tools.toByte(VERSION, true));
    for (int i = 0; i < this.MODS.size(); i++)
      this.MODS.get(i).save(out);
  }

  /**
   * Returns one line per stored mod holding one of the given mod's files, as name, two spaces,
   * version, then the path in parentheses; an empty string means no overlap.
   */
  public String checkHits(Mod mod) {
    String out = "";
    // getAll takes the lock itself and returns an array, so this loop works on that array rather
    // than the live list.
    Mod[] mods = this.getAll();
    synchronized (this) {
      for (Iterator iterator = mod.iterator(); iterator.hasNext();) {
        String s = (String) iterator.next();
        for (Mod i : mods)
          if (i.containsFile(s)) out += i.getName() + "  " + i.getVersion() + " (" + s + ")\n";
      }
    }
    return out;
  }

  /**
   * Has at least one non-empty mod other than the default one.
   */
  public synchronized boolean hasMod() {
    int size = this.MODS.size();
    if (size != 0) {
      for (int i = 0; i < size; i++) {
        Mod mod = this.MODS.get(i);
        // Index -1 marks the default mod, so only real mods that still own files count.
        if ((mod.getIndex() != -1) && (!mod.isEmpty())) return true;
      }
    }
    return false;
  }

  public synchronized Mod[] getAll() {
    ArrayList<Mod> out = new ArrayList<>();
    int size = this.MODS.size();
    if (size == 0) return new Mod[0];
    for (int i = 0; i < size; i++) {
      Mod mod = this.MODS.get(i);
      // Mods with no files, the default among them, are left out of the result.
      if (!mod.isEmpty()) out.add(mod);
    }
    return out.toArray(new Mod[0]);
  }

  /**
   * Add to modlist[0]. Removes previous adds.
   */
  public synchronized boolean add(String path) {
    // The list file itself is never tracked; the check ignores case, so "MOD.LST" is rejected too.
    if (path.toLowerCase().equals("mod.lst")) return false;
    for (int i = 0; i < this.MODS.size(); i++)
      this.MODS.get(i).remove(path);
    // After removal from every mod, the path is held only by the default mod at position 0.
    return this.MODS.get(0).add(path);
  }

  /**
   * Returns the index of the stored mod equal to the given one, or -1 if there is none.
   */
  public synchronized int indexOf(Mod mod) {
    // Matches by equals, then returns the stored mod's index field rather than its list position.
    int key = this.MODS.indexOf(mod);
    if (key == -1) return key;
    return this.MODS.get(key).getIndex();
  }

  /**
   * Adds a copy of the mod, removing its files from all other mods.
   */
  public synchronized boolean add(Mod mod) {
    Iterator<String> iterator;
    for (iterator = mod.iterator(); iterator.hasNext();) {
      String file = iterator.next();
      for (int i = 0; i < this.MODS.size(); i++)
        this.MODS.get(i).remove(file);
    }
    // A copy is stored, so later changes to the argument do not reach the list.
    Mod added = new Mod(mod);
    this.MODS.add(added);
    // With the default at position 0, the first mod added sits at position 1 and gets index 0, the
    // next gets index 1.
    added.setIndex(this.MODS.size() - 2);
    return true;
  }

  /**
   * Removes an item from all mods.
   *
   * @param path
   *          item to remove from modlist
   */
  public synchronized boolean remove(String path) {
    for (int i = 0; i < this.MODS.size(); i++) {
      this.MODS.get(i).remove(path);
    }
    return true;
  }

  public synchronized boolean remove(Mod m) {
    return this.MODS.remove(m);
  }

  /**
   * Is the last mod in the list.
   */
  public synchronized boolean isLast(Mod m) {
    // True when m's position is the final one, since size minus that position is then 1.
    return this.MODS.size() - this.MODS.indexOf(m) == 1;
  }

  /**
   * No mod holds any files.
   */
  public synchronized boolean isEmpty() {
    int l = MODS.size();
    for (int i = 0; i < l; i++)
      if (!MODS.get(i).isEmpty()) return false;
    return true;
  }

  public synchronized int getModNum() {
    // Subtracts one for the default mod at position 0.
    return this.MODS.size() - 1;
  }
}
