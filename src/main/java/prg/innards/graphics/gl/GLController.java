package prg.innards.graphics.gl;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.debug.ANSIColorUtils;
import prg.innards.debug.Debug;
import prg.innards.graphics.basic.BasicCamera;
import prg.innards.graphics.basic.BasicContextIDManager;
import prg.innards.graphics.basic.BasicSceneList;
import prg.innards.graphics.basic.BasicTextures;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.input.device.iKeyboardEventDelegate;
import prg.innards.input.device.iKeyboardEventDispatcher;
import prg.innards.input.device.iMouseEventDelegate;
import prg.innards.input.device.iMouseEventDispatcher;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingWidgetUtils;
import prg.innards.util.log.Log;

/**
 * Owns one GL context and two scene lists. Each draw updates the root list (standard state,
 * optional clear, camera) and then the user list. AWT mouse and key events on the context's view
 * are forwarded to registered delegates.
 */
public class GLController implements iLaunchable, iUpdateable, iGLContext.iHandlesDrawRequest, iGLContext.iHandlesFrameChange, iGLContext.iHandlesWindowClose, iGLContext.iHandlesWindowExpose, iMouseEventDispatcher, iKeyboardEventDispatcher, MouseListener, MouseMotionListener, KeyListener{


    //  when set, the window is shown full screen at launch regardless of
    //  the "screen.full" property.
    public static boolean forceFullScreen = false;


    protected Launcher launcher;
    protected TrivialGLContext      glContext;
    protected BasicCamera camera;
    protected BasicSceneList rootSceneList, sceneList;
    protected boolean windowVisible = true;

    protected ArrayList<iMouseEventDelegate> mouseEventDelegates = new ArrayList<iMouseEventDelegate>();
    protected ArrayList<iKeyboardEventDelegate> keyboardEventDelegates = new ArrayList<iKeyboardEventDelegate>();


    //  you need to set this before you launch() this controller if for
    //  some reason you don't want it to show itself at launch.
    public boolean suppressShow = false;
    protected BasicUtilities.Clear clear;

    @Override
    public void launch() {
        launcher = Launcher.getLauncher();
        launcher.registerUpdateable(this);
        
        glContext = new TrivialGLContext(this)
                .handlesWindowClose(this)
                .handlesWindowExpose(this);
        
        SwingWindow w = new SwingWindow("R1D1 GL Window");
        w.addViewFullWidthAndStretchy(glContext.getView());

        // The context is made current before textures and scene lists are built, so those steps
        // run against this context.
        BasicContextIDManager.setCurrentContextFor(glContext);
        BasicTextures.registerNSImageLoader();
        buildDefaultSceneList();
        // setup() must follow buildDefaultSceneList(), because the default setup reads sceneList,
        // which is null until then.
        setup();

        if (!suppressShow){
            if ((InnardsDefaults.getIntProperty("screen.full",0) == 1) || forceFullScreen){
                Log.println(" going full screen");
                glContext.showFullMainScrren();
            }
            else{
                glContext.show();
                Log.println(" force full <"+forceFullScreen+">");
            }
        }
	// Listeners go on only after the window is shown. frameChanged is then called once with the
	// view's current size, so the camera matches the view even if no frame-change callback has
	// fired yet.
	installAsNextResponder();
	frameChanged(glContext.getView().getSize());
    }


     /**
      * Same steps as launch(), but attaches to a context built elsewhere and makes no window. Draw
      * requests are registered here explicitly; launch() passes this to the TrivialGLContext
      * constructor instead.
      */
     public void launchByAttaching(TrivialGLContext context){
        launcher = Launcher.getLauncher();
        launcher.registerUpdateable(this);

        glContext = context;
        glContext.handlesDrawRequest(this).handlesWindowClose(this).handlesWindowExpose(this);

        BasicContextIDManager.setCurrentContextFor(glContext);
        BasicTextures.registerNSImageLoader();
        buildDefaultSceneList();
        setup();

        if (!suppressShow){
            if ((InnardsDefaults.getIntProperty("screen.full",0) == 1) || forceFullScreen){
                Log.println(" going full screen");
                glContext.showFullMainScrren();
            }
            else{
                glContext.show();
                Log.println(" force full <"+forceFullScreen+">");
            }
        }
        installAsNextResponder();
        frameChanged(glContext.getView().getSize());
    }

