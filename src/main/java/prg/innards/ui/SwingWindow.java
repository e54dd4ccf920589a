/*
 * A top-level Swing window that holds components in a layout view inside a scroll pane. It sizes
 * itself to their preferred size within fixed caps and stacks windows down the right screen edge.
 * It keeps its position, size and hidden state in InnardsDefaults, keyed by its title.
 * Construction runs protectedInit, which builds the content, registers a checkbox under the window
 * menu, restores saved bounds, and then shows the window or hides it again if it was hidden last
 * time. Closing goes through windowClosing, which notifies close listeners and then disposes or
 * hides according to the close mode. setTitle re-keys the menu item and the stored state.
 */
package prg.innards.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.MenuManager;
import prg.innards.math.linalg.Vec2;
import prg.innards.ui.swingwidgets.SwingLayoutView;
import prg.innards.ui.swingwidgets.SwingScrollView;
import prg.innards.ui.swingwidgets.SwingSearchOverlayPane;
import prg.innards.util.log.Log;

public class SwingWindow extends BaseWindow implements  iAddable,
    WindowListener,ComponentListener, WindowStateListener {

    /**
     * Marker for components that must not sit inside a scroll pane; addViewFullWidthAndStretchy
     * checks it through isIncompatibleWithScrollBars.
     */
    public interface IncompatibleWithScrollBars {}
    
	/**
	 * True for marker implementers, for scroll panes, and for a GL canvas matched by class name,
	 * so that class needs no compile-time reference. A null argument passes both instanceof tests
	 * as false and then throws NullPointerException at getClass.
	 */
	public static boolean isIncompatibleWithScrollBars(Object v)
	{
	    return v instanceof IncompatibleWithScrollBars
	    || v instanceof JScrollPane
	    || v.getClass().getName().equals("javax.media.opengl.GLCanvas");
	}
	
	/**
	 * Close modes are identity tokens compared with ==; the class carries no data.
	 */
	protected static class CloseMode {}
	/**
	 * HIDE hides the window and removes its menu item, HIDE_AND_MENU hides it but keeps the item
	 * for reopening, and CLOSE disposes it.
	 */
	public static final CloseMode HIDE = new CloseMode();
	public static final CloseMode HIDE_AND_MENU = new CloseMode();
	public static final CloseMode CLOSE = new CloseMode();

	/**
	 * Read by constructors that take no close mode, so changing it affects only windows built
	 * afterwards.
	 */
	public static CloseMode defaultHideInsteadOfClose = HIDE_AND_MENU;

	protected CloseMode myCloseMode;

	protected boolean useAutosavePositioning = false;
	public static String autoSavePrefix = "autosave_mw_";

    public static String windowMenuName = "Window";

	protected boolean showOnInit = true;

	/**
	 * When true, the window is pinned to the right screen edge and placed below earlier windows
	 * via nextAvailableHeight; autoPosition clears it when a saved position exists.
	 */
	public boolean kindaLayoutWindows = true;

    public SwingWindow(String title){
		this(title, true, defaultHideInsteadOfClose);
	}

	public SwingWindow(String title, boolean useAutoSave){
		this(title, useAutoSave, defaultHideInsteadOfClose);
	}

	public SwingWindow() {
		this("SwingWindow");
	}

	public SwingWindow(String title, boolean useAutosave, CloseMode closeOptions) {
		this(title, useAutosave, closeOptions, true);
	}
	
	/**
	 * The close mode and autosave flag must be set before protectedInit, because autoPosition and
	 * hideIfWasClosed read them there.
	 */
	public SwingWindow(String title, boolean useAutosave, CloseMode closeOptions, boolean addSearch) {
	    super(title);
		myCloseMode = closeOptions;
		useAutosavePositioning = useAutosave;
	    protectedInit(false);
		this.addWindowListener(this);
		this.addComponentListener(this);
		this.addWindowStateListener(this);
		
		if(addSearch){
			new SwingSearchOverlayPane(this);
		}
	}

	/**
	 * This variant always uses defaultHideInsteadOfClose and always adds the search overlay.
	 */
	public SwingWindow(String title, boolean useAutosave, boolean fullscreen) {
		super(title);
		myCloseMode = defaultHideInsteadOfClose;
		useAutosavePositioning = useAutosave;
	    protectedInit(fullscreen);
		this.addWindowListener(this);
		this.addComponentListener(this);
		this.addWindowStateListener(this);
		new SwingSearchOverlayPane(this);
	}

	/**
	 * Clears the stored hidden flag under the key "SwingWindow <title> hidden", so the next
	 * hideIfWasClosed shows this window instead of hiding it.
	 */
	protected void noteThatWeAppeared()
	{
		String title = getTitle();
		if(title==null || title.equals("")){
			Log.println("Cannot save close state window has no title");
		}
		else{
			InnardsDefaults.setBooleanProperty("SwingWindow "+title+ " hidden", false);
		}
	}

	@Override
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		// A HIDE-mode close removes the menu item, so showing again must re-add it before the
		// checkbox state is set.
		if(b && !windowMenuItemExists){
		    	addWindowMenuItem();
		}
		setWindowMenuItemState(b);
		if (b)
		{
			noteThatWeAppeared();
		}
	}

	/**
	 * Order matters here. mainView and scrollView must exist before noScroller or any addView.
	 * pack runs before autoPosition so saved bounds override the packed size. The screen size is
	 * read before the kindaLayoutWindows placement uses it.
	 */
	public void protectedInit(boolean fullscreen)
	{
		ObjectRetainer.getRetainer().retainReferenceToObjectUntilWindowCloses(this, this);
        addWindowMenuItem();
		mainView = new SwingLayoutView();
		scrollView = new SwingScrollView(mainView, maxInitWidth, maxInitHeight);

		JPanel mainpanel = new JPanel(new BorderLayout());
		mainpanel.add(scrollView);

		mainpanel.setOpaque(false);

		if (fullscreen)
		{
			// setUndecorated is only allowed while the frame is not yet displayable, so it has to
			// come before pack.
			this.setUndecorated(true);
			this.setLayout(null);

			this.setBackground(Color.black);
			noScroller();
			GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			GraphicsDevice dev = env.getDefaultScreenDevice();
			dev.setFullScreenWindow(this);
		}

		setContentPane(mainpanel);

		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		pack();


		autoPosition();

		Toolkit tk = Toolkit.getDefaultToolkit();
		screenWidth = (int) tk.getScreenSize().getWidth();
		screenHeight = (int) tk.getScreenSize().getHeight();

		// autoPosition turns this off when a saved position exists, so only unsaved windows shrink
		// to 10x10 here and wait for doTheAutoSize to grow them.
		if (kindaAutoSize)
		{
			setSize(new Dimension(10,10));
		}

		if (kindaLayoutWindows)
		{
			// For example, on a 1920x1080 screen a 400x550 window with nextAvailableHeight 700
			// lands at x 1520 and y min(530, 700) = 530.
			setLocation(new Point(screenWidth-getWidth(),Math.min(screenHeight-getHeight(), nextAvailableHeight)));
		}

		//--------------------------
		// screen.other

		int screenOther = InnardsDefaults.getIntProperty("screen.other", 0);
		if (screenOther == 1)
		{
			Log.println("SwingWindow screen.other functionality Not ported for swing, why do you need to do this?");
		}

		//----

		hideIfWasClosed();
	}


	@Override
	public void setTitle(String title) {
        // The menu item and the stored properties are keyed by title, so the item is removed under
        // the old title and re-added under the new one, and then the new title's saved bounds and
        // hidden state are applied.
        removeWindowMenuItem();
		super.setTitle(title);
		addWindowMenuItem();
		autoPosition();
		hideIfWasClosed();
	}

	/**
	 * Tracks whether the checkbox is currently registered, so that setVisible can re-add it after
	 * a HIDE-mode close.
	 */
	protected boolean windowMenuItemExists = false;
    protected void addWindowMenuItem(){
        // The string argument names the public method windowMenuItemSelected, so the two names
        // must stay in step.
        MenuManager.getMenuManager().addCheckboxMenu(windowMenuName, getTitle(), this, "windowMenuItemSelected", true);
        windowMenuItemExists = true;
    }

	protected void removeWindowMenuItem()
	{
		MenuManager.getMenuManager().removeMenu(windowMenuName, getTitle());
		windowMenuItemExists = false;
	}

    protected void setWindowMenuItemState(boolean selected){
		MenuManager.getMenuManager().setCheckboxMenuState(windowMenuName, getTitle(), selected);
	}

   /**
    * Goes through the overridden setVisible, which also ticks the checkbox and clears the hidden
    * flag.
    */
   public void windowMenuItemSelected(){
        setVisible(true);
		toFront();
   }


   /**
    * Reads the saved position and size under "autosave_mw_<title>", each falling back to 100,100.
    * A position equal to that default counts as unsaved, so a window saved exactly at 100,100 is
    * still auto-sized and stacked.
    */
   protected void autoPosition(){
		if(useAutosavePositioning){
			String title = getTitle();
			if(title==null || title.equals("")){
				Log.println("FrameAutosave enabled for window, but no name is specified");
			}
			else{
				String autosaveName = autoSavePrefix + title;
				// set initial position/size
				Vec2 def = new Vec2(100,100);
				Vec2 pos = InnardsDefaults.getVec2Property(autosaveName + "_saved_position", def);
				Vec2 siz = InnardsDefaults.getVec2Property(autosaveName + "_saved_size", def);
				boolean hasSavedPosition = ! def.equals(pos);
				setLocation(new Point((int)pos.getX(),(int)pos.getY()));
				setSize(new Dimension((int)siz.getX(),(int)siz.getY()));
				if(hasSavedPosition){
					kindaAutoSize = false;
					kindaLayoutWindows = false;
				}
			}
		}
	}

	/**
	 * Shared by all windows: the lowest bottom edge reached so far. It starts at 0 and only grows,
	 * in doTheAutoSize.
	 */
	public static int nextAvailableHeight = 0;
	/**
	 * Static screen size, refreshed by every protectedInit and used to pin windows to the right
	 * edge.
	 */
	protected static int screenWidth = 0;
	protected static int screenHeight = 0;

	public SwingLayoutView mainView = null;
	public JScrollPane scrollView = null;

	//------------------------
	// Adding and removing views, with self-resizing.



	@Override
	public void addView(Component v)
	{
		// Each add re-runs the autosize, so the window tracks mainView's preferred size as views
		// arrive.
		mainView.addView(v);
		doTheAutoSize();
	}

	public void removeView(Component v)
	{
		mainView.removeView(v);
		doTheAutoSize();
	}



	public void addView(Component view, boolean right)
	{

		if (right == false) {
		    mainView.addView(view);
		} else {
		    mainView.addViewToRight(view);
		}

		doTheAutoSize();
	}

	public void addViewToRight(Component view)
	{
		addView(view, true);
	}


	/**
	 * Caps applied both to the initial scroll view and to every doTheAutoSize.
	 */
	public static int maxInitWidth = 400;
	public static int maxInitHeight = 550;

	public void addViewFullWidthAndStretchy(Component v)
	{
		// components that cannot live inside a scroll pane get the layout view as content pane directly
		if (isIncompatibleWithScrollBars(v))
		{
			// mainView leaves the scroll pane and becomes the content pane itself, so from here on
			// the window no longer scrolls.
			setContentPane(mainView);
		}

		mainView.addViewFullWidthAndStretchy(v);
        doTheAutoSize();
	}


	public boolean kindaAutoSize = true;
	/**
	 * Pixels added to mainView's preferred width and height before the caps are applied.
	 */
	int autosizeBuffer = 40;

	/**
	 * Width is at most maxInitWidth and height at most maxInitHeight; a preferred size of 300x800
	 * with buffer 40 gives 340x550.
	 */
	public void doTheAutoSize()
	{
		updateMaxSize();

		if (kindaAutoSize)
		{
			Dimension c = mainView.getPreferredSize();

			setSize((int) Math.min(c.getWidth()+autosizeBuffer,maxInitWidth),
					(int) Math.min(c.getHeight()+autosizeBuffer,maxInitHeight));


			if (kindaLayoutWindows)
			{
				// Records this window's bottom edge so the next window starts below it; for
				// example, y 0 and height 550 raise nextAvailableHeight to 550. x is then
				// re-pinned to the right edge for the new width.
				Rectangle f = getBounds();
				double top = f.getY() + f.getHeight();
				if (nextAvailableHeight < top)
				{
 					nextAvailableHeight = (int) Math.round(top);
				}

				setLocation(new Point(screenWidth-getWidth(), getY()));
			}
		}
	}

	public void doAutoSize(boolean doAuto) {
		kindaAutoSize = doAuto;
	}

	protected boolean maxSizes = true;

	float contentWidth;
	float contentHeight;

	public SwingWindow setEnforcesMaxSize(boolean enforcesMaxSize){
		maxSizes = enforcesMaxSize;
		updateMaxSize();
		return this;
	}

	/**
	 * Caps the window at mainView's current size, or at 10000x10000 when disabled. Maximized
	 * bounds are only refreshed once the window is valid.
	 */
	protected void updateMaxSize()
	{
		Dimension cSize = mainView.getSize();

		if (maxSizes)
		{
			setMaximumSize(cSize);
		}
		else
		{
			setMaximumSize(new Dimension(10000,10000));
		}

		if(isValid()){
			updateMaximizedBounds();
		}
	}


	/**
	 * Maximized bounds are the window's screen location plus mainView's preferred size padded by 8
	 * and 34. Before the window is showing, getLocationOnScreen throws
	 * IllegalComponentStateException, and the origin 0,0 is used instead.
	 */
	protected void updateMaximizedBounds(){
		try{
            setMaximizedBounds(new Rectangle(this.getLocationOnScreen().x, this.getLocationOnScreen().y, mainView.getPreferredSize().width + 8, mainView.getPreferredSize().height  + 34));
		}
		catch (IllegalComponentStateException e){
			setMaximizedBounds(new Rectangle(0, 0, mainView.getPreferredSize().width + 8, mainView.getPreferredSize().height  + 34));
		}
	}



	@Override
	public void windowOpened(WindowEvent e){

	}


	public void setBottomToTopMode(boolean stackComponentsBottomToTop)
	{
		mainView.setBottomToTopMode(stackComponentsBottomToTop);
	}


	boolean remembersClosedness = true;

	/**
	 * Turning this off deletes the stored hidden flag. Turning it on stores nothing until the next
	 * close.
	 */
	public void setRemembersClosedness(boolean remembers) {
		remembersClosedness = remembers;
		if(!remembers){
			String title = getTitle();
			if(title==null || title.equals("")){
				Log.println("Cannot effect close state if window has no title");
			}
			else{
				InnardsDefaults.removeProperty("SwingWindow "+title+ " hidden");
			}
		}
	}

	/**
	 * Only the two HIDE modes consult the flag. A remembered-hidden window goes through
	 * windowClosing(null), which notifies listeners and re-saves state as a user close would.
	 * Every other case shows the window, which clears the flag.
	 */
	protected void hideIfWasClosed(){
		String title = getTitle();
		if(myCloseMode==HIDE || myCloseMode==HIDE_AND_MENU ){
			boolean hidden = InnardsDefaults.getBooleanProperty("SwingWindow "+title+" hidden", false);
			if(hidden){
				Log.println("Closing SwingWindow "+title+" as it was closed last time.");
				this.windowClosing(null);
			}
			else{
				setVisible(true);
			}
		}
		else{
			setVisible(true);
		}
	}

	public void noScroller(){
		scrollView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollView.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
	}


    public static interface SwingWindowCloseListener{
		  public void windowClosing(Object window);
	}

	/**
	 * Raw list of SwingWindowCloseListener, created on the first addCloseListener; removal before
	 * then does nothing.
	 */
	protected LinkedList closeListeners;

	public void removeCloseListener(SwingWindowCloseListener list){
		if(closeListeners!=null){
			closeListeners.remove(list);
		}
	}

	public void addCloseListener(SwingWindowCloseListener list){
		if(closeListeners==null){
			closeListeners = new LinkedList();
		}
		closeListeners.add(list);
	}


	protected boolean firstClose = true;
	
	@Override
	public void windowClosing(WindowEvent e) {
		Log.println("closing...close mode = "+myCloseMode);

		if(closeListeners!=null){
			// Iterates over a copy, so a listener may add or remove listeners during its callback
			// without a ConcurrentModificationException.
			Iterator ii = new LinkedList(closeListeners).iterator();
			while(ii.hasNext()){
				((SwingWindowCloseListener)ii.next()).windowClosing(this);
			}
		}

		// CLOSE disposes the window and drops its menu item without saving anything. The HIDE
		// modes hide the window, record the hidden flag if it is remembered, and save the bounds
		// when autosave is on.
		if(myCloseMode == CLOSE){
			super.dispose();
            removeWindowMenuItem();
		}
		else{
			setVisible(false);
            if(myCloseMode == HIDE){
                removeWindowMenuItem();
            }
			if(remembersClosedness){
				String title = getTitle();
				if(title==null || title.equals("")){
					Log.println("Cannot save close state window has no title");
				}
				else{
					Log.println("Set key \"SwingWindow "+title+ " hidden\" to true");
					InnardsDefaults.setBooleanProperty("SwingWindow "+title+ " hidden", true);
				}
			}

			if(useAutosavePositioning){
				// save position
				Vec2 pos = new Vec2((float)this.getLocation().getX(), (float)this.getLocation().getY());
				Vec2 siz = new Vec2((float)this.getSize().getWidth(), (float)this.getSize().getHeight());
				String autosaveName = autoSavePrefix + this.getTitle();

				Log.println("Setting key :" +autosaveName+" _saved_position & _saved_size");
				InnardsDefaults.setVec2Property(autosaveName + "_saved_position", pos);
				InnardsDefaults.setVec2Property(autosaveName + "_saved_size", siz);
			}
		}
	}
	
	public void showWindow() {
		setVisible(true);
	}
	
	public void close(){
		this.windowClosing(null);
	}

	
	/**
	 * Switches this window to CLOSE for good, so every later close disposes it too.
	 */
	public void closeDisregardingMode() {
		myCloseMode = CLOSE;
		close();
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {

	}

	@Override
	public void windowDeactivated(WindowEvent e) {

	}


	@Override
	public void componentHidden(ComponentEvent e)
	{}

	@Override
	public void componentMoved(ComponentEvent e)
	{
		// Every move rewrites the saved position, so the stored value follows dragging, not just
		// closing.
		if(useAutosavePositioning){
			// save position
			Vec2 pos = new Vec2((float)this.getLocation().getX(), (float)this.getLocation().getY());
			String autosaveName = autoSavePrefix + this.getTitle();

			InnardsDefaults.setVec2Property(autosaveName + "_saved_position", pos);
		}

		// if window maximize event happened, set window position equals to maximized bounds
		if(maximizeEventHappened){
			maximizeEventHappened = false;
			setLocation(getMaximizedBounds().x, getMaximizedBounds().y);
		} else if (isVisible()){
			updateMaximizedBounds();
		}
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
		// Every resize rewrites the saved size under the same key that autoPosition reads.
		if(useAutosavePositioning){
			Vec2 siz = new Vec2((float)this.getSize().getWidth(), (float)this.getSize().getHeight());
			String autosaveName = autoSavePrefix + this.getTitle();
			InnardsDefaults.setVec2Property(autosaveName + "_saved_size", siz);
		}
	}

	@Override
	public void componentShown(ComponentEvent e)
	{
		// correct maximized bounds
		updateMaximizedBounds();

	}

	protected boolean maximizeEventHappened = false;

	/**
	 * Only sets a flag for componentMoved to act on. Transitions into or out of ICONIFIED never
	 * set it.
	 */
	@Override
    public void windowStateChanged(WindowEvent e) {
        // changes into or out of the iconified state are ignored
        if(e.getNewState() != Frame.ICONIFIED && e.getOldState() != Frame.ICONIFIED) {
	        if(e.getNewState() == Frame.MAXIMIZED_BOTH||
	           e.getNewState() == Frame.MAXIMIZED_HORIZ||
	           e.getNewState() == Frame.MAXIMIZED_VERT
	        ) {
				maximizeEventHappened = true;
	        }
        }
	}


		/**
		 * Alpha is clamped to 0..1; where the platform cannot make this window translucent, nothing
		 * happens.
		 */
		public void setWindowAlpha(float alpha){
			if (getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT))
				try {
					// Clamps alpha so that, for example, 1.5 becomes 1 and -0.2 becomes 0. The
					// platform may still refuse opacity on a decorated window, and that exception
					// is swallowed.
					setOpacity(Math.max(0f, Math.min(alpha, 1f)));
				} catch (IllegalComponentStateException e) {
				}
		}

		/**
		 * Backs the isOpaque override below; setWindowBackgroundTransparency updates it.
		 */
		boolean opaque=true;
	    @Override
	    public boolean isOpaque(){
	    	return opaque;
	    }

		public void setWindowBackgroundTransparency(float alpha) {

			Color c = getBackground();
			Log.println("c="+c);
			// The background becomes white with the given alpha. The window and scroll view count
			// as opaque only when alpha is exactly 1.
			setBackground(new Color(1f,1f,1f,alpha));
			opaque = alpha==1f;
			scrollView.setOpaque(opaque);
			
		}


		//-------------------------------

        public void makeKeyAndOrderFront(Object sender){
		  // Calls super.setVisible directly, so the menu checkbox is not re-added or ticked; only
		  // the hidden flag is cleared.
		  super.setVisible(true);
		  super.toFront();
		  noteThatWeAppeared();
        }

		public void orderFront(Object sender){
		  // Raises the window without showing it, yet still clears the hidden flag.
		  super.toFront();
		  noteThatWeAppeared();
		}
}
