/*
 * Builds the right-click context menus of the save-game map editor as lists of Swing items, one
 * list for each clicked element. getSectorMenu is the entry point: it adds "Add", exploration and
 * "Move" items for a sector, then nests the lists from getOutpostMenu, getStellarObjectMenu and
 * getSystemMenu for whatever the sector holds. Each listener edits the save data held by the
 * MapPanel, either directly or through SavGameTools, then calls refreshMap and passes any
 * exception to UE.displayError. Items that choose a class, type, owner or link carry that number
 * as label text before the first colon, and the listener parses it back, so labels must keep the
 * "number: text" form. Check states are read once when a menu is built, so the menu must be built
 * again to show later changes.
 */
package ue.gui.sav;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import ue.UE;
import ue.edit.exe.trek.NebulaHCGraphic;
import ue.edit.sav.SavGameTools;
import ue.exception.InvalidArgumentsException;
import ue.util.ID;

/**
 * Holds only static methods and is abstract, so it serves as a holder of menu builders and is not
 * instantiated.
 */
public abstract class MapGUIv2RightClickMenus {

	/**
	 * Returns the top-level items for one sector, sorted by label. The empire argument selects
	 * whose exploration flags are shown and edited, and a negative value means no empire is
	 * chosen. "Add" entries are offered only for what the sector lacks, while submenus for an
	 * existing outpost, stellar object or system are offered only for what it has.
	 */
	public static ArrayList<JMenuItem> getSectorMenu(MapPanel map, final int empire, final int sector) throws FileNotFoundException, InvalidArgumentsException {
		ArrayList<JMenuItem> menu = new ArrayList<JMenuItem>();

		// With no empire chosen the sector counts as explored, so adding is allowed; otherwise
		// either the explored or the scanned flag of that empire enables the Add menu.
		boolean isExplored = empire < 0;
		if (empire >= 0) {
			isExplored = map.sectors.getExploredBy(sector, empire) || map.sectors.getScannedBy(sector, empire);
		}

		JMenu addMenu = new JMenu("Add");
		addMenu.setEnabled(isExplored);

		ArrayList<JMenuItem> add = new ArrayList<JMenuItem>();
		// A negative outpost entry means the sector has no outpost, which is the only case where
		// one can be added.
		if (map.sectors.getOutpost(sector) < 0) {
			JMenu outpostMenu = new JMenu("Outpost/Starbase");

			// outpost and starbase classes
			ArrayList<ID> id = new ArrayList<ID>();
			ID[] sub = map.ships.getIDs(43);
			for (int q=0; q<sub.length; q++) {
				id.add(sub[q]);
			}
			sub = map.ships.getIDs(44);
			for (int q=0; q<sub.length; q++) {
				id.add(sub[q]);
			}

			// With no such classes the submenu shows a single disabled "None" item instead.
			if (id.size() > 0) {
				Collections.sort(id);
				// Shared by all class items: a label "12: race: class" yields class 12, which is
				// added as a new outpost in this sector.
				ActionListener actL = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							String comm = ((JMenuItem) e.getSource()).getText();
							short classID = Short.parseShort(comm.substring(0, comm.indexOf(":")));

							SavGameTools.addOutpost(map.game, map.ships, sector, classID, false);

							map.refreshMap();
						} catch (Exception error) {
							UE.displayError(error);
						}
					}
				};