    /**
     * Subclass hook. Runs after both scene lists exist and before the window is shown. The default
     * only logs the elements of sceneList.
     */
    protected void setup(){

        sceneList.listElements(" ");
    }

    protected void buildDefaultSceneList(){

        // The background defaults to red 0.3, green 0.3, blue 0.8 and alpha 0.0. The Clear node
        // exists only when background.clear is 1, which is the default.
        double r = InnardsDefaults.getDoubleProperty("background.red", 0.3);
        double g = InnardsDefaults.getDoubleProperty("background.green", 0.3);
        double b = InnardsDefaults.getDoubleProperty("background.blue", 0.8);
        double a = InnardsDefaults.getDoubleProperty("background.alpha", 0.0);
        boolean doClear = InnardsDefaults.getIntProperty("background.clear",1) == 1;

	camera = new BasicCamera();
        // glContext is declared as TrivialGLContext, so this test fails only when it is null. In
        // that case the camera gets a fixed 512x512 viewport.
        if (glContext instanceof TrivialGLContext)
            glContext.handlesFrameChange(this);
        else
            frameChanged(new Dimension(512,512));

	// Children are added as Standard, then Clear if enabled, then the camera. draw() updates this
	// whole list before sceneList.
	rootSceneList = new BasicSceneList("camera ,clear, standard");
	rootSceneList.addChild(new BasicUtilities.Standard());

        if (doClear){
            clear = new BasicUtilities.Clear(new Vec3(r,g,b), (float)a);
            rootSceneList.addChild(clear);
	}

	rootSceneList.addChild(camera);
	sceneList = new BasicSceneList("initial scene list");
    }

    protected void installAsNextResponder(){
        glContext.getView().addMouseListener(this);
        glContext.getView().addKeyListener(this);
        glContext.getView().addMouseMotionListener(this);
    }

    public void setWindowTitle(String title){
        glContext.getWindow().setTitle(title);
    }

    public void showWindow(){
        glContext.show();
    }

    /**
     * Window has been closed. If we are registered for timed updates,
     * deregister our timed updates; if we've already been deregistered,
     * nothing happens.
     * @param x the window
     */
    public void windowClosed(Object x){
        // The flag makes repeated close events deregister only once. windowExposed reverses the
        // step, also only once.
        if (windowVisible){
            Log.println("deregistering glcontroller as updateable");
            launcher.deregisterUpdateable(this);
            windowVisible = false;
        }
    }
    /**
     * Window is about to be exposed. Undo what we did previously in
     * windowClosed(x).
     * @param x the window
     */
    public void windowExposed(Object x){
        if (!windowVisible){
            Log.println("registering glcontroller as updateable");
            launcher.registerUpdateable(this);
            windowVisible = true;
        }
    }

       /**
     * Set the color we'll clear the context with.
     * @return  success
     */
    public boolean setClearColor(float r, float g, float b, float a){
        // Returns false when background.clear was not 1 at build time, since no Clear node was
        // made.
        if (clear != null){
            clear.setClearColor(new Vec3(r,g,b), a);
            return true;
        }
        return false;
    }

    public void update(){
        // Frames are drawn only while the window is visible. After a close, ticks that still
        // arrive only log.
        if (windowVisible){
            glContext.display();
            if (!(glContext instanceof TrivialGLContext))
                glContext.flushBuffer();
        }else Log.println("you are asking me to do a bad thing");
    }


    public void draw(){
	// The context is made current again on every draw, so scene nodes update against this
	// controller's context.
	BasicContextIDManager.setCurrentContextFor(glContext);
	rootSceneList.update();
	sceneList.update();
    }

