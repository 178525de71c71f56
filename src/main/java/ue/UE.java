package ue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ue.gui.MainWindow;

/**
 * The program's start and the objects all its parts share.
 */
public class UE
{
	/** The settings, loaded from the user's home folder */
	public static Settings SETTINGS = new Settings();

	/** The open files */
	public static FileManager FILES = new FileManager();

	/** The main window */
	public static MainWindow WINDOW;

	/** The window icon, a blank image */
	public static Image ICON = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

	/**
	 * Shows an error dialog with the exception's message.
	 */
	public static void displayError(Exception ex)
	{
		String message = (ex.getMessage() == null) ? ex.toString() : ex.getMessage();
		JOptionPane.showMessageDialog(WINDOW, message, Language.getString("UE.0"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Makes and shows the main window and opens each file named.
	 */
	public static void main(final String[] args)
	{
		SwingUtilities.invokeLater(() -> {
			WINDOW = new MainWindow();
			WINDOW.setVisible(true);
			for (String arg : args)
				WINDOW.open(new File(arg));
		});
	}
}
