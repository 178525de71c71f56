package ue.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A colour palette: red, green and blue of each colour, stored in 3 bytes or in 4 with a zero
 * fourth byte.
 */
public class GifColorMap
{
	private byte[][] COLOR;

	public GifColorMap(InputStream in, int colors, boolean fourBytes) throws IOException
	{
		COLOR = new byte[colors][3];
		for (int i = 0; i < colors; i++)
		{
			in.read(COLOR[i]);
			if (fourBytes) in.read();
		}
	}

	public GifColorMap(GifColorMap map)
	{
		COLOR = new byte[map.COLOR.length][];
		for (int i = 0; i < COLOR.length; i++)
			COLOR[i] = map.COLOR[i].clone();
	}

	public void save(OutputStream out, boolean fourBytes) throws IOException
	{
		for (byte[] color : COLOR)
		{
			out.write(color);
			if (fourBytes) out.write(0);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof GifColorMap && Arrays.deepEquals(COLOR, ((GifColorMap) o).COLOR);
	}

	@Override
	public int hashCode()
	{
		return Arrays.deepHashCode(COLOR);
	}
}