    public void frameChanged(Dimension r) {
        Log.println(ANSIColorUtils.yellow("frame"));
        // camera is null until buildDefaultSceneList runs, and frame changes before that are
        // ignored. Example: 800x600 gives aspect 1.333. A height of 0 keeps the last aspect.
        if (camera != null){
            float width = (float) r.getWidth();
            float height = (float) r.getHeight();
            camera.setViewport(0, 0, (int) (width), (int) (height));
            if (height > 0)
                camera.setAspect((width/height));
	}
    }

    public BasicCamera getCamera(){
	return camera;
    }

    public BasicSceneList getSceneList(){
	return sceneList;
    }

    public BasicSceneList getRootSceneList() {
        return rootSceneList;
    }


    public void registerMouseEventDelegate(iMouseEventDelegate delegate){
        mouseEventDelegates.add(delegate);
    }

     public void deregisterMouseEventDelegate(iMouseEventDelegate delegate){
        boolean success = mouseEventDelegates.remove(delegate);
        // ArrayList.remove drops only the first match. A delegate registered twice gets every
        // event twice and needs two deregistrations. Removing one never registered fails the
        // assertion.
        Debug.doAssert((success),"GLController reports it was asked to deregister" +
                " an iMouseEventDelegate which was not previously registered.");
    }

    public void registerKeyboardEventDelegate(iKeyboardEventDelegate delegate){
        keyboardEventDelegates.add(delegate);

        // Logs every registered keyboard delegate after each add.
        Iterator iter = keyboardEventDelegates.iterator();
        while (iter.hasNext()){
            iKeyboardEventDelegate d = (iKeyboardEventDelegate)iter.next();
            Log.println(d);
        }
    }

     public void deregisterKeyboardEventDelegate(iKeyboardEventDelegate delegate){
        boolean success = keyboardEventDelegates.remove(delegate);
        Debug.doAssert(success,"GLController reports it was asked to deregister" +
                " an iKeyboardEventDelegate which was not previously registered.");
    }

    protected void dispatchMouseEvent(MouseEvent event){
        // Delegates are called in registration order. Adding or removing a delegate from inside a
        // handler makes this iterator throw ConcurrentModificationException.
        Iterator iter = mouseEventDelegates.iterator();
        while (iter.hasNext()){
            iMouseEventDelegate m = (iMouseEventDelegate)iter.next();
            m.handleMouseEvent(event, this);
        }
    }

    protected void dispatchKeyboardEvent(KeyEvent event){
        Iterator iter = keyboardEventDelegates.iterator();
        while (iter.hasNext()){
            iKeyboardEventDelegate d = (iKeyboardEventDelegate)iter.next();
            d.handleKeyboardEvent(event);
        }
    }


    /**
     * will make use of the supplied MouseEvent, and return its position intersected
     * with the y=0 plane, using your current camera perspective.
     */
    public Vec3 deprojectToGroundPlane(MouseEvent mouseEvent){
         // {0,1,0,0} is the y = 0 plane described above, passed as four plane coefficients.
         return deprojectToGroundPlane(mouseEvent,new double[]{0.0f,1.0f,0,0});
    }

     /**
     * returns the plane that is visible and perpendicular to the camera.
     */
    public double[] getPlaneVisibleAndPerpendicularToCamera(){
        TrivialGLContext glc = glContext;

	 // Camera queries are made while holding the context focus, which is released right after.
	 glc.lockFocus();
         double[] p = camera.getVisblePlanePerpendicularToCamera();
	glc.unlockFocus();
        return p;
    }

    public double[] getPlaneVisibleAndPerpendicularToCamera(float distFromCamera){
        TrivialGLContext glc = glContext;

	 glc.lockFocus();
         double[] p = camera.getVisblePlanePerpendicularToCamera(distFromCamera);
	glc.unlockFocus();
        return p;
    }

