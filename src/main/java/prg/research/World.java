package prg.research;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import prg.innards.Clock;
import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.appcore.iUpdateable;
import prg.innards.input.InputDispatcher;
import prg.innards.input.device.MultiInputDevice;
import prg.research.creature.PhysicalObject;
import prg.research.creature.iCreature;
import prg.research.creature.input.iVirtualSensoryInputDevice;

/**
 * There exists one and only one world.  The world maintains a list of the creatures and objects in the environment, and
 * provides the global clock.
 */

public class World extends NamedObject implements iUpdateable, Runnable {

    /**
     * Data key and name of the multi-input device that collects sensory signals from the virtual sensors.
     */

    public static Key VIRTUAL_SENSORY_MULTI_INPUT_DEVICE_DATA_KEY = new Key("Virtual Sensory Multi Input Device Data Record");
    public static String VIRTUAL_SENSORY_MULTI_INPUT_DEVICE_NAME = "virtual sensory multi input device";

    /**
     * Default value for the time step between ticks.  This is the value put into the clock.
     */

    protected static final float DEFAULT_TIMESTEP = 0.033333335f;

    /**
     * The globally accessible pointer to world.
     */

    protected static World world = new World();


    /**
     * A flag indicating that we are in the middle of an update loop.  We need to distinguish between the addable/removeable
     * request we'll get when we're in an update loop and when we're not.
     */

    private boolean inUpdateFlag = false;

    /**
     * The Clock that keeps track the world's timing.
     */

    protected Clock clock;

    /**
     * A Vector of all of the physical objects in the world.
     */

    private Vector physicalObjects = new Vector();

    /**
     * A Vector of all of the creatures in the world.
     */

    private Vector creatures = new Vector();

    /**
     * A Vector of all of the iUpdateables in the world.
     */

    private Vector updateables = new Vector();

    /**
     * The stuff that has been requested to be removed from the world during the current update loop.  It will be
     * removed once the loop is finished.
     */

    private Vector removeables = new Vector();

    /**
     * The stuff that has been requested to be added to the world during the current update loop.  It will be added
     * once the removeables have been handled.
     */

    private Vector addables = new Vector();

    /**
     * The Virtual Sensory Merge Multi Input Device.  Anything that looks like a virtual sensor is automatically added to this device.
     */

    private MultiInputDevice virtualSensoryMultiInputDevice = new MultiInputDevice(VIRTUAL_SENSORY_MULTI_INPUT_DEVICE_NAME, VIRTUAL_SENSORY_MULTI_INPUT_DEVICE_DATA_KEY);

    /**
     * Creates the world, makes it the global world, and registers the virtual sensory device with the input dispatcher.
     */

    public World() {
        super("The World");
        // The static field is overwritten by every World built, so getWorld() returns the most
        // recently constructed instance, and the static initializer already builds one.
        this.world = this;
        // The clock starts at time zero and advances by DEFAULT_TIMESTEP per tick, about 1/30 of a
        // unit.
        clock = new Clock(0.0f, DEFAULT_TIMESTEP);
        // Registering here means the dispatcher polls the virtual sensory device along with the
        // other input devices on every InputDispatcher update.
        InputDispatcher.getInputDispatcher().addInputDevice(virtualSensoryMultiInputDevice);
    }

    /**
     * Required by Runnable. Calls update() in an infinite loop.
     */

    public void run() {
        // This loop never returns and never sleeps, so the thread that calls run() is taken over
        // by ticking for good.
        while (true) {
            this.update();
        }
    }

    /**
     * This method must be called once per tick.  I.e. once per game loop.  If run() is used instead, it calls this
     * method repeatedly.
     */

    public void update() {
        // While this flag is set, add() and remove() only queue their requests, so the updateables
        // Vector is not changed while the iterator below walks it.
        inUpdateFlag = true;
        // The clock advances before input and updateables run, so everything in one tick sees the
        // same new time.
        clock.update();
        //Update keyboard/mouse/et al input
        InputDispatcher.getInputDispatcher().update();
        Iterator ittr = updateables.iterator();
        // Update the behavior of all agents in the world.
        while (ittr.hasNext()) ((iUpdateable) ittr.next()).update();
        // Queued removals are applied before queued additions, so an object that is both removed
        // and added in the same tick ends up in the world.
        addAndRemoveNow();
        // The flag is only cleared on normal completion; if an updateable throws, later add and
        // remove calls keep being queued.
        inUpdateFlag = false;
    }

    /**
     * This method provides the globally accessible pointer to world.
     */

    public static World getWorld() {
        return world;
    }

    /**
     * Provides an unmodifiable iterator over the list of physical objects in the environment
     */

