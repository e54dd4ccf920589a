/*
 * Declares the single addView entry point, which SwingWindow implements.
 */
package prg.innards.ui;

import java.awt.Component;

public interface iAddable {
	
	public void addView(Component v);
}
