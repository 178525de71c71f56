package ue.gui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ue.Language;
import ue.UE;
import ue.edit.CanBeEdited;
import ue.edit.exe.trek.Trek;
import ue.edit.res.Stbof;
import ue.edit.sav.SavGame;
import ue.gui.sav.MapPanel;

/**
 * The main window: the File menu and the panel of the file being edited.
 */
public class MainWindow extends JFrame
{
	public MainWindow()
	{
		JMenu menu = new JMenu(Language.getString("MainWindow.1"));
		menu.setFont(UE.SETTINGS.getDefaultFont());
		addItem(menu, "MainWindow.2", () -> {
			JFileChooser fc = new JFileChooser();
			fc.setCurrentDirectory(new File(UE.SETTINGS.getProperty("workpath")));
			if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
			UE.SETTINGS.setProperty("workpath", fc.getSelectedFile().getParent());
			open(fc.getSelectedFile());
		});
		addItem(menu, "MainWindow.3", this::save);
		addItem(menu, "MainWindow.4", this::check);
		addItem(menu, "MainWindow.5", this::showModifiedFiles);
		addItem(menu, "MainWindow.6", this::exit);

		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		setJMenuBar(bar);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				exit();
			}
		});
		setIconImage(UE.ICON);
		setTitle(Language.getString("MainWindow.0"));
		setSize(800, 600);
		setLocationRelativeTo(null);
	}

	private void addItem(JMenu menu, String key, Runnable action)
	{
		JMenuItem item = new JMenuItem(Language.getString(key));
		item.setFont(UE.SETTINGS.getDefaultFont());
		item.addActionListener(e -> action.run());
		menu.add(item);
	}

	/**
	 * Makes the panel the window's content.
	 */
	public void showPanel(JPanel panel)
	{
		setContentPane(panel);
		revalidate();
		repaint();
	}

	/**
	 * Opens a file; a saved game shows its map.
	 */
	public void open(File file)
	{
		try
		{
			CanBeEdited opened = UE.FILES.open(file);
			if (!(opened instanceof SavGame)) return;

			UE.FILES.openAllGameArchives();
			if (!(UE.FILES.getFile(5) instanceof Stbof) || !(UE.FILES.getFile(6) instanceof Trek))
				throw new FileNotFoundException(Language.getString("MainWindow.7"));
			showPanel(new MapPanel((SavGame) opened, (Stbof) UE.FILES.getFile(5), (Trek) UE.FILES.getFile(6)));
		}
		catch (Exception ex)
		{
			UE.displayError(ex);
		}
	}

	/**
	 * Saves every modified open file.
	 */
	public void save()
	{
		for (CanBeEdited file : UE.FILES.getOpenFiles())
		{
			try
			{
				if (file.hasBeenModified()) file.save();
			}
			catch (Exception ex)
			{
				UE.displayError(ex);
			}
		}
	}

	/**
	 * Lists the check messages of every open file.
	 */
	public void check()
	{
		Vector<String> messages = new Vector<String>();
		for (CanBeEdited file : UE.FILES.getOpenFiles())
		{
			for (String message : file.check())
				messages.add(file.toFile().getName() + ": " + message);
		}
		if (messages.isEmpty()) messages.add(Language.getString("MainWindow.8"));

		JList<String> list = new JList<String>(messages);
		list.setFont(UE.SETTINGS.getDefaultFont());
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		showPanel(panel);
	}

	private void showModifiedFiles()
	{
		CanBeEdited[] archives = UE.FILES.openAllGameArchives();
		if (archives.length == 0)
		{
			UE.displayError(new FileNotFoundException(Language.getString("MainWindow.9")));
			return;
		}
		CanBeEdited selected = (UE.FILES.getFile(5) != null) ? UE.FILES.getFile(5) : archives[0];
		setEnabled(false);
		new ModifiedFilesGUI(selected);
	}

	private void exit()
	{
		try
		{
			UE.SETTINGS.save();
		}
		catch (Exception ex)
		{
			UE.displayError(ex);
		}
		System.exit(0);
	}
}
