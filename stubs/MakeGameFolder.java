/*
 * Stands in for the game's files, which are not at hand: writes a small game folder of its own
 * bytes (stbof.res, trek.exe, english.snd, game.sav) into the folder given, in the layouts this
 * project reads. It is not the game and holds none of its data.
 *
 * Run: java stubs/MakeGameFolder.java DIR
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MakeGameFolder
{
	/** Little-endian writer. */
	static class Out extends ByteArrayOutputStream
	{
		Out n(long v, int len)
		{
			for (int k = 0; k < len; k++)
				write((int) (v >> 8 * k));
			return this;
		}

		Out i(int... v)
		{
			for (int x : v)
				n(x, 4);
			return this;
		}

		Out s(int... v)
		{
			for (int x : v)
				n(x, 2);
			return this;
		}

		Out b(int... v)
		{
			for (int x : v)
				write(x);
			return this;
		}

		Out f(float... v)
		{
			for (float x : v)
				n(Float.floatToIntBits(x), 4);
			return this;
		}

		Out d(double... v)
		{
			for (double x : v)
				n(Double.doubleToLongBits(x), 8);
			return this;
		}

		/** A string NUL-padded (or cut) to len bytes. */
		Out str(String t, int len)
		{
			write(Arrays.copyOf(t.getBytes(StandardCharsets.US_ASCII), len), 0, len);
			return this;
		}

		/** A block of len bytes, zero but for the opcode bytes it ends with. */
		Out z(int len, int... op)
		{
			write(new byte[len - op.length], 0, len - op.length);
			return b(op);
		}
	}

	static final int[] MOV_ECX = {0xB9}, CMP_ECX_BYTE = {0x83, 0xF9}, CMP_ECX_WORD = {0x81, 0xF9};
	static final int[] CMP_BX = {0x66, 0x81, 0xFB}, CMP_CX = {0x66, 0x81, 0xF9};
	static final int[][] SPAN = {{10, 20}, {21, 30}, {31, 40}, {41, 50}, {51, 60}};

	public static void main(String[] args) throws IOException
	{
		if (args.length != 1)
		{
			System.err.println("usage: java stubs/MakeGameFolder.java DIR");
			System.exit(1);
		}
		Path dir = Files.createDirectories(Path.of(args[0]));
		zip(dir.resolve("stbof.res"), stbof());
		Files.write(dir.resolve("trek.exe"), trek());
		Files.write(dir.resolve("english.snd"), snd());
		zip(dir.resolve("game.sav"), sav());
		System.out.println("Wrote stbof.res, trek.exe, english.snd and game.sav into " + dir.toAbsolutePath());
	}

	static void zip(Path file, Map<String, byte[]> entries) throws IOException
	{
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file)))
		{
			for (Map.Entry<String, byte[]> e : entries.entrySet())
			{
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue());
				zip.closeEntry();
			}
		}
	}

	static Map<String, byte[]> stbof()
	{
		Map<String, byte[]> m = new LinkedHashMap<>();
		String[] tex = {"hull.gif", "sun1.gif", "sun2.gif"};
		Out o = new Out().i(tex.length);
		for (int k = 0; k < tex.length; k++)
			o.i(k).str(tex[k], 32);
		m.put("texture.lst", o.i(-1).toByteArray());

		o = new Out().i(3, 0, 1, 0, 2);
		for (int k = 0; k < 256; k++)
			o.b(k, k, k, 0);
		for (int k = 0; k < 256; k++)
			o.b(k, k / 2, 255 - k, 0);
		m.put("palette.lst", o.toByteArray());

		m.put("ship.hob", new Out().i(128, 116).z(16).i(2).z(52).f(-1, -1, -1, 1, 1, 1, 2.5f).z(8).i(0, 1).z(4).toByteArray());

		o = new Out();
		ship(o, "Aurel Scout", "Scout I", 0, 0, 0, 100, 2, 150);
		ship(o, "Aurel Colony Ship", "Colony I", 1, 5, 0, 150, 1, 300);
		ship(o, "Aurel Outpost", "Outpost I", 2, 6, 0, 400, 3, 500);
		ship(o, "Aurel Starbase", "Starbase I", 3, 7, 0, 1200, 4, 1500);
		ship(o, "Borran Destroyer", "Destroyer I", 4, 1, 1, 300, 2, 400);
		ship(o, "Borran Outpost", "Outpost I", 5, 6, 1, 450, 3, 550);
		ship(o, "Borran Starbase", "Starbase I", 6, 7, 1, 1300, 4, 1600);
		m.put("shiplist.sst", o.toByteArray());
		m.put("shiprace.sst", new Out().i(0, 4, 7, 7, 7).toByteArray());

		m.put("race.rst", names(40, "Aurel", "Borran", "Cephid", "Dravan", "Elyr"));

		Map<Integer, String> words = Map.ofEntries(Map.entry(94, "Black hole"), Map.entry(96, "Blue star"),
				Map.entry(420, "Green star"), Map.entry(802, "Nebula"), Map.entry(810, "Neutron star"),
				Map.entry(889, "Orange star"), Map.entry(968, "Radio pulsar"), Map.entry(987, "Red giant"),
				Map.entry(1446, "White star"), Map.entry(1447, "Wormhole"), Map.entry(1450, "X-ray pulsar"),
				Map.entry(1452, "Yellow star"));
		o = new Out();
		for (int k = 0; k <= 1452; k++)
			o.str(words.getOrDefault(k, ""), words.getOrDefault(k, "").length() + 1);
		m.put("lexicon.dic", o.toByteArray());

		m.put("objstruc.smt", names(14, "bhole", "xpulsar", "nebula", "neutron", "redgiant", "orange", "yellow",
				"white", "green", "blue", "wormhole", "rpulsar"));
		m.put("edifice.bst", names(40, "Farm", "Factory", "Power Plant", "Research Lab", "Shipyard", "Barracks"));

		for (String base : new String[] {"sun1", "sun2"})
		{
			m.put(base + ".ani", new Out().str("ANI", 8).toByteArray());
			m.put(base + "map.tga", tga());
			m.put(base + "maps.tga", tga());
		}
		m.put("lone.ani", new Out().str("ANI", 8).toByteArray());
		return m;
	}

	/** One 288-byte ship record; the unnamed fields take fixed plausible values. */
	static void ship(Out o, String name, String cls, int id, int type, int race, int hull, int scan, int cost)
	{
		boolean station = type == 6 || type == 7;
		o.str(name, 40).str(cls, 44).i(id).str(station ? "base" : "hull", 14).s(id, type, type);
		o.i(60, 2, 1, 10, 0).i(50, station ? 0 : 1, 1, 20, 1).i(hull / 2, 10).z(12).i(hull, 5, 0).z(24).z(8);
		o.d(station ? 0 : 1, 0, 300, 0, 500).z(8).d(station ? 0 : 1, station ? 0 : 2);
		o.s(scan, 0, race).b(0, 0).s(cost, cost / 50);
	}

	/** Records of NUL-padded names, len bytes each. */
	static byte[] names(int len, String... n)
	{
		Out o = new Out();
		for (String s : n)
			o.str(s, len);
		return o.toByteArray();
	}

	/** A 1 x 1 truecolour TGA image. */
	static byte[] tga()
	{
		return new Out().z(2).b(2).z(9).s(1, 1).b(24, 0).b(40, 80, 160).toByteArray();
	}

	static byte[] trek()
	{
		byte[] exe = new byte[0x7000];
		put(exe, 0x1000, bld(0x28, new int[] {0xC3, 0xC3, 0x87, 0x1B}, new int[] {0x20, 0x20, 0x20, 0x20}, true, CMP_BX));
		put(exe, 0x2000, bld(0x127, new int[] {0x4B, 0x4B, 0x27}, new int[] {0x20, 0x20, 0x20}, true, CMP_BX));
		put(exe, 0x3000, bld(4, new int[] {0x4B, 0x4B, 0x27, 0xF, 0x8}, new int[] {0x20, 0x20, 0x20, 0x14, 0xF}, false, CMP_CX));
		put(exe, 0x4000, bld(0x151, new int[] {0x1B, 0x1B, 0xF}, new int[] {0x20, 0x20, 0x14}, false, CMP_BX));
		put(exe, 0x5000, law(new int[] {0x89, 0xE2, 0xB8}, 7, 7, 7, 7));
		put(exe, 0x5100, law(new int[] {0xB8}, 84, 9, 9, 9));
		Out o = new Out();
		for (int track = 0; track < 5; track++)
			for (int level = 1; level <= 11; level++)
				o.i((level - 1) / 2, (level - 1) / 2, level - 1);
		put(exe, 0x6000, o);
		o = new Out();
		for (int track = 0; track < 5; track++)
			o.i(1, 2, 3);
		put(exe, 0x6400, o);
		exe[0x6500] = 1;
		return exe;
	}

	static void put(byte[] exe, int address, Out o)
	{
		System.arraycopy(o.toByteArray(), 0, exe, address, o.size());
	}

	/**
	 * A building id segment: a head block, then per group the five id spans (the first end id one
	 * byte wide in the intel segments), then the max id after the given compare.
	 */
	static Out bld(int head, int[] lead, int[] firstEnd, boolean intel, int[] cmpMax)
	{
		Out o = new Out().z(head);
		for (int g = 0; g < lead.length; g++)
		{
			o.z(lead[g], MOV_ECX).i(SPAN[0][0]).z(firstEnd[g], intel ? CMP_ECX_BYTE : CMP_ECX_WORD);
			if (intel)
				o.b(SPAN[0][1]);
			else
				o.i(SPAN[0][1]);
			for (int k = 1; k < 5; k++)
				o.z(3, MOV_ECX).i(SPAN[k][0]).z(0xD, CMP_ECX_WORD).i(SPAN[k][1]);
		}
		return o.z(0x22, cmpMax).s(100).z(0x1D);
	}

	/** Five building ids, each after the prefix, stored in the order 0, 2, 1, 3, 4. */
	static Out law(int[] prefix, int... gap)
	{
		int[] id = {1, 2, 3, 4, 5};
		int[] order = {0, 2, 1, 3, 4};
		Out o = new Out();
		for (int k = 0; k < 5; k++)
		{
			o.b(prefix).i(id[order[k]]);
			if (k < 4)
				o.z(gap[k]);
		}
		return o;
	}

	static byte[] snd()
	{
		byte[][] wav = {wav(440, 400), wav(660, 300)};
		Out o = new Out().i(wav.length);
		int offset = 4 + 8 * wav.length;
		for (byte[] w : wav)
		{
			o.i(offset, w.length);
			offset += w.length;
		}
		for (byte[] w : wav)
			o.write(w, 0, w.length);
		return o.toByteArray();
	}

	/** A short tone: 8-bit mono PCM at 8000 Hz. */
	static byte[] wav(int hz, int samples)
	{
		Out o = new Out().str("RIFF", 4).i(36 + samples).str("WAVEfmt ", 8).i(16).s(1, 1).i(8000, 8000).s(1, 8);
		o.str("data", 4).i(samples);
		for (int k = 0; k < samples; k++)
			o.b((int) (128 + 100 * Math.sin(2 * Math.PI * hz * k / 8000.0)));
		return o.toByteArray();
	}

	static Map<String, byte[]> sav()
	{
		int w = 8, h = 6;
		// sector -> {outpost id, stellar object, star system}
		Map<Integer, int[]> held = Map.of(1 * w + 1, new int[] {-1, -1, 0}, 3 * w + 4, new int[] {-1, -1, 1},
				1 * w + 3, new int[] {-1, 0, -1}, 2 * w + 5, new int[] {-1, 1, -1}, 3 * w + 2, new int[] {-1, 2, -1},
				1 * w + 2, new int[] {1, -1, -1});
		Out o = new Out().i(w, h);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int explored = (x <= 5 && y <= 3 ? 1 : 0) | (x >= 5 ? 2 : 0);
				int scanned = (x <= 4 && y <= 3 ? 1 : 0) | (x >= 6 ? 2 : 0);
				o.b(explored, scanned).i(held.getOrDefault(y * w + x, new int[] {-1, -1, -1}));
			}
		Map<String, byte[]> m = new LinkedHashMap<>();
		m.put("sector.lst", o.toByteArray());
		m.put("outpost.lst", new Out().i(1).str("Aurel Outpost", 40).s(0, 2, 6).i(400, 3, 500).f(500).i(2, 1).toByteArray());
		o = new Out();
		o.str("Gate Alpha", 40).s(10).str("wormhole", 14).i(3, 1).s(1);
		o.str("Gate Beta", 40).s(10).str("wormhole", 14).i(5, 2).s(0);
		o.str("Grey Nebula", 40).s(2).str("nebula", 14).i(2, 3).s(-1);
		m.put("stellInfo", o.toByteArray());
		o = new Out();
		o.str("Aurel Prime", 40).b(6).str("sun1.ani", 14).b(1).i(50).s(0);
		o.str("Kessa", 40).b(4).str("sun2.ani", 14).b(0).i(0).s(-1);
		m.put("systInfo", o.toByteArray());
		m.put("strcInfo", new Out().s(0, 0, 0, 1, 0, 3, 0, 4).toByteArray());
		return m;
	}
}
