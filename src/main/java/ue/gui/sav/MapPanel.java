package ue.gui.sav;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import ue.UE;
import ue.edit.exe.trek.Trek;
import ue.edit.res.Stbof;
import ue.edit.res.stbof.dic.Lexicon;
import ue.edit.res.stbof.rst.RaceRst;
import ue.edit.res.stbof.smt.Objstruc;
import ue.edit.res.stbof.sst.ShipList;
import ue.edit.sav.SavGame;
import ue.edit.sav.files.OutpostLst;
import ue.edit.sav.files.SectorLst;
import ue.edit.sav.files.StellInfo;
import ue.edit.sav.files.SystInfo;
import ue.gui.SelectionEvent;
import ue.gui.SelectionListener;

/**
 * The map of a saved game: a grid of sectors showing the star systems, stellar objects and
 * outposts by name. Holds the data that the menus of MapGUIv2RightClickMenus edit; a right click
 * on a sector opens them, a left click is passed on to the selection listeners as the sector's
 * Point(x, y).
 */
public class MapPanel extends JPanel
{
	private static final int CELL_W = 90;
	private static final int CELL_H = 60;

	/** Tint of a sector owned by empire 0 to 4. */
	private static final Color[] OWNER_COLOR = {
		new Color(200, 40, 40, 110),
		new Color(40, 200, 40, 110),
		new Color(200, 200, 40, 110),
		new Color(40, 80, 220, 110),
		new Color(170, 40, 200, 110)
	};

	public SavGame game;
	public Stbof res;
	public Trek exe;

	public SectorLst sectors;
	public OutpostLst outposts;
	public StellInfo objects;
	public SystInfo systems;

	public ShipList ships;
	public RaceRst races;
	public Lexicon lexicon;
	public Objstruc objstruc;

	public boolean drawOwnership = true;
	public boolean drawObjects = true;
	public boolean drawOutposts = true;
	public boolean drawShips = true;
	public boolean drawPaths = true;

	private JComboBox<String> cmbEMPIRE;
	private MapView VIEW;
	private ArrayList<SelectionListener> LISTENERS = new ArrayList<SelectionListener>();

