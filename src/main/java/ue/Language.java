package ue;

import java.io.InputStream;
import java.util.Properties;

/**
 * The user-visible texts, read from ue/messages.properties.
 */
public class Language
{
	private static final Properties TEXT = new Properties();

	static
	{
		try (InputStream in = Language.class.getResourceAsStream("/ue/messages.properties"))
		{
			if (in != null) TEXT.load(in);
		}
		catch (Exception ignored) { /* every key then comes back as itself */ }
	}

	/**
	 * @return the text of the key, or the key itself when there is none
	 */
	public static String getString(String key)
	{
		return TEXT.getProperty(key, key);
	}
}