    /**
     * will make use of the supplied MouseEvent parameter, and return the intersection
     * of the click with the plane equation you supply. In three coordinates.
     *
     * @param mouseEvent MouseEvent containing the click point.
     * @param ground  the 'ground' plane
     * @return point tupled as 'Vec3'
     */
    public Vec3 deprojectToGroundPlane(MouseEvent mouseEvent, double[] ground){

        // Returns null only when glContext is null, the one case where this test fails.
        if (glContext instanceof TrivialGLContext) {
            TrivialGLContext glc = glContext;
            // grab the mouse click point in swing coordinates
            Vec2 mouseDownPosition = new Vec2(mouseEvent.getX(), mouseEvent.getY());
            // convert swing coordinates to local AWT coordinates
            mouseDownPosition = SwingWidgetUtils.convertPointFromView(mouseDownPosition, glc.getView());
            return deprojectToGroundPlane(mouseDownPosition, ground);
        }
        return null;
    }

    /**
     * will make use of the supplied value parameter, and return the intersection
     * of the click with the plane equation you supply. In three coordinates.
     *
     * @param mousePosition the AWT point containing the click location
     * @param planeEquation  the 'ground' plane
     * @return point tupled as 'Vec3'
     */
    public Vec3 deprojectToGroundPlane(Vec2 mousePosition,  double[] planeEquation){
        // mousePosition must already be in the view's local coordinates. The mouse-event overload
        // converts for you.
        TrivialGLContext glc = glContext;

	 glc.lockFocus();
         Vec3 worldMouseDownPosition = camera.unProject(mousePosition.x(), mousePosition.y(), planeEquation);
	glc.unlockFocus();

        return worldMouseDownPosition;
    }

    public void addMenuItem(String subMenuName, String itemName, Object callBackTarget, String callBackMethodName, int updateDivisor){
        launcher.addMenuItem(subMenuName,itemName,callBackTarget,callBackMethodName,updateDivisor);
    }

    public void addMenuItem(String subMenuName, String itemName, String shortcutKey, Object callBackTarget, String callBackMethodName, int updateDivisor){
        launcher.addMenuItem(subMenuName,itemName,shortcutKey, callBackTarget,callBackMethodName,updateDivisor);
    }

    public double getMainTimerInterval() {
        return launcher.getMainTimerInterval();
    }

    public void registerUpdateable(iUpdateable target) {
        launcher.registerUpdateable(target);
    }

    public void deregisterUpdateable(iUpdateable target) {
        launcher.deregisterUpdateable(target);
    }

    public boolean isWindowVisible(){
        return windowVisible;
    }

    /**
     * do as registerUpdateable(target) but update the target every updateDivisor update ticks.  if updateDivisor==1, target will
     * get updateEvery tick, if updateDivisor == 10, target is updated every tenth tick.
     * @param target  the target of the update message.
     * @param updateDivisor the frequency to recieve update() messages.
     */
    public void registerUpdateable(iUpdateable target, int updateDivisor) {
        launcher.registerUpdateable(target, updateDivisor);
    }

    public iGLContext getContext(){
        return glContext;
    }

    public void mouseClicked(MouseEvent e){dispatchMouseEvent(e);}

    public void mousePressed(MouseEvent e){dispatchMouseEvent(e);}

    public void mouseReleased(MouseEvent e){dispatchMouseEvent(e);}

    public void mouseEntered(MouseEvent e){dispatchMouseEvent(e);}

    public void mouseExited(MouseEvent e){dispatchMouseEvent(e);}

    public void mouseDragged(MouseEvent e){dispatchMouseEvent(e);}

    /**
     * Plain moves are not forwarded. Delegates see clicks, presses, releases, enters, exits and
     * drags.
     */
    public void mouseMoved(MouseEvent e){}

    public void keyTyped(KeyEvent e){dispatchKeyboardEvent(e);}

    public void keyPressed(KeyEvent e){dispatchKeyboardEvent(e);}

    public void keyReleased(KeyEvent e){dispatchKeyboardEvent(e);}

    protected  void finalize()
    throws Throwable
    {
        // Only logs; it releases nothing.
        Log.println(" GLController got finalized. This is almost never good");
    }


}
