package ue.gui.sav;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ue.UE;
import ue.edit.exe.trek.Trek;
import ue.edit.res.Stbof;
import ue.edit.res.stbof.bst.Edifice;
import ue.edit.sav.SavGame;
import ue.edit.sav.files.StrcInfo;
import ue.edit.sav.files.SystInfo;

/**
 * Lists the structures of one star system of a saved game as "id: name".
 */
public class StrcInfoGUI extends JPanel
{
	public StrcInfoGUI(SavGame game, Stbof res, Trek exe, int system)
	{
		super(new BorderLayout());

		Font font = UE.SETTINGS.getDefaultFont();
		JLabel lblTITLE = new JLabel("Structures of system " + system);
		JList<String> lstSTRC = new JList<String>();
		lblTITLE.setFont(font);
		lstSTRC.setFont(font);

		Vector<String> data = new Vector<String>();
		try
		{
			SystInfo systems = (SystInfo) game.getInternalFile("systInfo", true);
			StrcInfo strc = (StrcInfo) game.getInternalFile("strcInfo", true);
			Edifice edifice = (Edifice) res.getInternalFile("edifice.bst", true);

			lblTITLE.setText("Structures of " + systems.getName(system));

			short[] ids = strc.getStructures(system);
			for (int i = 0; i < ids.length; i++)
			{
				String name;
				try
				{
					name = edifice.getName(ids[i]);
				}
				catch (Exception ex)
				{
					// an id edifice.bst does not know
					name = "?";
				}
				data.add(ids[i] + ": " + name);
			}
		}
		catch (Exception ex)
		{
			UE.displayError(ex);
		}
		lstSTRC.setListData(data);

		add(lblTITLE, BorderLayout.NORTH);
		add(new JScrollPane(lstSTRC), BorderLayout.CENTER);
	}
}
