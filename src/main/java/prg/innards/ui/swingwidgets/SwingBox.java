/*
 * Panel with a lowered etched border titled with the given text; the array constructor adds each
 * component in order through addView.
 */
package prg.innards.ui.swingwidgets;

import javax.swing.BorderFactory;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class SwingBox extends SwingLayoutView
{
	public SwingBox(String title)
	{
		super();
		TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title);
		setBorder(border);
	}

	public SwingBox(String title, java.awt.Component[] v)
	{
		this(title);
		for(int i=0; i<v.length; i++)
			addView(v[i]);
	}


}
