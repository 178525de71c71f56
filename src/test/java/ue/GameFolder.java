package ue;

import java.io.File;

/**
 * Writes the stand-in game folder of stubs/MakeGameFolder.java for a test, and points the
 * program's shared objects at a fresh state.
 */
public class GameFolder
{
	public static File make(File dir) throws Exception
	{
		String java = System.getProperty("java.home") + "/bin/java";
		Process p = new ProcessBuilder(java, "stubs/MakeGameFolder.java", dir.getPath()).inheritIO().start();
		if (p.waitFor() != 0) throw new IllegalStateException("stubs/MakeGameFolder.java failed");
		UE.FILES = new FileManager();
		UE.SETTINGS.remove("gamepath");
		return dir;
	}
}
