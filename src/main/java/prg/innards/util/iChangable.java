/*
 * Declares getModCount, which returns an iModCount for a given argument, and iRecompute, a
 * callback that the data(iRecompute) variant can take.
 */
package prg.innards.util;

public interface iChangable {
	public static interface iModCount {
		public boolean hasChanged();
		public Object data();
		public Object data(iRecompute recomputer);
		public iModCount clear(Object current_user);
	}

	public static interface iRecompute {
		public Object recompute();
	}
	
	public iModCount getModCount(Object x);
}
