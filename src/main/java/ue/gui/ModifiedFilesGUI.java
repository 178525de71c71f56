/*
 * Shows a window listing, for one open game archive at a time, the entry names known to have been
 * modified, and exports them to disk. FILES is filled once from the open game archives, and init
 * adds one combo item per FILES entry in the same order, so combo index i always means FILES[i].
 * Choosing an archive fills the list through fillList. The buttons edit the mod list of RES and
 * SND archives or pick a folder and call extract or copy. Those two handle overwrite prompts and
 * then hand the writing to ExtractTask or CopyTask, run through Tools.runUEWorker.
 */
package ue.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ue.Language;
import ue.UE;
import ue.edit.CanBeEdited;
import ue.edit.InternalFile;
import ue.edit.mod.Mod;
import ue.edit.mod.ModList;
import ue.edit.res.ResFile;
import ue.edit.res.Stbof;
import ue.edit.snd.SndFile;
import ue.util.Tools;
import ue.util.UEWorker;

/**
 * Показывает список модифицированных файлов.
 */

public class ModifiedFilesGUI extends JFrame implements WindowListener
{
	/** Ссылка на себя */
	private ModifiedFilesGUI ME;	
	
	/** Список с модами */
	private JList lstFILE;
	
	private JButton btnADD;
	private JButton btnREM;
	private JButton btnEXT_ALL;
	private JButton btnEXT;
	private JButton btnEXP_ALL;
	
	private JComboBox cmbFILE;
	
	/**
	 * Set before the constructor body runs, so setup and init can already index it; its order
	 * fixes the order of the combo items.
	 */
	private CanBeEdited[] FILES = UE.FILES.openAllGameArchives();
	
	/**
	 * Конструктор.<br>
	 * Создает и показывает окно.
	 * 
	 * @param selectedFile файл, который будет выбран в комбобоксе
	 */
	
	public ModifiedFilesGUI(CanBeEdited selectedFile)
	{
		// setup must come first because it creates cmbFILE, which init fills and selects.
		setup();
		init(selectedFile);
	}
	
	/** Заполняет окно всем необходимым */
	
