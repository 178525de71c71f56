/*
 * Tests the right-click menus of the save-game map together with the map's left-click selection
 * and the sector-picking dialog. Each test builds a fresh game folder, opens stbof.res, trek.exe
 * and game.sav, and wraps them in a new MapPanel. A menu item is found by its path of labels in
 * the menu built for one sector and empire, then clicked directly. The resulting edit is checked
 * either in the panel's in-memory lists or, after save and reload, in a new SavGame. The
 * class-wide timeout runs each test in a separate thread, so a test that waits forever fails
 * instead of hanging the run.
 */
package ue.gui.sav;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ue.GameFolder;
import ue.UE;
import ue.edit.exe.trek.Trek;
import ue.edit.res.Stbof;
import ue.edit.sav.SavGame;
import ue.edit.sav.SavGameTest;
import ue.edit.sav.files.OutpostLst;
import ue.edit.sav.files.SectorLst;
import ue.gui.MainWindow;
import ue.gui.SelectionEvent;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class MapMenuTest
{
	@TempDir
	File dir;

	MapPanel map;

	@BeforeEach
	void open() throws Exception
	{
		GameFolder.make(dir);
		Stbof res = (Stbof) UE.FILES.open(new File(dir, "stbof.res"));
		Trek exe = (Trek) UE.FILES.open(new File(dir, "trek.exe"));
		map = new MapPanel((SavGame) UE.FILES.open(new File(dir, "game.sav")), res, exe);
	}

	/** The item at the label path of the sector's menu, null if there is none. */
	private JMenuItem item(int empire, int sector, String... path) throws Exception
	{
		// Builds the sector's menu anew on each call, so enabling and contents reflect the game
		// state at that moment. The component list is turned into an array for find.
		return find(MapGUIv2RightClickMenus.getSectorMenu(map, empire, sector).toArray(new Component[0]), path, 0);
	}

	private static JMenuItem find(Component[] items, String[] path, int i)
	{
		// Searches depth first, taking at each level the first item whose text equals path[i]. For
		// example, {"Add", "Stellar object", "3: Neutron star"} matches Add, descends into its
		// menu, then into Stellar object, and returns the last item. A matching item that is not
		// last must be a JMenu, or the cast throws. When the first match lacks the next label,
		// other items with the same text are not tried.
		for (Component c : items)
			if (c instanceof JMenuItem m && m.getText().equals(path[i]))
				return (i == path.length - 1) ? m : find(((JMenu) m).getMenuComponents(), path, i + 1);
		return null;
	}

	private void click(int sector, String... path) throws Exception
	{
		// Always uses empire -1. A path that does not exist gives null here and fails the test
		// with a NullPointerException.
		item(-1, sector, path).doClick();
	}

	private static List<String> labels(JMenuItem menu)
	{
		List<String> labels = new ArrayList<String>();
		// Assumes every direct child of the submenu is a JMenuItem, so a separator among them
		// would throw ClassCastException.
		for (Component c : ((JMenu) menu).getMenuComponents())
			labels.add(((JMenuItem) c).getText());
		return labels;
	}

	private SavGame reopen() throws Exception
	{
		// Saving through a new main window and then reading the save's file into a new SavGame
		// makes the checks see what was written to disk, not the panel's in-memory lists.
		new MainWindow().save();
		return new SavGame(map.game.toFile());
	}

	@Test
	void addOutpost() throws Exception
	{
		click(0, "Add", "Outpost/Starbase", "6: Borran: Borran Starbase");
		OutpostLst o = (OutpostLst) reopen().getInternalFile("outpost.lst", true);
		// The sector is expected to record outpost id 2, and the reloaded outpost list must map
		// that id to ship 6.
		assertEquals(6, o.getShipID(o.getIndex(2)));
		assertEquals(2, map.sectors.getOutpost(0));
	}

	@Test
	void addObject() throws Exception
	{
		click(0, "Add", "Stellar object", "3: Neutron star");
		// The new stellar object is expected at index 3 of the object list, with the type and the
		// name chosen in the menu.
		assertEquals(3, map.sectors.getStellarObject(0));
		assertEquals("Neutron star", map.objects.getName(3));
		assertEquals(3, map.objects.getType(3));
	}

	@Test
	void explorationStatus() throws Exception
	{
		item(1, 0, "Exploration status", "Explored").doClick();
		item(1, 0, "Exploration status", "Scanned").doClick();
		item(0, 0, "Exploration status", "Explored").doClick();
		assertTrue(map.sectors.getExploredBy(0, 1));
		assertTrue(map.sectors.getScannedBy(0, 1));
		// Empire 1's two clicks leave sector 0 explored and scanned. Empire 0's click on Explored
		// is expected to leave the sector unexplored for empire 0.
		assertFalse(map.sectors.getExploredBy(0, 0));
		// With empire -1 the exploration submenu is present but disabled.
		assertFalse(item(-1, 0, "Exploration status").isEnabled());
	}

	/** The colour of the map at the lower right of the sector's cell, clear of names and border. */
	private int shade(int sector)
	{
		Component view = ((JScrollPane) map.getComponent(1)).getViewport().getView();
		// The view is sized to its preferred size before painting, since a view that was never
		// laid out has no size to draw into.
		view.setSize(view.getPreferredSize());
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		view.paint(g);
		g.dispose();
		// The view is taken as an 8 by 6 grid, with one pixel removed from each dimension before
		// dividing. For example, an 801 by 601 view gives 100 by 100 cells, and sector 40 (column
		// 0, row 5) is sampled at (95, 595), five pixels inside its lower right corner.
		int w = (view.getWidth() - 1) / 8, h = (view.getHeight() - 1) / 6;
		return image.getRGB((sector % 8) * w + w - 5, (sector / 8) * h + h - 5);
	}

	@Test
	void explorationShades() throws Exception
	{
		int none = shade(40);
		((JComboBox<?>) map.getComponent(0)).setSelectedIndex(1);
		int unexplored = shade(40);
		item(0, 40, "Exploration status", "Explored").doClick();
		int unscanned = shade(40);
		item(0, 40, "Exploration status", "Scanned").doClick();
		assertNotEquals(none, unexplored);
		assertNotEquals(unexplored, unscanned);
		assertNotEquals(none, unscanned);
		// After Explored and then Scanned, the sector is expected to return to the shade it had
		// before the combo change.
		assertEquals(none, shade(40));
	}

	@Test
	void outpostOwner() throws Exception
	{
		click(10, "Outpost/Starbase", "Edit", "Owner", "1: Borran");
		assertEquals(1, map.outposts.getOwner(0));
	}

	@Test
	void outpostClass() throws Exception
	{
		click(10, "Outpost/Starbase", "Edit", "Class", "6: Borran: Borran Starbase");
		assertEquals(6, map.outposts.getShipID(0));
		assertEquals(1300, map.outposts.getHull(0));
		assertEquals(7, SavGameTest.raw(map.outposts).getShort(48));
		assertEquals(4, SavGameTest.raw(map.outposts).getInt(54));
	}

	@Test
	void constructionStatus() throws Exception
	{
		map.outposts.setProductionCost(0, 7);
		click(10, "Outpost/Starbase", "Edit", "Contruction status", "Just started");
		// The cost is first set to 7, so a cost of 500 afterwards proves the menu reset the cost
		// as well as the invested production. Just started zeroes the invested amount, and
		// Completed fills it to the cost.
		assertEquals(0f, map.outposts.getProductionInvested(0));
		assertEquals(500, map.outposts.getProductionCost(0));
		map.outposts.setProductionCost(0, 7);
		click(10, "Outpost/Starbase", "Edit", "Contruction status", "Completed");
		assertEquals(500f, map.outposts.getProductionInvested(0));
		assertEquals(500, map.outposts.getProductionCost(0));
	}

	@Test
	void outpostRemove() throws Exception
	{
		click(10, "Outpost/Starbase", "Remove");
		SectorLst l = (SectorLst) reopen().getInternalFile("sector.lst", true);
		// Checked after reload: -1 in the sector list means the sector holds no outpost.
		assertEquals(-1, l.getOutpost(10));
	}

	@Test
	void objectRemove() throws Exception
	{
		click(26, "Stellar object", "Remove");
		assertEquals(-1, map.sectors.getStellarObject(26));
		// Removing the object in sector 26 must clear the sector's reference and shrink the object
		// list to two entries.
		assertEquals(2, map.objects.getNumberOfEntries());
	}

	@Test
	void objectType() throws Exception
	{
		click(11, "Stellar object", "Edit", "Type", "3: Neutron star");
		assertEquals(3, map.objects.getType(0));
		assertEquals("neutron", map.objects.getAni(0));
		// Changing object 0's type must also set the animation name, and the new name must keep
		// the trailing Alpha word of the old name.
		assertEquals("Neutron star Alpha", map.objects.getName(0));
	}

	@Test
	void objectGraphicsAndEndpoint() throws Exception
	{
		click(11, "Stellar object", "Edit", "Graphics", "sun2");
		click(11, "Stellar object", "Edit", "Endpoint", "-1: None");
		assertEquals("sun2", map.objects.getAni(0));
		assertEquals(-1, map.objects.getLink(0));
		// After object 0's endpoint is set to None, object 1 is expected to hold link 0.
		assertEquals(0, map.objects.getLink(1));
	}

	@Test
	void systemEdits() throws Exception
	{
		click(28, "Star system", "Edit", "Type", "9: Blue star");
		click(28, "Star system", "Edit", "Dilithium", "Yes");
		click(9, "Star system", "Edit", "Dilithium", "No");
		click(9, "Star system", "Edit", "Graphics", "sun2");
		// Sector 28 holds system 1 and sector 9 holds system 0, so the edits for each sector must
		// land in separate records. Choosing type 9 must also set the graphic to blue.
		assertEquals(9, map.systems.getType(1));
		assertEquals("blue", map.systems.getGraphic(1));
		assertTrue(map.systems.hasDilithium(1));
		assertFalse(map.systems.hasDilithium(0));
		assertEquals("sun2", map.systems.getGraphic(0));
	}

	@Test
	void structureList() throws Exception
	{
		UE.WINDOW = new MainWindow();
		click(9, "Star system", "Edit", "Structure list");
		Container pane = UE.WINDOW.getContentPane();
		// The Structure list item replaces the main window's content pane with a StrcInfoGUI,
		// whose list in component 1 must show the structures of system 0.
		assertInstanceOf(StrcInfoGUI.class, pane);
		JList<?> list = (JList<?>) ((JScrollPane) pane.getComponent(1)).getViewport().getView();
		List<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			shown.add(list.getModel().getElementAt(i));
		assertEquals(List.of("0: Farm", "1: Factory", "3: Research Lab", "4: Shipyard"), shown);
		// The sector 28 system has no Structure list item.
		assertNull(item(-1, 28, "Star system", "Edit", "Structure list"));
	}

	@Test
	void addMenuEnabling() throws Exception
	{
		assertFalse(item(0, 40, "Add").isEnabled());
		assertTrue(item(-1, 40, "Add").isEnabled());
		assertTrue(item(0, 0, "Add").isEnabled());
		assertFalse(item(1, 0, "Add").isEnabled());
		map.sectors.setScannedBy(40, 0, true);
		// For empire 0, Add at sector 40 turns on only once that empire has scanned the sector.
		assertTrue(item(0, 40, "Add").isEnabled());
	}

	@Test
	void graphicsEntries() throws Exception
	{
		assertEquals(List.of("sun1", "sun2"), labels(item(-1, 11, "Stellar object", "Edit", "Graphics")));
		assertEquals(List.of("sun1", "sun2"), labels(item(-1, 9, "Star system", "Edit", "Graphics")));
		assertNotNull(item(-1, 26, "Stellar object", "Edit", "Type"));
		// Only some objects offer a Graphics submenu: sector 26's object has Type but no Graphics.
		assertNull(item(-1, 26, "Stellar object", "Edit", "Graphics"));
	}

	@Test
	void endpointChoices() throws Exception
	{
		assertEquals(List.of("-1: None", "1: Gate Beta (Gate Beta)"), labels(item(-1, 11, "Stellar object", "Edit", "Endpoint")));
		assertNull(item(-1, 26, "Stellar object", "Edit", "Endpoint"));
	}

	/** Clicks the item and answers the input dialog it opens with OK and the text. */
	private static void answer(JMenuItem item, String text) throws Exception
	{
		// The click is queued on the event thread because the input dialog is modal and would
		// block the caller. This thread then polls every 50 ms until a dialog is showing, and
		// takes the first component of that dialog's content pane as the option pane.
		SwingUtilities.invokeLater(item::doClick);
		JOptionPane pane = null;
		while (pane == null)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog d && d.isShowing()) pane = (JOptionPane) d.getContentPane().getComponent(0);
		}
		JOptionPane input = pane;
		// Setting the value to OK on the event thread closes the dialog, so the menu action
		// continues with the given text as its input.
		SwingUtilities.invokeAndWait(() -> {
			input.setInputValue(text);
			input.setValue(JOptionPane.OK_OPTION);
		});
		// The empty task runs only after the event thread has finished the click, including the
		// rest of the menu action, so the caller's assertions see the edit.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	void systemNameWritesTheSystem() throws Exception
	{
		answer(item(-1, 9, "Star system", "Edit", "Name"), "New Prime");
		assertEquals("New Prime", map.systems.getName(0));
		// Renaming via sector 9 must change system 0 and leave object 0's name untouched.
		assertEquals("Gate Alpha", map.objects.getName(0));
	}

	/** A left click on the sector (x, y) of the map's view. */
	private static void leftClick(MapPanel panel, int x, int y)
	{
		for (Component c : panel.getComponents())
			if (c instanceof JScrollPane scroll)
			{
				Component view = scroll.getViewport().getView();
				int w = (view.getPreferredSize().width - 1) / 8;
				int h = (view.getPreferredSize().height - 1) / 6;
				// Sends a MOUSE_CLICKED with button 1 at the centre of cell (x, y), using the same
				// cell size as shade. For example, with 100 by 100 cells, (3, 2) is clicked at
				// (350, 250).
				view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, x * w + w / 2, y * h + h / 2, 1, false, MouseEvent.BUTTON1));
			}
	}

	@Test
	void leftClickSelectsSector() throws Exception
	{
		SelectionEvent[] got = new SelectionEvent[1];
		// A one-element array holds the event because a lambda can only capture effectively final
		// locals.
		map.addSelectionListener(e -> got[0] = e);
		leftClick(map, 3, 2);
		assertSame(map, got[0].getSource());
		assertEquals(new Point(3, 2), got[0].getSelection());
	}

	@Test
	void selectSectorDialogNeedsOk() throws Exception
	{
		SelectSectorDialog d = new SelectSectorDialog(null, false, map.game, map.res, map.exe);
		Container pane = d.getContentPane();
		leftClick((MapPanel) pane.getComponent(0), 4, 1);
		// A click on the dialog's map alone must not set a selection. Only the second button of
		// the button panel in component 1 commits the clicked sector.
		assertNull(d.getSelectedSector());
		((JButton) ((Container) pane.getComponent(1)).getComponent(1)).doClick();
		assertEquals(new Point(4, 1), d.getSelectedSector());
	}
}