	public MapPanel(SavGame game, Stbof res, Trek exe) throws FileNotFoundException
	{
		super(new BorderLayout());
		this.game = game;
		this.res = res;
		this.exe = exe;

		sectors = (SectorLst) game.getInternalFile("sector.lst", true);
		outposts = (OutpostLst) game.getInternalFile("outpost.lst", true);
		objects = (StellInfo) game.getInternalFile("stellInfo", true);
		systems = (SystInfo) game.getInternalFile("systInfo", true);

		ships = (ShipList) res.getInternalFile("shiplist.sst", true);
		races = (RaceRst) res.getInternalFile("race.rst", true);
		lexicon = (Lexicon) res.getInternalFile("lexicon.dic", true);
		objstruc = (Objstruc) res.getInternalFile("objstruc.smt", true);

		Font font = UE.SETTINGS.getDefaultFont();

		// item 0 is no empire (-1), item q+1 is empire q
		cmbEMPIRE = new JComboBox<String>();
		cmbEMPIRE.setFont(font);
		cmbEMPIRE.addItem("None");
		for (int q = 0; q < 5; q++)
		{
			try { cmbEMPIRE.addItem(races.getName(q)); }
			catch (Exception ex) { cmbEMPIRE.addItem("Empire " + q); }
		}
		cmbEMPIRE.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshMap();
			}
		});

		VIEW = new MapView();
		VIEW.setFont(font);

		JScrollPane scroll = new JScrollPane(VIEW);
		scroll.getHorizontalScrollBar().setUnitIncrement(CELL_W / 3);
		scroll.getVerticalScrollBar().setUnitIncrement(CELL_H / 3);

		add(cmbEMPIRE, BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);
	}

	public void addSelectionListener(SelectionListener listener)
	{
		LISTENERS.add(listener);
	}

	/** Repaints the map from the data as it is now. */
	public void refreshMap()
	{
		VIEW.revalidate();
		VIEW.repaint();
	}

	/**
	 * Sets what is drawn and repaints; outposts and ships share one flag.
	 */
	public void refreshMap(boolean ownership, boolean objects, boolean outpostsAndShips, boolean paths)
	{
		drawOwnership = ownership;
		drawObjects = objects;
		drawOutposts = outpostsAndShips;
		drawShips = outpostsAndShips;
		drawPaths = paths;
		refreshMap();
	}

	/** The empire whose view the menus take, -1 for none. */
	private int getEmpire()
	{
		return Math.max(cmbEMPIRE.getSelectedIndex(), 0) - 1;
	}

	/** @return the sector number under the point, -1 for none */
	private int sectorAt(Point p)
	{
		int x = p.x / CELL_W;
		int y = p.y / CELL_H;
		if (x >= sectors.getHSectors() || y >= sectors.getVSectors())
			return -1;
		return y * sectors.getHSectors() + x;
	}

	/** @return the empire 0 to 4 owning the sector, -1 for none */
	private int getOwner(int sector)
	{
		try
		{
			int system = sectors.getSystem(sector);
			if (system >= 0)
			{
				int resident = systems.getResident(system);
				if (resident >= 0 && resident < OWNER_COLOR.length)
					return resident;
			}
			int outpost = sectors.getOutpost(sector);
			if (outpost >= 0)
			{
				int owner = outposts.getOwner(outposts.getIndex(outpost));
				if (owner >= 0 && owner < OWNER_COLOR.length)
					return owner;
			}
		}
		catch (Exception ex) { }
		return -1;
	}

	/** @return the names to write in the sector, system first */
	private ArrayList<String> getNames(int sector)
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			int system = sectors.getSystem(sector);
			if (system >= 0)
				names.add(systems.getName(system));
		}
		catch (Exception ex) { }
		if (drawObjects)
		{
			try
			{
				int object = sectors.getStellarObject(sector);
				if (object >= 0)
					names.add(objects.getName(object));
			}
			catch (Exception ex) { }
		}
		if (drawOutposts)
		{
			try
			{
				int outpost = sectors.getOutpost(sector);
				if (outpost >= 0)
					names.add("[" + outposts.getName(outposts.getIndex(outpost)) + "]");
			}
			catch (Exception ex) { }
		}
		return names;
	}

	private void showMenu(MouseEvent e)
	{
		int sector = sectorAt(e.getPoint());
		if (sector < 0)
			return;

		try
		{
			ArrayList<JMenuItem> items = MapGUIv2RightClickMenus.getSectorMenu(this, getEmpire(), sector);
			JPopupMenu popup = new JPopupMenu();
			for (JMenuItem item : items)
				popup.add(item);
			popup.show(VIEW, e.getX(), e.getY());
		}
		catch (Exception ex)
		{
			UE.displayError(ex);
		}
	}

	private void select(MouseEvent e)
	{
		int sector = sectorAt(e.getPoint());
		if (sector < 0)
			return;

		int h = sectors.getHSectors();
		SelectionEvent event = new SelectionEvent(this, new Point(sector % h, sector / h));
		for (SelectionListener listener : new ArrayList<SelectionListener>(LISTENERS))
			listener.selected(event);
	}

	/** Paints the sectors and turns mouse clicks into menus and selections. */
	private class MapView extends JComponent
	{
		public MapView()
		{
			setForeground(Color.WHITE);
			addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					if (e.isPopupTrigger()) showMenu(e);
				}

				public void mouseReleased(MouseEvent e)
				{
					if (e.isPopupTrigger()) showMenu(e);
				}

				public void mouseClicked(MouseEvent e)
				{
					if (SwingUtilities.isLeftMouseButton(e)) select(e);
				}
			});
		}

		public Dimension getPreferredSize()
		{
			return new Dimension(sectors.getHSectors() * CELL_W + 1, sectors.getVSectors() * CELL_H + 1);
		}

		protected void paintComponent(Graphics g)
		{
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, getWidth(), getHeight());
			FontMetrics fm = g.getFontMetrics(getFont());
			int empire = getEmpire();

			for (int sector = 0; sector < sectors.getHSectors() * sectors.getVSectors(); sector++)
			{
				// each sector paints into its own cell, which cuts long names off
				Graphics cell = g.create((sector % sectors.getHSectors()) * CELL_W, (sector / sectors.getHSectors()) * CELL_H, CELL_W + 1, CELL_H + 1);
				int owner = getOwner(sector);
				if (drawOwnership && owner >= 0)
				{
					cell.setColor(OWNER_COLOR[owner]);
					cell.fillRect(0, 0, CELL_W, CELL_H);
				}
				// the chosen empire's view: a dark shade where it has not explored, a lighter one
				// where it has explored but not scanned
				try
				{
					boolean explored = empire >= 0 && sectors.getExploredBy(sector, empire);
					if (empire >= 0 && !(explored && sectors.getScannedBy(sector, empire)))
					{
						cell.setColor(new Color(64, 64, 64, explored ? 80 : 170));
						cell.fillRect(0, 0, CELL_W, CELL_H);
					}
				}
				catch (Exception ex) { }
				cell.setColor(Color.GRAY);
				cell.drawRect(0, 0, CELL_W, CELL_H);

				cell.setColor(getForeground());
				int line = fm.getAscent() + 2;
				for (String name : getNames(sector))
				{
					cell.drawString(name, 3, line);
					line += fm.getHeight();
				}
				cell.dispose();
			}
		}
	}
}