    public Iterator getPhysicalObjectsIterator() {
        // The view stops callers from changing the list, but it is not a copy, so iterating while
        // the world adds or removes objects can fail.
        return Collections.unmodifiableList(physicalObjects).iterator();
    }

    /**
     * Provides an unmodifiable iterator over the list of autonomous creatures in the environment
     */

    public Iterator getCreaturesIterator() {
        return Collections.unmodifiableList(creatures).iterator();
    }

    /**
     * Returns the first physical object whose name matches, or null if there is none; duplicate
     * names hide later objects.
     */
    public PhysicalObject getPhysicalObject(String name) {
        Iterator iter = physicalObjects.iterator();
        while (iter.hasNext()) {
            PhysicalObject p = (PhysicalObject) iter.next();
            // A null name argument never matches, and an object whose getName() returns null
            // causes a NullPointerException here.
            if (p.getName().equals(name))
                return p;
        }
        return null;
    }

    /**
     * Returns the first creature whose name matches, or null if there is none.
     */
    public iCreature getCreature(String name) {
        Iterator iter = creatures.iterator();
        while (iter.hasNext()) {
            iCreature c = (iCreature) iter.next();
            if (c.getName().equals(name))
                return c;
        }
        return null;
    }

    /**
     * Runs at the end of each tick to apply the requests that add() and remove() queued during the
     * update loop.
     */
    private void addAndRemoveNow() {
        Iterator iter = removeables.iterator();
        while (iter.hasNext())
            removeNow(iter.next());
        removeables.clear();
        Iterator itera = addables.iterator();
        while (itera.hasNext())
            addNow(itera.next());
        addables.clear();
    }

    /**
     * Add obj to the  world.  If we are in the middle of an update loop, record the add so that it doesn't
     * have effect until the loop is finished.  This way we avoid problems when doing add(this) in the middle of
     * an update. If we're not in the middle of an update loop, add now.
     */

    public void add(Object obj) {
        // The flag is not synchronized, so calls made from a thread other than the updating one
        // may take either path.
        if (inUpdateFlag)
            addables.addElement(obj);
        else
            this.addNow(obj);
    }

    /**
     * Add obj to the world immediately, registering it in every collection it belongs to.
     */

    protected synchronized void addNow(Object obj) {
        // The checks are independent, so one object can join several collections, for example a
        // creature that is also updateable and physical.
        if (obj instanceof PhysicalObject)
            addPhysicalObject((PhysicalObject) obj);
        if (obj instanceof iVirtualSensoryInputDevice)
            addVirtualSensoryInputDevice((iVirtualSensoryInputDevice) obj);
        if (obj instanceof iUpdateable)
            addUpdateable((iUpdateable) obj);
        if (obj instanceof iCreature)
            addCreature((iCreature) obj);
    }

    private void addPhysicalObject(PhysicalObject obj) {
        physicalObjects.addElement(obj);
    }

    private void addVirtualSensoryInputDevice(iVirtualSensoryInputDevice v) {
        virtualSensoryMultiInputDevice.add(v);
    }

    private void addUpdateable(iUpdateable upd) {
        updateables.addElement(upd);
    }

    private void addCreature(iCreature c) {
        creatures.addElement(c);
    }


    /**
     * Remove obj from the  world.  If we are in the middle of an update loop, record the remove so that it doesn't
     * have effect until the loop is finished.  This way we avoid problems when doing remove(this) in the middle of
     * an update. If we're not in the middle of an update loop, remove now.
     */

    public void remove(Object obj) {
        if (inUpdateFlag)
            removeables.addElement(obj);
        else
            this.removeNow(obj);
    }

    /**
     * Remove obj immediately from the world.  Update all collections as necessary to ensure that the object is no longer "part of the game".
     */

    protected synchronized void removeNow(Object obj) {
        // This mirrors addNow, so an object leaves every collection it joined there.
        if (obj instanceof PhysicalObject)
            removePhysicalObject((PhysicalObject) obj);
        if (obj instanceof iVirtualSensoryInputDevice)
            removeVirtualSensoryInputDevice((iVirtualSensoryInputDevice) obj);
        if (obj instanceof iUpdateable)
            removeUpdateable((iUpdateable) obj);
        if (obj instanceof iCreature)
            removeCreature((iCreature) obj);

    }

    private void removePhysicalObject(PhysicalObject obj) {
        physicalObjects.removeElement(obj);
    }

    private void removeVirtualSensoryInputDevice(iVirtualSensoryInputDevice v) {
        virtualSensoryMultiInputDevice.remove(v);
    }


    private void removeUpdateable(iUpdateable upd) {
        updateables.removeElement(upd);
    }

    private void removeCreature(iCreature c) {
        creatures.removeElement(c);
    }
}