				for (int q=0; q<id.size(); q++) {
					ID curr = id.get(q);
					// The ID's hashCode serves as the class number and its toString as the class
					// name; the race name comes from the race of that class.
					JMenuItem create = new JMenuItem(curr.hashCode() + ": " + map.races.getName(map.ships.getRace(curr.hashCode())) + ": " + curr.toString());
					create.addActionListener(actL);
					outpostMenu.add(create);
				}
			} else {
				JMenuItem none = new JMenuItem("None");
				none.setEnabled(false);
				outpostMenu.add(none);
			}

			add.add(outpostMenu);
		}

		// An object can only be added where the sector has neither a stellar object nor a system,
		// so this menu never puts the two into one sector.
		if (map.sectors.getStellarObject(sector) < 0 && map.sectors.getSystem(sector) < 0) {
			JMenu objectMenu = new JMenu("Stellar object");

			// lexicon entry and type of each stellar object
			ArrayList<ID> id = new ArrayList<ID>();
			// Each ID pairs a lexicon text with the object type number it labels, and that type
			// number becomes the item's prefix.
			id.add(new ID(map.lexicon.getEntry(94), 0));
			id.add(new ID(map.lexicon.getEntry(1450), 1));
			id.add(new ID(map.lexicon.getEntry(802), 2));
			id.add(new ID(map.lexicon.getEntry(810), 3));
			id.add(new ID(map.lexicon.getEntry(1447), 10));
			id.add(new ID(map.lexicon.getEntry(968), 11));

			if (id.size() > 0) {
				Collections.sort(id);
				ActionListener actL = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							String comm = ((JMenuItem) e.getSource()).getText();
							short type = Short.parseShort(comm.substring(0, comm.indexOf(":")));

							// The name is the label text after the colon and its following space,
							// so "3: Foo" adds an object of type 3 named "Foo".
							String name = comm.substring(comm.indexOf(":")+2);
							SavGameTools.addObject(map.game, map.objstruc, sector, type, name, false);

							map.refreshMap();
						} catch (Exception error) {
							UE.displayError(error);
						}
					}
				};

				for (int q=0; q<id.size(); q++) {
					ID curr = id.get(q);
					JMenuItem create = new JMenuItem(curr.hashCode() + ": " + curr.toString());
					create.addActionListener(actL);
					objectMenu.add(create);
				}
			} else {
				JMenuItem none = new JMenuItem("None");
				none.setEnabled(false);
				objectMenu.add(none);
			}

			add.add(objectMenu);
		}

		// The Add menu is left out entirely when the sector already has an outpost and also an
		// object or a system, since both lists are then empty.
		if (add.size() > 0) {
			// sort this menu
			Collections.sort(add, new Comparator<JMenuItem>() {
				// String.compareTo orders by character code, so sorting is case-sensitive and
				// uppercase labels come before lowercase ones.
				public int compare(JMenuItem o1, JMenuItem o2) {
					String first = o1.getText();
					String second = o2.getText();

					return first.compareTo(second);
				}
			});

			// add to add menu
			for (int q=0; q<add.size(); q++) {
				addMenu.add(add.get(q));
			}

			// to <code>menu</code>
			menu.add(addMenu);
		}

		// The exploration menu is always present but only enabled when an empire is chosen; with
		// none it stays empty and greyed out.
		JMenu infoMenu = new JMenu("Exploration status");
		infoMenu.setEnabled(empire >= 0);
		if (empire >= 0) {
			// The check state shows the flag at build time; clicking toggles the item first, so
			// isSelected in the listener is the new value to store.
			final JCheckBoxMenuItem mnuExplored = new JCheckBoxMenuItem("Explored", map.sectors.getExploredBy(sector, empire));
			mnuExplored.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					boolean set = mnuExplored.isSelected();

					try {
						map.sectors.setExploredBy(sector, empire, set);

						map.refreshMap();
					} catch (InvalidArgumentsException error) {
						UE.displayError(error);
					}
				}
			});
			infoMenu.add(mnuExplored);

			final JCheckBoxMenuItem mnuScanned = new JCheckBoxMenuItem("Scanned", map.sectors.getScannedBy(sector, empire));
			mnuScanned.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					boolean set = mnuScanned.isSelected();

					try {
						map.sectors.setScannedBy(sector, empire, set);

						// Unlike the other actions, this refresh passes the current draw flags,
						// drawing outposts whenever either outposts or ships are shown.
						map.refreshMap(map.drawOwnership, map.drawObjects, map.drawOutposts || map.drawShips, map.drawPaths);
					} catch (InvalidArgumentsException error) {
						UE.displayError(error);
					}
				}
			});
			infoMenu.add(mnuScanned);
		}
		menu.add(infoMenu);

		// Each existing outpost, object or system gets a submenu filled by its own builder method
		// below.
		if (map.sectors.getOutpost(sector) >= 0) {
			JMenu outpost = new JMenu("Outpost/Starbase");
			// The sector stores an outpost entry that getIndex turns into the list index
			// getOutpostMenu works with.
			ArrayList<JMenuItem> items = getOutpostMenu(map, map.outposts.getIndex(map.sectors.getOutpost(sector)));
			for (int q=0; q<items.size(); q++) {
				outpost.add(items.get(q));
			}
			menu.add(outpost);
		}

		if (map.sectors.getStellarObject(sector) >= 0) {
			JMenu obj = new JMenu("Stellar object");
			ArrayList<JMenuItem> items = getStellarObjectMenu(map, map.sectors.getStellarObject(sector));
			for (int q=0; q<items.size(); q++) {
				obj.add(items.get(q));
			}
			menu.add(obj);
		}

		if (map.sectors.getSystem(sector) >= 0) {
			JMenu system = new JMenu("Star system");
			ArrayList<JMenuItem> items = getSystemMenu(map, map.sectors.getSystem(sector));
			for (int q=0; q<items.size(); q++) {
				system.add(items.get(q));
			}
			menu.add(system);
		}

		JMenuItem mnuMove = new JMenuItem("Move");
		mnuMove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen sector is read after setVisible returns; a null result means no
				// sector was chosen and nothing changes.
				SelectSectorDialog d = new SelectSectorDialog(UE.WINDOW, true, map.game, map.res, map.exe);
				d.setVisible(true);

				Point chosen = d.getSelectedSector();
				if (chosen != null) {
					try {
						// switchSectors takes the clicked sector's index together with the chosen
						// sector's x and y.
						SavGameTools.switchSectors(map.game, sector, chosen.x, chosen.y);
						map.refreshMap();
					} catch (Exception error) {
						UE.displayError(error);
					}
				}
			}

		});
		menu.add(mnuMove);

		// sort by name
		Collections.sort(menu, new Comparator<JMenuItem>() {
			// With every part present the final order is Add, Exploration status, Move,
			// Outpost/Starbase, Star system, Stellar object.
			public int compare(JMenuItem o1, JMenuItem o2) {
				String first = o1.getText();
				String second = o2.getText();

				return first.compareTo(second);
			}
		});

		return menu;
	}

	/**
	 * Returns "Edit", "Move" and "Remove" items for the outpost at the given list index. The Edit
	 * submenu covers owner, class, name, hit points and construction status, each writing straight
	 * to map.outposts.
	 */
	public static ArrayList<JMenuItem> getOutpostMenu(MapPanel map, final int outpost) throws FileNotFoundException, InvalidArgumentsException {
		ArrayList<JMenuItem> menu = new ArrayList<JMenuItem>();

		JMenu edit = new JMenu("Edit");
		ArrayList<JMenuItem> editItems = new ArrayList<JMenuItem>();

		JMenu ownership = new JMenu("Owner");
		// Captured once, so the owner check marks reflect the owner at the moment the menu is
		// built.
		final short currCiv = map.outposts.getOwner(outpost);

		ActionListener chgOwnershipL = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String comm = ((JMenuItem) e.getSource()).getText();
					short civ = Short.parseShort(comm.substring(0, comm.indexOf(":")));

					map.outposts.setOwner(outpost, civ);

					map.refreshMap();
				} catch (Exception error) {
					UE.displayError(error);
				}
			}
		};

		// Only race indices 0 to 4 are offered as owners; a label "2: name" makes the listener set
		// owner 2.
		for (int q=0; q<5; q++) {
			JCheckBoxMenuItem chgOwnership = new JCheckBoxMenuItem(q + ": " + map.races.getName(q));
			chgOwnership.setSelected(currCiv == q);
			chgOwnership.addActionListener(chgOwnershipL);
			ownership.add(chgOwnership);
		}
		editItems.add(ownership);

		JMenu shipType = new JMenu("Class");

		// outpost and starbase classes
		ArrayList<ID> id = new ArrayList<ID>();
		ID[] sub = map.ships.getIDs(43);
		for (int q=0; q<sub.length; q++) {
			id.add(sub[q]);
		}
		sub = map.ships.getIDs(44);
		for (int q=0; q<sub.length; q++) {
			id.add(sub[q]);
		}

		// When no outpost or starbase class exists, the Class submenu is still added but stays
		// empty.
		if (id.size() > 0) {
			Collections.sort(id);

			final short shipID = map.outposts.getShipID(outpost);
			// Changing class also resets type to the class's function, hull to the class's hull
			// strength and scan range to the class's value, so the outpost's stats follow its new
			// class.
			ActionListener chgClassAL = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						String comm = ((JMenuItem) e.getSource()).getText();
						short classID = Short.parseShort(comm.substring(0, comm.indexOf(":")));

						map.outposts.setShipID(outpost, classID);
						map.outposts.setType(outpost, map.ships.getFunction(classID));
						map.outposts.setHull(outpost, map.ships.getHullStr(classID));
						map.outposts.setScanRange(outpost, map.ships.getScanRange(classID));

						map.refreshMap();
					} catch (Exception error) {
						UE.displayError(error);
					}
				}
			};

			for (int q=0; q<id.size(); q++) {
				ID curr = id.get(q);
				// Uses the same "number: race: class" label as the Add menu; the entry whose
				// number equals the outpost's ship ID is checked.
				JCheckBoxMenuItem chgClass = new JCheckBoxMenuItem(curr.hashCode() + ": " + map.races.getName(map.ships.getRace(curr.hashCode())) + ": " + curr.toString());
				chgClass.setSelected(shipID == curr.hashCode());
				chgClass.addActionListener(chgClassAL);
				shipType.add(chgClass);
			}
		}
		editItems.add(shipType);

		final JMenuItem chgName = new JMenuItem("Name");
		chgName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// A null result means the input dialog was cancelled, and the name is then
					// left unchanged.
					String name = JOptionPane.showInputDialog(UE.WINDOW, "Enter new name:", map.outposts.getName(outpost));

					if (name != null) {
						map.outposts.setName(outpost, name);

						map.refreshMap();
					}
				} catch (InvalidArgumentsException error) {
					UE.displayError(error);
				}
			}
		});
		editItems.add(chgName);

		final JMenuItem chgHull = new JMenuItem("Hit Points");
		chgHull.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					JPanel p = new JPanel(new BorderLayout());
					JLabel l = new JLabel();
					JSpinner s;
					JLabel l2;

					// The spinner's upper limit is the hull strength of the outpost's class, so
					// hit points are edited within 0 to that value, with " / max" shown beside the
					// spinner.
					int maxHull = map.ships.getHullStr(map.outposts.getShipID(outpost));
					SpinnerNumberModel sm = new SpinnerNumberModel(map.outposts.getHull(outpost), 0, maxHull, 1);
					s = new JSpinner(sm);
					p.add(s, BorderLayout.CENTER);

					l.setText("Edit hit points:");
					p.add(l, BorderLayout.NORTH);

					l2 = new JLabel(" / " + maxHull + " ");
					p.add(l2, BorderLayout.EAST);

					int choice = JOptionPane.showConfirmDialog(UE.WINDOW, p, "Ultimate Editor", JOptionPane.OK_CANCEL_OPTION);
					if (choice == JOptionPane.OK_OPTION) {
						map.outposts.setHull(outpost, ((Integer) s.getValue()).intValue());
						map.refreshMap();
					}
				} catch (InvalidArgumentsException error) {
					UE.displayError(error);
				}
			}
		});
		editItems.add(chgHull);

		// Just started and Completed write invested production and cost from the class build cost,
		// while Partially complete asks for the invested amount; check marks come from the stored
		// values.
		JMenu status = new JMenu("Contruction status");
		
		// just started?
		final JCheckBoxMenuItem justStarted = new JCheckBoxMenuItem("Just started");
		// With a build cost of 100 this stores invested 0 and cost 100, which the check test below
		// reads as just started.
		justStarted.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					short outpostShipID = map.outposts.getShipID(outpost);
					map.outposts.setProductionInvested(outpost, 0);
					map.outposts.setProductionCost(outpost, map.ships.getBuildCost(outpostShipID));
					map.refreshMap();
				} catch (Exception error) {
					UE.displayError(error);
				}
			}
		});
		// Checked only when a cost is set and nothing is invested yet; with cost 0 and invested 0
		// the outpost counts as completed instead.
		justStarted.setSelected(map.outposts.getProductionCost(outpost) > 0 && map.outposts.getProductionInvested(outpost) == 0);
		status.add(justStarted);
		
		// partially complete?
		final JCheckBoxMenuItem partialComplete = new JCheckBoxMenuItem("Partialy complete");
		partialComplete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					short outpostShipID = map.outposts.getShipID(outpost);
					JPanel p = new JPanel(new BorderLayout());
					JLabel l = new JLabel();
					JSpinner s;
					JLabel l2;

					// get data
					int buildCost = map.ships.getBuildCost(outpostShipID);
					// The stored investment is clamped into 0 to build cost so the spinner model
					// accepts it; with cost 100, 150 becomes 100 and -5 becomes 0.
					int currBuildStatus = Math.min((int) map.outposts.getProductionInvested(outpost), buildCost);
					currBuildStatus = Math.max(currBuildStatus, 0);
					
					// set up panel
					SpinnerNumberModel sm = new SpinnerNumberModel(currBuildStatus, 0, buildCost, 1);
					s = new JSpinner(sm);
					p.add(s, BorderLayout.CENTER);

					l.setText("Edit production invested:");
					p.add(l, BorderLayout.NORTH);

					l2 = new JLabel(" / " + buildCost + " ");
					p.add(l2, BorderLayout.EAST);

					// get response
					int choice = JOptionPane.showConfirmDialog(UE.WINDOW, p, "Ultimate Editor", JOptionPane.OK_CANCEL_OPTION);
					if (choice == JOptionPane.OK_OPTION) {
						// Only production invested is written; the stored production cost is left as it is.
						map.outposts.setProductionInvested(outpost, ((Integer) s.getValue()).intValue());
						
						map.refreshMap();
					}
					
				} catch (Exception error) {
					UE.displayError(error);
				}
			}
		});
		// The three tests exclude one another: with cost 100, invested 0 checks Just started, 40
		// checks Partially complete and 100 or more checks Completed.
		partialComplete.setSelected(map.outposts.getProductionCost(outpost) > map.outposts.getProductionInvested(outpost) && map.outposts.getProductionInvested(outpost) > 0);
		status.add(partialComplete);
		
		// completed?
		final JCheckBoxMenuItem completed = new JCheckBoxMenuItem("Completed");
		completed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					short outpostShipID = map.outposts.getShipID(outpost);
					// Invested and cost are both set to the build cost, which satisfies the
					// completed test cost <= invested.
					map.outposts.setProductionInvested(outpost, map.ships.getBuildCost(outpostShipID));
					map.outposts.setProductionCost(outpost, map.ships.getBuildCost(outpostShipID));
					
					map.refreshMap();
				} catch (Exception error) {
					UE.displayError(error);
				}
			}
		});
		completed.setSelected(map.outposts.getProductionCost(outpost) <= map.outposts.getProductionInvested(outpost));
		status.add(completed);
		
		// add to menu
		editItems.add(status);

		// sort this menu
		Collections.sort(editItems, new Comparator<JMenuItem>() {
			public int compare(JMenuItem o1, JMenuItem o2) {
				String first = o1.getText();
				String second = o2.getText();

				return first.compareTo(second);
			}
		});

		// add to <code>menu</code>
		for (int q=0; q<editItems.size(); q++) {
			edit.add(editItems.get(q));
		}

		menu.add(edit);

		JMenuItem remove = new JMenuItem("Remove");
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Point pos = map.outposts.getPosition(outpost);
					// Converts the outpost's x and y into a row-major sector index; with 15
					// sectors per row, position (4, 2) is sector 34.
					int sector = pos.y*map.sectors.getHSectors() + pos.x;

					SavGameTools.removeOutpost(map.game, map.ships, sector);

					map.refreshMap();
				} catch (Exception error) {
					UE.displayError(error);
				}
			}
		});
		menu.add(remove);

		JMenuItem mnuMove = new JMenuItem("Move");
		mnuMove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SelectSectorDialog d = new SelectSectorDialog(UE.WINDOW, true, map.game, map.res, map.exe);
				d.setVisible(true);

				Point chosen = d.getSelectedSector();
				if (chosen != null) {
					try {
						// This passes the outpost's list index, not a sector index, together with
						// the chosen x and y.
						SavGameTools.moveOutpost(map.game, outpost, chosen.x, chosen.y, false);
						map.refreshMap();
					} catch (Exception error) {
						UE.displayError(error);
					}
				}
			}

		});
		menu.add(mnuMove);

		// sort by name
		Collections.sort(menu, new Comparator<JMenuItem>() {
			public int compare(JMenuItem o1, JMenuItem o2) {
				String first = o1.getText();
				String second = o2.getText();

				return first.compareTo(second);
			}
		});

		return menu;
	}

	/**
	 * Returns "Edit", "Move" and "Remove" items for the stellar object at the given index. Edit
	 * always holds Name and Type, adds Graphics unless the object has type 2 while the
	 * NebulaHCGraphic setting is enabled, and adds Endpoint for a wormhole when other wormholes
	 * exist.
	 */
	public static ArrayList<JMenuItem> getStellarObjectMenu(MapPanel map, final int object) throws FileNotFoundException, InvalidArgumentsException {
		ArrayList<JMenuItem> menu = new ArrayList<JMenuItem>();

		final JMenuItem remove = new JMenuItem("Remove");
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					int[] pos = map.objects.getPosition(object);
					// getPosition gives x at index 0 and y at index 1, combined into the row-major
					// sector index.
					int sector = pos[1]*map.sectors.getHSectors() + pos[0];
					SavGameTools.removeObject(map.game, sector);

					map.refreshMap();
				} catch (Exception error) {
					UE.displayError(error);
				}
			}
		});
		menu.add(remove);

		JMenu edit = new JMenu("Edit");
		ArrayList<JMenuItem> editItems = new ArrayList<JMenuItem>();

		// wormholes can be linked to other wormholes
		if (map.objects.getType(object) == 10) {
			// Every other type-10 object can be chosen as endpoint; the object itself is left out
			// so it cannot link to itself.
			ArrayList<Integer> sinks = new ArrayList<Integer>();
			for (int q=0; q<map.objects.getNumberOfEntries(); q++) {
				if (q != object && map.objects.getType(q) == 10) {
					sinks.add(q);
				}
			}

			if (!sinks.isEmpty()) {
				final JMenu chgLink = new JMenu("Endpoint");

				ActionListener chgLinkL = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							String comm = ((JMenuItem) e.getSource()).getText();

							// The "-1: None" item parses to -1, which skips the question and just
							// clears the link.
							short index = Short.parseShort(comm.substring(0, comm.indexOf(":")));
							if (index >= 0) {
								// This dialog offers Yes, No and Cancel: Yes, equal to OK_OPTION,
								// also links the target back to this object, No makes a one-way
								// link, Cancel changes nothing, and closing the window acts like
								// No.
								int choice = JOptionPane.showConfirmDialog(UE.WINDOW, "Create a two-way link between the wormholes?");

								if (choice == JOptionPane.CANCEL_OPTION) {
									return;
								} else if (choice == JOptionPane.OK_OPTION) {
									map.objects.setLink(index, (short) object);
								}
							}
							// The forward link is written last, so after Yes both ends are set
							// before the map refresh.
							map.objects.setLink(object, index);

							map.refreshMap();
						} catch (InvalidArgumentsException error) {
							UE.displayError(error);
						}
					}
				};

				// The current link is compared with each candidate index to place the check mark,
				// and a negative link checks "None".
				final JCheckBoxMenuItem chglnkNull = new JCheckBoxMenuItem("-1: None");
				chglnkNull.setSelected(map.objects.getLink(object) < 0);
				chglnkNull.addActionListener(chgLinkL);
				chgLink.add(chglnkNull);

				for (int q=0; q<sinks.size(); q++) {
					int curr = sinks.get(q).intValue();
					int[] loc = map.objects.getPosition(curr);
					// Each label shows the index, the object's name and its sector description, so
					// wormholes with equal names can be told apart.
					String caption = curr + ": " + map.objects.getName(curr) + " (" + map.sectors.getDescription(loc[1]*map.sectors.getHSectors() + loc[0], false) + ")";

					final JCheckBoxMenuItem chglnk = new JCheckBoxMenuItem(caption);
					chglnk.setSelected(map.objects.getLink(object) == curr);
					chglnk.addActionListener(chgLinkL);

					chgLink.add(chglnk);
				}

				editItems.add(chgLink);
			}
		}

		final JMenuItem chgName = new JMenuItem("Name");
		chgName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String name = JOptionPane.showInputDialog(UE.WINDOW, "Enter new name:", map.objects.getName(object));

					if (name != null) {
						map.objects.setName(object, name);

						map.refreshMap();
					}
				} catch (InvalidArgumentsException error) {
					UE.displayError(error);
				}
			}
		});
		editItems.add(chgName);

		JMenu chgType = new JMenu("Type");

		// Changing type also swaps the animation for the new type's graphic and rebuilds the name
		// from the new type label plus the tail of the old description.
		ActionListener chgTypeL = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String comm = ((JMenuItem) e.getSource()).getText();
					short newtype = Short.parseShort(comm.substring(0, comm.indexOf(":")));

					int[] loc = map.objects.getPosition(object);
					// loc is reused to hold the sector index in loc[1], computed as y times
					// sectors per row plus x.
					loc[1] *= map.sectors.getHSectors();
					loc[1] += loc[0];
					String oldDesc = map.sectors.getDescription(loc[1], false);
					// Keeps the description text after its first space, so "Foo Bar" yields "Bar";
					// a description without a space is kept whole because indexOf returns -1.
					String name = oldDesc.substring(oldDesc.indexOf(" ") + 1);

					map.objects.setType(object, newtype);
					map.objects.setAni(object, map.objstruc.getGraph(newtype));
					// With the label "1: Baz" and the tail "Bar" the new name becomes "Baz Bar".
					map.objects.setName(object, comm.substring(comm.indexOf(":") + 2) + " " + name);

					map.refreshMap();
				} catch (Exception error) {
					UE.displayError(error);
				}
			}
		};

		// lexicon entry and type of each stellar object
		ArrayList<ID> id = new ArrayList<ID>();
		id.add(new ID(map.lexicon.getEntry(94), 0));
		id.add(new ID(map.lexicon.getEntry(1450), 1));
		id.add(new ID(map.lexicon.getEntry(802), 2));
		id.add(new ID(map.lexicon.getEntry(810), 3));
		id.add(new ID(map.lexicon.getEntry(1447), 10));
		id.add(new ID(map.lexicon.getEntry(968), 11));

		for (int q=0; q<id.size(); q++) {
			ID curr = id.get(q);
			final JCheckBoxMenuItem chgtype = new JCheckBoxMenuItem(curr.hashCode() + ": " + curr.toString());
			// Each entry's type number is compared with the object's current type to place the
			// check mark.
			chgtype.setSelected(map.objects.getType(object) == curr.hashCode());
			chgtype.addActionListener(chgTypeL);
			chgType.add(chgtype);
		}
		editItems.add(chgType);

		JMenu chgGraph = new JMenu("Graphics");

		ActionListener chgGraphL = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					JMenuItem mnu = (JMenuItem) e.getSource();

					// The label, which has no extension, is stored directly as the object's
					// animation name, while system graphics get ".ani" appended.
					map.objects.setAni(object, mnu.getText());

					map.refreshMap();
				} catch (Exception error) {
					UE.displayError(error);
				}
			}
		};

		NebulaHCGraphic nebulaHC = (NebulaHCGraphic) map.exe.getInternalFile("nebulaHCGraphic", false);
		// The graphics choice is offered for every type except type 2 while the NebulaHCGraphic
		// setting reports enabled.
		if (map.objects.getType(object) != 2 || !nebulaHC.isHCGraphicEnabled()) {
			Enumeration ani = map.res.getFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.endsWith(".ani")) {
						String base = name.substring(0, name.lastIndexOf("."));
						// An .ani file counts as a map graphic only when both companion images
						// exist, so "abc.ani" needs "abcmap.tga" and "abcmaps.tga".
						return map.res.hasInternalFile(base + "map.tga") && map.res.hasInternalFile(base + "maps.tga");
					} else {
						return false;
					}
				}
			});

			ArrayList<JMenuItem> entries = new ArrayList<JMenuItem>();
			while (ani.hasMoreElements()) {
				// Each enumerated element is a String array whose first entry is the file name;
				// cutting the extension gives the label.
				String name = ((String[]) ani.nextElement())[0];
				name = name.substring(0, name.lastIndexOf("."));

				JCheckBoxMenuItem curr = new JCheckBoxMenuItem(name);
				// Matching ignores case, so a stored "ABC" checks the item "abc".
				curr.setSelected(map.objects.getAni(object).equalsIgnoreCase(name));
				curr.addActionListener(chgGraphL);
				entries.add(curr);
			}

			Collections.sort(entries, new Comparator<JMenuItem>() {
				public int compare(JMenuItem o1, JMenuItem o2) {
					String t1 = o1.getText();
					String t2 = o2.getText();
					return t1.compareTo(t2);
				}
			});

			for (int q=0; q<entries.size(); q++) {
				chgGraph.add(entries.get(q));
			}

			editItems.add(chgGraph);
		}

		// sort this menu
		Collections.sort(editItems, new Comparator<JMenuItem>() {
			public int compare(JMenuItem o1, JMenuItem o2) {
				String first = o1.getText();
				String second = o2.getText();

				return first.compareTo(second);
			}
		});

		// add to <code>menu</code>
		for (int q=0; q<editItems.size(); q++) {
			edit.add(editItems.get(q));
		}

		menu.add(edit);

		JMenuItem mnuMove = new JMenuItem("Move");
		mnuMove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SelectSectorDialog d = new SelectSectorDialog(UE.WINDOW, true, map.game, map.res, map.exe);
				d.setVisible(true);

				Point chosen = d.getSelectedSector();
				if (chosen != null) {
					try {
						// The object is moved by its index to the chosen x and y.
						SavGameTools.moveObject(map.game, object, chosen.x, chosen.y, false);
						map.refreshMap();
					} catch (Exception error) {
						UE.displayError(error);
					}
				}
			}

		});
		menu.add(mnuMove);
		
		// sort by name
		Collections.sort(menu, new Comparator<JMenuItem>() {
			public int compare(JMenuItem o1, JMenuItem o2) {
				String first = o1.getText();
				String second = o2.getText();

				return first.compareTo(second);
			}
		});

		return menu;
	}

	/**
	 * Returns "Edit" and "Move" items for the star system at the given index. Edit holds Name,
	 * Type, Dilithium and Graphics, plus a Structure list entry that opens a separate panel when
	 * the system has population and a resident.
	 */
	public static ArrayList<JMenuItem> getSystemMenu(MapPanel map, final int system) throws FileNotFoundException, InvalidArgumentsException {
		ArrayList<JMenuItem> menu = new ArrayList<JMenuItem>();

		JMenuItem mnuMove = new JMenuItem("Move");
		mnuMove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SelectSectorDialog d = new SelectSectorDialog(UE.WINDOW, true, map.game, map.res, map.exe);
				d.setVisible(true);

				Point chosen = d.getSelectedSector();
				if (chosen != null) {
					try {
						SavGameTools.moveSystem(map.game, system, chosen.x, chosen.y, false);
						map.refreshMap();
					} catch (Exception error) {
						UE.displayError(error);
					}
				}
			}

		});
		menu.add(mnuMove);

		JMenu edit = new JMenu("Edit");

		ArrayList<JMenuItem> editMenu = new ArrayList<JMenuItem>();

		JMenuItem chgName = new JMenuItem("Name");
		chgName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String name = JOptionPane.showInputDialog(UE.WINDOW, "Enter new name:", map.systems.getName(system));

					if (name != null) {
						map.systems.setName(system, name);

						map.refreshMap();
					}
				} catch (InvalidArgumentsException error) {
					UE.displayError(error);
				}
			}
		});

		editMenu.add(chgName);

		JMenu chgType = new JMenu("Type");
		ActionListener chgTypeL = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String comm = ((JMenuItem) e.getSource()).getText();
					short newtype = Short.parseShort(comm.substring(0, comm.indexOf(":")));

					// The type is stored as a byte and the animation becomes the type's graphic
					// plus ".ani", so type and picture change together.
					map.systems.setType(system, (byte) newtype);
					map.systems.setAni(system, map.objstruc.getGraph(newtype) + ".ani");

					map.refreshMap();
				} catch (Exception error) {
					UE.displayError(error);
				}
			}
		};

		// lexicon entry and type of each system type
		ArrayList<ID> id = new ArrayList<ID>();
		// Systems offer all twelve type numbers from 0 to 11, a wider set than the six offered for
		// stellar objects.
		id.add(new ID(map.lexicon.getEntry(94), 0));
		id.add(new ID(map.lexicon.getEntry(1450), 1));
		id.add(new ID(map.lexicon.getEntry(802), 2));
		id.add(new ID(map.lexicon.getEntry(810), 3));
		id.add(new ID(map.lexicon.getEntry(987), 4));
		id.add(new ID(map.lexicon.getEntry(889), 5));
		id.add(new ID(map.lexicon.getEntry(1452), 6));
		id.add(new ID(map.lexicon.getEntry(1446), 7));
		id.add(new ID(map.lexicon.getEntry(420), 8));
		id.add(new ID(map.lexicon.getEntry(96), 9));
		id.add(new ID(map.lexicon.getEntry(1447), 10));
		id.add(new ID(map.lexicon.getEntry(968), 11));

		for (int q=0; q<id.size(); q++) {
			ID curr = id.get(q);
			final JCheckBoxMenuItem chgtype = new JCheckBoxMenuItem(curr.hashCode() + ": " + curr.toString());
			chgtype.setSelected(map.systems.getType(system) == curr.hashCode());
			chgtype.addActionListener(chgTypeL);
			chgType.add(chgtype);
		}
		editMenu.add(chgType);

		JMenu dilithium = new JMenu("Dilithium");

		// Yes and No are separate check items, each checked from hasDilithium at build time, and
		// each writes its own fixed value.
		JCheckBoxMenuItem dilithiumYes = new JCheckBoxMenuItem("Yes");
		dilithiumYes.setSelected(map.systems.hasDilithium(system));
		dilithiumYes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					map.systems.setDilithium(system, true);
				} catch (InvalidArgumentsException error) {
					UE.displayError(error);
				}
			}
		});
		dilithium.add(dilithiumYes);

		JCheckBoxMenuItem dilithiumNo = new JCheckBoxMenuItem("No");
		dilithiumNo.setSelected(!map.systems.hasDilithium(system));
		dilithiumNo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					map.systems.setDilithium(system, false);
				} catch (InvalidArgumentsException error) {
					UE.displayError(error);
				}
			}
		});
		dilithium.add(dilithiumNo);

		editMenu.add(dilithium);

		JMenu chgGraph = new JMenu("Graphics");

		ActionListener chgGraphL = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					JMenuItem mnu = (JMenuItem) e.getSource();

					// System graphics are stored with ".ani" appended to the chosen label.
					map.systems.setAni(system, mnu.getText() + ".ani");

					map.refreshMap();
				} catch (Exception error) {
					UE.displayError(error);
				}
			}
		};

		Enumeration ani = map.res.getFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith(".ani")) {
					String base = name.substring(0, name.lastIndexOf("."));
					return map.res.hasInternalFile(base + "map.tga") && map.res.hasInternalFile(base + "maps.tga");
				} else {
					return false;
				}
			}
		});

		ArrayList<JMenuItem> entries = new ArrayList<JMenuItem>();
		while (ani.hasMoreElements()) {
			String name = ((String[]) ani.nextElement())[0];
			name = name.substring(0, name.lastIndexOf("."));

			JCheckBoxMenuItem curr = new JCheckBoxMenuItem(name);
			// The system's current graphic is compared case-insensitively with the label, which
			// has no extension.
			curr.setSelected(map.systems.getGraphic(system).equalsIgnoreCase(name));
			curr.addActionListener(chgGraphL);
			entries.add(curr);
		}

		Collections.sort(entries, new Comparator<JMenuItem>() {
			public int compare(JMenuItem o1, JMenuItem o2) {
				String t1 = o1.getText();
				String t2 = o2.getText();
				return t1.compareTo(t2);
			}
		});

		for (int q=0; q<entries.size(); q++) {
			chgGraph.add(entries.get(q));
		}

		editMenu.add(chgGraph);

		// The structure list is only offered when population is above 0 and the resident index is
		// 0 or more.
		if (map.systems.getPopulation(system) > 0 && map.systems.getResident(system) >= 0) {
			JMenuItem infoMenuItem = new JMenuItem("Structure list");
			infoMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					UE.WINDOW.showPanel(new StrcInfoGUI(map.game, map.res, map.exe, system));
				}
			});

			editMenu.add(infoMenuItem);
		}

		// sort this menu
		Collections.sort(editMenu, new Comparator<JMenuItem>() {
			// Uses the same case-sensitive label order as the other menus, so the Edit entries
			// appear alphabetically by their exact text.
			public int compare(JMenuItem o1, JMenuItem o2) {
				String first = o1.getText();
				String second = o2.getText();

				return first.compareTo(second);
			}
		});

		// add to <code>menu</code>
		for (int q=0; q<editMenu.size(); q++) {
			edit.add(editMenu.get(q));
		}

		menu.add(edit);

		// sort by name
		Collections.sort(menu, new Comparator<JMenuItem>() {
			public int compare(JMenuItem o1, JMenuItem o2) {
				String first = o1.getText();
				String second = o2.getText();

				return first.compareTo(second);
			}
		});

		return menu;
	}

}
