/*
 * Keeps one mod's metadata (name, version, creator, comment, index, an uninstaller flag) and the
 * set of file paths it owns, and reads and writes them as a run of length-prefixed fields. The
 * stream constructor and save use the same field order, so a saved mod reads back field for field.
 * Identity for equals and hashCode uses only name, version and creator, while compareTo orders by
 * index.
 */
package ue.edit.mod;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;

import ue.Language;
import ue.util.Tools;

public class Mod implements Comparable<Mod> {

  /**
   * The four strings are copied on set and on get, so callers never hold the same String instance
   * the mod keeps.
   */
  private String NAME, VERSION, CREATOR, COMMENT;
  private int INDEX, UNINSTALLER;
  private HashSet<String> FILES;

  public Mod() {
    NAME = Language.getString("Mod.0");
    VERSION = "";
    CREATOR = "";
    COMMENT = "";
    // An index of -1 marks the default mod, which ModList keeps at position 0 and skips in hasMod.
    INDEX = -1;
    UNINSTALLER = 0;
    FILES = new HashSet<String>();
  }

  public Mod(String name, String version, String creator, String comment, int index) {
    NAME = new String(name);
    VERSION = new String(version);
    CREATOR = new String(creator);
    COMMENT = new String(comment);
    INDEX = index;
    UNINSTALLER = 0;
    FILES = new HashSet<String>();
  }

  public Mod(Mod mod) {
    NAME = new String(mod.NAME);
    VERSION = new String(mod.VERSION);
    CREATOR = new String(mod.CREATOR);
    COMMENT = new String(mod.COMMENT);
    INDEX = mod.INDEX;
    UNINSTALLER = mod.UNINSTALLER;
    // The file set is copied into a new HashSet, so adding or removing paths on the copy leaves
    // the source mod unchanged.
    FILES = new HashSet<String>(mod.FILES);
  }

  /**
   * Reads four strings, each a 4-byte length followed by that many bytes, then 4-byte index,
   * uninstaller and file-count values, then that many length-prefixed paths.
   */
  public Mod(InputStream in) throws IOException {
    FILES = new HashSet<String>();
    String temp;
    byte[] value = new byte[4];
    in.read(value);
    int length = Tools.toInt(value, true);
    value = readBytes(in, length);
    temp = Tools.toASCII(value);
    NAME = temp;
    in.read(value = new byte[4]);
    length = Tools.toInt(value, true);
    value = readBytes(in, length);
    temp = Tools.toASCII(value);
    VERSION = temp;
    in.read(value = new byte[4]);
    length = Tools.toInt(value, true);
    value = readBytes(in, length);
    temp = Tools.toASCII(value);
    CREATOR = temp;
    in.read(value = new byte[4]);
    length = Tools.toInt(value, true);
    value = readBytes(in, length);
    temp = Tools.toASCII(value);
    COMMENT = temp;
    in.read(value = new byte[4]);
    INDEX = Tools.toInt(value, true);
    in.read(value = new byte[4]);
    UNINSTALLER = Tools.toInt(value, true);
    in.read(value = new byte[4]);
    int num = Tools.toInt(value, true);
    // Paths go into a HashSet, so a path listed twice in the stream is kept once.
    for (int j = 0; j < num; j++) {
      in.read(value = new byte[4]);
      length = Tools.toInt(value, true);
      value = readBytes(in, length);
      temp = Tools.toASCII(value);
      FILES.add(temp);
    }
  }

  /**
   * Reads exactly length bytes or fails, throwing EOFException if the stream ends first; a length
   * of 0 returns an empty array without reading.
   */
  private static byte[] readBytes(InputStream in, int length) throws IOException {
    if (length < 0) throw new IOException("Invalid length: " + length);
    // The buffer is capped at 8192 bytes, so a large declared length is read in pieces rather than
    // allocated at once; for 10000, a full first read takes 8192 and the next takes the remaining
    // 1808.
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
   * Writes the fields in the order the stream constructor reads them, each string prefixed by its
   * String length.
   */
  public void save(OutputStream out) throws IOException {
    int length = NAME.length();
    out.write(Tools.toByte(length, true));
    out.write(Tools.toByte(NAME, length, length));
    length = VERSION.length();
    out.write(Tools.toByte(length, true));
    out.write(Tools.toByte(VERSION, length, length));
    length = CREATOR.length();
    out.write(Tools.toByte(length, true));
    out.write(Tools.toByte(CREATOR, length, length));
    length = COMMENT.length();
    out.write(Tools.toByte(length, true));
    out.write(Tools.toByte(COMMENT, length, length));
    out.write(Tools.toByte(INDEX, true));
    out.write(Tools.toByte(UNINSTALLER, true));
    out.write(Tools.toByte(FILES.size(), true));
    Iterator<String> iterator = FILES.iterator();
    String temp;
    while (iterator.hasNext()) {
      temp = iterator.next();
      length = temp.length();
      out.write(Tools.toByte(length, true));
      out.write(Tools.toByte(temp, length, length));
    }
  }

  /**
   * Copies metadata only; this mod keeps its own file set.
   */
  public void copyInfo(Mod other) {
    NAME = new String(other.NAME);
    VERSION = new String(other.VERSION);
    CREATOR = new String(other.CREATOR);
    COMMENT = new String(other.COMMENT);
    INDEX = other.INDEX;
    UNINSTALLER = other.UNINSTALLER;
  }

  public boolean isUninstaller() {
    // Any non-zero value read from a stream counts as an uninstaller, though the setter only
    // stores 1 or 0.
    return UNINSTALLER != 0;
  }

  public void setUninstaller(boolean uninstaller) {
    if (uninstaller) UNINSTALLER = 1;
    else UNINSTALLER = 0;
  }

  public boolean containsFile(String path) {
    return FILES.contains(path);
  }

  /**
   * Returns false when the path is already held, as HashSet.add does.
   */
  public boolean add(String path) {
    return FILES.add(path);
  }

  public boolean remove(String path) {
    return FILES.remove(path);
  }

  public Iterator<String> iterator() {
    return FILES.iterator();
  }

  public boolean isEmpty() {
    return FILES.isEmpty();
  }

  public int getIndex() {
    return INDEX;
  }

  public void setIndex(int index) {
    INDEX = index;
  }

  public String getName() {
    return new String(NAME);
  }

  public void setName(String name) {
    NAME = new String(name);
  }

  public void setComment(String comment) {
    COMMENT = new String(comment);
  }

  public void setVersion(String version) {
    VERSION = new String(version);
  }

  public void setCreator(String creator) {
    CREATOR = new String(creator);
  }

  public String getVersion() {
    return new String(VERSION);
  }

  public String getCreator() {
    return new String(CREATOR);
  }

  public String getComment() {
    return new String(COMMENT);
  }

  @Override
  public int compareTo(Mod mod) {
    // Sorts ascending by index, for example 3 against 5 gives -2.
    return INDEX - mod.INDEX;
  }

  @Override
  public boolean equals(Object o) {
    // Comment, index, uninstaller flag and files are ignored, so two mods with the same name,
    // version and creator are equal.
    if (!(o instanceof Mod)) return false;
    Mod other = (Mod) o;
    return ((other.NAME.equals(NAME)) && (other.VERSION.equals(VERSION)) && (other.CREATOR.equals(CREATOR)));
  }

  @Override
  public int hashCode() {
    // Built from the same three fields equals compares, so equal mods get equal hashes.
    return (NAME + VERSION + CREATOR).hashCode();
  }
}
