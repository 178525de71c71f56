package ue.gui.sav;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ue.UE;
import ue.edit.exe.trek.Trek;
import ue.edit.res.Stbof;
import ue.edit.sav.SavGame;
import ue.gui.SelectionEvent;
import ue.gui.SelectionListener;

/**
 * Lets the user pick a sector on the map of a saved game. A left click chooses it, OK keeps the
 * choice; Cancel or closing the window leaves none.
 */
public class SelectSectorDialog extends JDialog
{
	/** The sector clicked last. */
	private Point CHOSEN;
	/** The sector kept by OK. */
	private Point SELECTED;

	public SelectSectorDialog(Frame owner, boolean modal, SavGame game, Stbof res, Trek exe)
	{
		super(owner, "Select sector", modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setIconImage(UE.ICON);

		Font font = UE.SETTINGS.getDefaultFont();
		final JLabel lblSECTOR = new JLabel("Click a sector.", SwingConstants.CENTER);
		final JButton btnOK = new JButton("OK");
		JButton btnCANCEL = new JButton("Cancel");
		lblSECTOR.setFont(font);
		btnOK.setFont(font);
		btnCANCEL.setFont(font);
		btnOK.setEnabled(false);

		JPanel pnlMAP;
		try
		{
			MapPanel map = new MapPanel(game, res, exe);
			map.addSelectionListener(new SelectionListener()
			{
				public void selected(SelectionEvent event)
				{
					CHOSEN = (Point) event.getSelection();
					lblSECTOR.setText("Sector (" + CHOSEN.x + ", " + CHOSEN.y + ")");
					btnOK.setEnabled(true);
				}
			});
			pnlMAP = map;
		}
		catch (Exception ex)
		{
			UE.displayError(ex);
			// nothing to choose from
			pnlMAP = new JPanel(new BorderLayout());
			JLabel lblERROR = new JLabel("The map could not be loaded.", SwingConstants.CENTER);
			lblERROR.setFont(font);
			pnlMAP.add(lblERROR, BorderLayout.CENTER);
		}

		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SELECTED = CHOSEN;
				dispose();
			}
		});
		btnCANCEL.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SELECTED = null;
				dispose();
			}
		});

		JPanel pnlSOUTH = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(5, 5, 5, 5);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1;
		pnlSOUTH.add(lblSECTOR, gc);
		gc.weightx = 0;
		pnlSOUTH.add(btnOK, gc);
		pnlSOUTH.add(btnCANCEL, gc);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlMAP, BorderLayout.CENTER);
		getContentPane().add(pnlSOUTH, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(btnOK);

		pack();
		Dimension size = getSize();
		setSize(Math.min(Math.max(size.width, 300), 800), Math.min(Math.max(size.height, 200), 600));
		setLocationRelativeTo(owner);
	}

	/** @return the chosen sector as (x, y), or null when none was chosen */
	public Point getSelectedSector()
	{
		return SELECTED;
	}
}
