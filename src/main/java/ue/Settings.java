package ue;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The settings, kept in a properties file in the user's home folder.
 */
public class Settings extends Properties
{
	private File FILE = new File(System.getProperty("user.home"), ".ue.properties");

	public Settings()
	{
		try (FileInputStream in = new FileInputStream(FILE))
		{
			load(in);
		}
		catch (IOException ignored) { /* the first start has no settings yet */ }

		if (getProperty("workpath") == null) setProperty("workpath", System.getProperty("user.home"));
	}

	public void save() throws IOException
	{
		try (FileOutputStream out = new FileOutputStream(FILE))
		{
			store(out, null);
		}
	}

	public Font getDefaultFont()
	{
		return new Font(Font.DIALOG, Font.PLAIN, 12);
	}
}