	private void setup()
	{
		// Anonymous listeners use ME as the parent window for their file choosers, since this
		// inside them would mean the listener.
		ME = this;
		
		addWindowListener(this);
		
		lstFILE = new JList();
		btnADD = new JButton(Language.getString("ModifiedFilesGUI.0"));
		btnREM = new JButton(Language.getString("ModifiedFilesGUI.1"));
		btnEXT_ALL = new JButton(Language.getString("ModifiedFilesGUI.2"));
		btnEXT = new JButton(Language.getString("ModifiedFilesGUI.17"));
		btnEXP_ALL = new JButton(Language.getString("ModifiedFilesGUI.18"));
		cmbFILE = new JComboBox();
		
		// These start disabled; the list selection listener and fillList turn them on once there
		// is something to act on.
		btnEXT.setEnabled(false);
		btnEXT_ALL.setEnabled(false);
		btnREM.setEnabled(false);
		
		// ACTIONS
		
		Font font = UE.SETTINGS.getDefaultFont();
		
		btnEXT_ALL.setFont(font);
		// Exports every modified archive into a chosen folder. Stbof archives have their modified
		// entries extracted, and all other archives are copied whole.
		btnEXP_ALL.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) 
			{
				
				// Даем пользователю выбрать директорию для сохранения
				JFileChooser fc = new JFileChooser();
				fc.setCurrentDirectory(new File(UE.SETTINGS.getProperty("workpath")));
				fc.setDialogTitle("Ultimate Editor - "+Language.getString("ModifiedFilesGUI.19"));
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setMultiSelectionEnabled(false);
				int returnVal = fc.showDialog(ME, Language.getString("ModifiedFilesGUI.20"));
				
				if (returnVal != JFileChooser.APPROVE_OPTION) return;
				File dir = fc.getSelectedFile();
				if (dir == null) return;
				// The chosen folder becomes the starting folder of the next chooser.
				UE.SETTINGS.setProperty("workpath", dir.getPath());
				
				// Начинаем экспорт
				
				for (CanBeEdited file : FILES)
				{
					if (! file.hasBeenModified()) 
						continue;
					
					// Each archive has its own try, so a failure is shown and the loop goes on
					// with the next archive.
					try {
						if (file instanceof Stbof)
						{
							Vector<String> keys = new Vector<String>();
				
							// Cобираем имена всех STBOF файлов (несколько мод-файлов могут относиться к одному файлу)
							Mod[] mods = file.getKnownChanges().getAll();
							// Several Mod objects can name the same entry, so names are gathered
							// without repeats.
							for (int i = 0; i < mods.length; i++)
							{
								for (Iterator iter = mods[i].iterator(); iter.hasNext();) 
								{
									String next = (String)iter.next();
									if (! keys.contains(next)) keys.add(next);
								}
							}
														
							File toDir = new File(dir, file.toFile().getName());
							
							// If a plain file already has the archive's name, the class's simple
							// name is used for the folder instead.
							if (toDir.exists() && toDir.isFile())
							   toDir = new File(dir, file.getClass().getSimpleName());
							if (! toDir.exists()) toDir.mkdirs();
							
							extract(file, keys.toArray(new String[0]), toDir);
						}
						else
						{
							String name = file.toFile().getName();
							// The folder is named after the extension. With no dot, lastIndexOf
							// gives -1 and the whole name is kept, since -1 + 1 = 0.
							name = name.substring(name.lastIndexOf(".") + 1);
							
							File to = new File(dir, name);
							if (! to.exists()) to.mkdirs();
							
							copy(file, to);
						}
					}
					catch (Exception ex) { UE.displayError(ex); }
				}
			}
		});
		
		cmbFILE.setFont(font);
		cmbFILE.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) 
			{
				// Index -1 means nothing is selected yet; FILES must not be indexed with it.
				int id = cmbFILE.getSelectedIndex();
				if (id < 0) return;
				
				// Добавлять мод вручную можно только для SND и RES файлов
				
				if (FILES[id] instanceof SndFile || FILES[id] instanceof ResFile)
				   btnADD.setEnabled(true);
				else
				   btnADD.setEnabled(false);
				
				// Refilling also sets the enabled state of the list and of the extract-all button.
				fillList();
			}
		});
		
		lstFILE.setFont(font);
		lstFILE.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent arg0) 
			{ 
				// Remove and extract single both follow whether anything is selected.
				btnREM.setEnabled(! lstFILE.isSelectionEmpty());
				btnEXT.setEnabled(btnREM.isEnabled());
			}
		});
		
		btnADD.setFont(font);
		btnADD.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) 
			{
				if (cmbFILE.getSelectedIndex() < 0) return;
				// The first argument is the prompt and the second the preset text. Cancel returns
				// null, and an empty answer is ignored as well.
				String key = JOptionPane.showInputDialog(Language.getString("ModifiedFilesGUI.3"), Language.getString("ModifiedFilesGUI.4"));
				if (key != null && key.length() > 0)
				{
					if (FILES[cmbFILE.getSelectedIndex()] instanceof ResFile)
						((ResFile)FILES[cmbFILE.getSelectedIndex()]).MODS.add(key);
					else if (FILES[cmbFILE.getSelectedIndex()] instanceof SndFile)
						((SndFile)FILES[cmbFILE.getSelectedIndex()]).MODS.add(key);
					// Marking the archive changed makes hasBeenModified true, so fillList shows
					// the mod list rather than the unmodified message.
					FILES[cmbFILE.getSelectedIndex()].markChanged();
					fillList();
				}
			}
		});
		
		btnREM.setFont(font);
		btnREM.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) 
			{
				if (lstFILE.isSelectionEmpty()) return;
				Object[] remKeys = lstFILE.getSelectedValues();
				for (int i = 0; i < remKeys.length; i++)
				{
					// Only ResFile and SndFile keep a MODS list here; for other types the loop
					// removes nothing, though the archive is still marked changed.
					if (FILES[cmbFILE.getSelectedIndex()] instanceof ResFile)
						((ResFile)FILES[cmbFILE.getSelectedIndex()]).MODS.remove(remKeys[i].toString());
					else if (FILES[cmbFILE.getSelectedIndex()] instanceof SndFile)
						((SndFile)FILES[cmbFILE.getSelectedIndex()]).MODS.remove(remKeys[i].toString());
				}
				FILES[cmbFILE.getSelectedIndex()].markChanged();
				fillList();
			}
		});
		
		btnEXT_ALL.setFont(font);
		btnEXT_ALL.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) 
			{
				// Даем пользователю выбрать директорию для сохранения
				JFileChooser fc = new JFileChooser();
				fc.setCurrentDirectory(new File(UE.SETTINGS.getProperty("workpath")));
				fc.setDialogTitle("Ultimate Editor - "+Language.getString("ModifiedFilesGUI.5"));
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setMultiSelectionEnabled(false);
				int returnVal = fc.showDialog(ME, Language.getString("ModifiedFilesGUI.6"));
				
				if (returnVal != JFileChooser.APPROVE_OPTION) return;
				File dir = fc.getSelectedFile();
				if (dir == null) return;
				UE.SETTINGS.setProperty("workpath", dir.getPath());
				
				// Начинаем экспорт
				Vector<String> keys = new Vector<String>();
				
				// Archive types other than ResFile and SndFile keep the empty array, so extract
				// gets no names.
				Mod[] mods = new Mod[0];
				if (FILES[cmbFILE.getSelectedIndex()] instanceof ResFile)
					mods = ((ResFile)FILES[cmbFILE.getSelectedIndex()]).MODS.getAll();
				else if (FILES[cmbFILE.getSelectedIndex()] instanceof SndFile)
					mods = ((SndFile)FILES[cmbFILE.getSelectedIndex()]).MODS.getAll();
				for (int i = 0; i < mods.length; i++)
				{
					for (Iterator iter = mods[i].iterator(); iter.hasNext();) 
					{
						String next = (String)iter.next();
						if (! keys.contains(next)) keys.add(next);
					}
				}
				
				try
				{
					// Entries go straight into the chosen folder, not into a subfolder per
					// archive.
					extract(FILES[cmbFILE.getSelectedIndex()], keys.toArray(new String[0]), dir);
				}
				catch (Exception ex) { UE.displayError(ex); }
			}
		});

		btnEXT.setFont(font);
		btnEXT.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) 
			{
				if (lstFILE.isSelectionEmpty()) return;
				
				// Даем пользователю выбрать директорию для сохранения
				JFileChooser fc = new JFileChooser();
				fc.setCurrentDirectory(new File(UE.SETTINGS.getProperty("workpath")));
				fc.setDialogTitle("Ultimate Editor - "+Language.getString("ModifiedFilesGUI.5"));
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setMultiSelectionEnabled(false);
				int returnVal = fc.showDialog(ME, Language.getString("ModifiedFilesGUI.6"));
				
				if (returnVal != JFileChooser.APPROVE_OPTION) return;
				File dir = fc.getSelectedFile();
				if (dir == null) return;
				UE.SETTINGS.setProperty("workpath", dir.getPath());
				
				// Начинаем экспорт
				Object[] keysA = lstFILE.getSelectedValues();
				
				Vector<String> keys = new Vector<String>();
				for (int i = 0; i < keysA.length; i++)
				{
					// List items are the entry-name strings that fillList put there, so the cast
					// holds.
					String key = (String)keysA[i];
					if (! keys.contains(key)) keys.add(key);
				}
				
				try
				{
					extract(FILES[cmbFILE.getSelectedIndex()], keys.toArray(new String[0]), dir);
				}
				catch (Exception ex) { UE.displayError(ex); }
			}
		});
		
		// Column 0 has the combo on row 0 and the list below it, spanning rows 1 to 5. Column 1
		// has export-all on row 0 and add, remove, extract, and extract-all on rows 1 to 4.
		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(5,5,5,5);
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0; gc.gridy = 0;
		gc.gridwidth = 1; gc.gridheight = 1;
		add(cmbFILE, gc);
		gc.gridx = 1;
		add(btnEXP_ALL, gc);
		gc.gridx = 0; gc.gridy = 1;
		gc.gridheight = 5;
		JScrollPane sl = new JScrollPane(lstFILE);
		sl.setPreferredSize(new Dimension(200, 200));
		add(sl, gc);
		gc.gridheight = 1;
		gc.gridx = 1;
		add(btnADD, gc);
		gc.gridy = 2;
		add(btnREM, gc);
		gc.gridy = 3;
		add(btnEXT, gc);
		gc.gridy = 4;
		add(btnEXT_ALL, gc);
		
		// Окно показываемое пользователю
		setIconImage(UE.ICON);
		setTitle(Language.getString("ModifiedFilesGUI.7"));
		pack();
		setResizable(false);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The window's top-left corner is put 125 px left of and above the screen centre.
		setLocation(new Point((int)(screen.getWidth() / 2 - 125), (int)(screen.getHeight() / 2 - 125)));
		setVisible(true);
	}
	
	/**
	 * Заполняет список соответственно выбору в комбобоксе.
	 */
	
	private void fillList()
	{
		// A list model is built in one of four cases: no selection gives an empty list, a known
		// ModList gives sorted entry names, and a modified archive without a ModList or an
		// unmodified archive each give a wrapped message in a disabled list.
		Vector<String> data = new Vector<String>();
		int id = cmbFILE.getSelectedIndex();
		if (id < 0)
		{
			lstFILE.setListData(data);
			return;
		}
		
		if (FILES[id].hasBeenModified())
		{
			ModList ml = FILES[id].getKnownChanges();
			
			if (ml == null)
			{
				Font font = UE.SETTINGS.getDefaultFont();
				FontMetrics fm = cmbFILE.getFontMetrics(font);
				
				String txt = Language.getString("ModifiedFilesGUI.21");
				
				// The message is wrapped to lines of at most 175 px. The text is cut back at its
				// last space, or one character at a time if no space is past index 0, until it
				// fits. That piece is added trimmed and removed from the front of txt. For
				// example, if "one two three" is too wide but "one two" fits, the line is "one
				// two", and " three" goes on to the next pass.
				while (txt.length() != 0)
				{
					int pos;
					String nameL = txt;

					while (fm.stringWidth(nameL) > 175)
					{
						pos = nameL.lastIndexOf(" ");
						if (pos <= 0)
							nameL = nameL.substring(0, nameL.length() - 1);
						else 
							nameL = nameL.substring(0, pos);
					}			
					
					data.add(nameL.trim());
					// The untrimmed length is removed, so the space kept at the start of the rest
					// is dropped by trim on the next line.
					txt = txt.substring(nameL.length());
				}
				
				// A disabled list also keeps the extract-all button off; the end of fillList
				// copies this state to it.
				lstFILE.setEnabled(false);
			}
			else 
			{
				Mod[] mods = ml.getAll();
				for (int i = 0; i < mods.length; i++)
				{
					for (Iterator iter = mods[i].iterator(); iter.hasNext();) 
					{
						String next = (String)iter.next();
						if (! data.contains(next)) data.add(next);
					}
				}
				// Sorting follows String order, so a name like "10" comes before "9".
				Collections.sort(data);
				
				lstFILE.setEnabled(true);
				
			}
		}
		else
		{
			Font font = UE.SETTINGS.getDefaultFont();
			FontMetrics fm = cmbFILE.getFontMetrics(font);
			
			String txt = Language.getString("ModifiedFilesGUI.22");

			while (txt.length() != 0)
			{
				int pos;
				String nameL = txt;

				while (fm.stringWidth(nameL) > 175)
				{
					pos = nameL.lastIndexOf(" ");
					if (pos <= 0)
						nameL = nameL.substring(0, nameL.length() - 1);
					else 
						nameL = nameL.substring(0, pos);
				}			
				
				data.add(nameL.trim());
				txt = txt.substring(nameL.length());
			}
			
			lstFILE.setEnabled(false);
		}
		
		lstFILE.setListData(data);
		// Extract-all is only offered when the list holds real entry names, not a message.
		btnEXT_ALL.setEnabled(lstFILE.isEnabled() && !data.isEmpty());
	}
	
	/**
	 * Инициализация. Заполняет окно данными.<br>
	 * Приводит путь к файлу к окончательному виду.  
	 */
	
	private void init(CanBeEdited selectedFile)
	{
		// If no archive equals selectedFile, index 0 is selected; if several do, the last one
		// wins.
		int  id = 0;
		int maxW = 175;
		
		// Получаем метрики шрифта
		Font font = UE.SETTINGS.getDefaultFont();
		FontMetrics fm = cmbFILE.getFontMetrics(font);
		
		for (int i = 0; i < FILES.length; i++)
		{
			if (FILES[i].equals(selectedFile))
				id = i;
			
			String name = FILES[i].toFile().getAbsolutePath();
			
			// The path is shortened from the left until it fits 175 px. Each pass drops a leading
			// "..." together with the separator after it, then puts "..." in front of the next
			// separator. For example, "C:/Games/stbof.res" becomes ".../Games/stbof.res", then
			// ".../stbof.res".
			while (fm.stringWidth(name) > maxW)
			{
				// если строка начинается с многоточия, обрезаем его
				if (name.startsWith("...")) name = name.substring(4);
				
				// Ищем первый слеш (сначала пытаемся слеш, потом бэкслеш)
				int slash = name.indexOf("/");
				if (slash < 0)
				   slash = name.indexOf("\\");
				// A separator at index 0 is treated like none, so one character is cut instead and
				// the loop still makes progress.
				if (slash <= 0)
				{
					// Если строка вообще не имеет слешей, обрезаем её по одной букве, пока не поместится
					name = "..." + name.substring(1);
					continue;
				}
				name = "..." + name.substring(slash);
			}
			
			cmbFILE.addItem(name);
		}
		// Selecting the item lets the combo's action listener set the add button and fill the
		// list.
		cmbFILE.setSelectedIndex(id);
	}

	/**
	 * Извлекает указанные файлы в директорию. Если файл уже существует, пользователю задается вопрос о перезаписи.
	 */
	
	public void extract(CanBeEdited file, String[] names, File toDir) throws Exception
	{
		// Обрабатываем имена файлов
		ArrayList<String> ff = new ArrayList<String>();	// список проверенных файлов
		
		// ow and nw carry a "to all" answer over to the later names in the same call.
		boolean ow = false, nw = false; 	// переменные для ответов ДА НА ВСЕ и НЕТ НА ВСЕ
		for (String key : names)
		{
			// Проверяем, существуют ли такие файлы
			
			File tF = null;
			// Target names match those ExtractTask writes: RES entries keep their own name, and
			// others get ".wav" added.
			if (file instanceof ResFile)
			   tF = new File(toDir, key);
			else 
			   tF = new File(toDir, key + ".wav");
			
			if (tF.isFile() && tF.exists())
			{
				// Проверяем какой режим задан пользователем
				
				if (ow) // до этого нажали "ДА НА ВСЕ"
				{
					tF.delete();
					ff.add(key);
				}
				else if (nw) // до этого нажали "НЕТ НА ВСЕ"
				{
					continue;
				}
				else
				{
					String err = Language.getString("ModifiedFilesGUI.10");
					int choice = JOptionPane.showOptionDialog(UE.WINDOW,
							  err.replace("%1", tF.getName()),
							  "Ultimate Editor",
							  JOptionPane.YES_NO_CANCEL_OPTION,
							  JOptionPane.QUESTION_MESSAGE, 
							  null, 
							  new String[]{Language.getString("ModifiedFilesGUI.11"), 
									       Language.getString("ModifiedFilesGUI.12"), 
									       Language.getString("ModifiedFilesGUI.13"),
									       Language.getString("ModifiedFilesGUI.14")}, 
					          Language.getString("ModifiedFilesGUI.13"));
					
					// Choices 0 and 1 delete the old file and keep the name. Any other answer,
					// including closing the dialog, skips the name, and 3 also skips all later
					// existing files.
					switch (choice)
					{
					case 0: // нажали "ДА"
						ow = false;
						tF.delete();
						ff.add(key);
						break;
						
					case 1: // нажали "ДА НА ВСЕ"
						ow = true;
						tF.delete();
						ff.add(key);
						break;
						
					case 3: // нажали "НЕТ НА ВСЕ"
						nw = true;
						break;
					}
					
				}
			}
			else 
				ff.add(key);
		}

		// Запускаем процесс записи

		Tools.runUEWorker(new ExtractTask(file, toDir, ff.toArray(new String[0])));
	}
	
	/** Класс-обработчик, извлекающий файлы во всплывающем окне.  */
	
	private class ExtractTask extends UEWorker<Void>
	{
		private CanBeEdited src;
		private File to;
		private String[] ff;
		
		public ExtractTask(CanBeEdited src, File to, String[] ff)
		{
			this.src = src;
			this.to = to;
			this.ff = ff;
		}
		
		/**
		 * A cancel is seen only between entries, so an entry already being written is finished. An
		 * exception stops the rest and is reported instead of DONE.
		 */
		protected Void doInBackground() throws Exception 
		{
			updateStatus(STATUS_WORKING);
			
			try 
			{
				for (int i = 0; i < ff.length; i++)
				{
					if (isCancelled()) {
						updateStatus(STATUS_CANCEL);
						return null;
					}
					
					File tF;
					if (src instanceof ResFile)  
					   tF = new File(to.getAbsolutePath(), ff[i]);
					else
					   tF = new File(to.getAbsolutePath(), ff[i]+".wav");
					
					
					sendMessage(Language.getString("ModifiedFilesGUI.16").replace("%1", tF.getName()));
					
					if (src instanceof ResFile)  
					{
						// The entry is taken from the archive and saved into the new file; the
						// output stream is closed by try-with-resources.
						InternalFile  tmp = ((ResFile)src).getInternalFile(ff[i], false);
						tF.createNewFile();
						try (FileOutputStream output = new FileOutputStream(tF)) { tmp.save(output); }
					}
					else
					{
						int id = -1;
						// Non-RES entries are written only when their name parses as an integer
						// id; other names are skipped without a message.
						try { id = Integer.parseInt(ff[i]); }
						catch (Exception ex) { }
						
						if (id > -1) ((SndFile)src).extract(id, tF);
					}
				} 
			} 
			catch (Exception ex) 
			{
				reportError(ex);
				return null;
			}
			
			updateStatus(STATUS_DONE);
			return null;
		}
	}
	
	/** Класс-обработчик, копирующий файл во всплывающем окне.  */
	
	private class CopyTask extends UEWorker<Void>
	{
		private CanBeEdited src;
		private File to;
		
		public CopyTask(CanBeEdited src, File to)
		{
			this.src = src;
			this.to = to;
		}
		
		protected Void doInBackground() throws Exception 
		{
			String msg = Language.getString("ModifiedFilesGUI.23");
			updateStatus(STATUS_WORKING);
			sendMessage(msg.replace("%1", src.toFile().getName()));
			
			// The file is copied in 1024-byte blocks, and cancellation is checked before each
			// block is written.
			try (FileInputStream inp = new FileInputStream(src.toFile()); FileOutputStream out = new FileOutputStream(to))
			{
				byte[] data;
				int count;
				data = new byte[1024];
				
				while ((count = inp.read(data)) > 0) 
				{
					if (isCancelled()) {
						updateStatus(STATUS_CANCEL);
						inp.close(); out.close();
						// On cancel the partly written copy is deleted, so no truncated archive is
						// left behind.
						to.delete();
						return null;
					}
					out.write(data, 0, count);
				}
				
				inp.close(); out.close();
			}
			catch (Exception ex)
			{
				reportError(ex);
				return null;
			}
			
			updateStatus(STATUS_DONE);
			return null;
		}
	}
	
	/**
	 * The copy goes into to under the archive's own file name. An existing file is replaced only
	 * when the first dialog choice is made, and any other answer leaves it as it is and starts no
	 * copy.
	 */
	private void copy(CanBeEdited src, File to)
	{
		File toDir = new File(to, src.toFile().getName());
		if (toDir.isFile() && toDir.exists())
		{
			String err = Language.getString("ModifiedFilesGUI.10");
			int choice = JOptionPane.showOptionDialog(UE.WINDOW,
					  err.replace("%1", toDir.getName()),
					  "Ultimate Editor",
					  JOptionPane.YES_NO_CANCEL_OPTION,
					  JOptionPane.QUESTION_MESSAGE, 
					  null, 
					  new String[]{Language.getString("ModifiedFilesGUI.11"), 
							       Language.getString("ModifiedFilesGUI.13")}, 
			          Language.getString("ModifiedFilesGUI.13"));
			
			if (choice != 0) return;
				
			toDir.delete();
		}
		Tools.runUEWorker(new CopyTask(src, toDir));
	}
	
	// Window Listener
	
	public void windowActivated(WindowEvent e) { }
	/**
	 * Both closing events re-enable the main window and bring it forward.
	 */
	public void windowClosed(WindowEvent e) {
		// Возвращаем фокус обратно
		UE.WINDOW.setEnabled(true);
		UE.WINDOW.toFront(); 
	}
	public void windowClosing(WindowEvent e) { 
		// Возвращаем фокус обратно
		UE.WINDOW.setEnabled(true);
		UE.WINDOW.toFront();
	}
	public void windowDeactivated(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	public void windowIconified(WindowEvent e) { }
	public void windowOpened(WindowEvent e) { }
}
