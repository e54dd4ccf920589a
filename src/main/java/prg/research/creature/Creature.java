/*
 * Creature holds a set of optional subsystems and drives them in a fixed order on each update.
 * Subsystems are attached through setters, usually from an init() override, and any that stay null
 * are skipped. The constructor, initialize() and update() each place their work between
 * WorkingMemory.begin and WorkingMemory.end, using the creature's key. The constructor first binds
 * the instance under SELF_KEY in the context tree. Passing shouldInit as false leaves the caller
 * to call initialize() later.
 */
package prg.research.creature;

import java.util.Iterator;
import java.util.Vector;

import prg.content.mds.coremds.LocationManager;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.input.datarecord.iDataRecord;
import prg.innards.math.linalg.CoordinateFrame;
import prg.innards.math.linalg.QuatVecCoordinateFrame;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.context.ContextTree;
import prg.research.autonomic.AutonomicVariableSystem;
import prg.research.creature.action.ActionSystem;
import prg.research.creature.behavior.BehaviorSystem;
import prg.research.creature.behavior.slt.SpecializedLearningTool;
import prg.research.creature.behavior.slt.SpecializedLearningTool.Synchronizer;
import prg.research.creature.belief.iBeliefSystem;
import prg.research.creature.emotion.EmotionManager;
import prg.research.creature.navigation.NavigationSystem;
import prg.research.creature.perception.PerceptionSystem;
import prg.research.creature.proprioception.ProprioceptionSystem;
import prg.research.creature.sensory.SensorySystem;
import prg.research.memory.WorkingMemory;
import prg.research.providers.CoordinateFrameProvider;
import prg.research.sound.SoundManager;
import prg.research.speech.SpeechManager;

public class Creature extends PhysicalObject
        implements
        iCreature_Keys.LocalFields,
        iCreature,
        CoordinateFrameProvider
{


	private static final long serialVersionUID = -4895254773475384493L;


	// static transform constants
    public static final String EYE_TRANSFORM = "eye transform";
    public static final String FRONT_TRANSFORM = "front transform";



    /**
     * Every subsystem is optional: internalUpdate skips a null field, and each getter returns null
     * until the matching setter has run.
     */
    protected SensorySystem sensorySystem = null;
    protected PerceptionSystem perceptionSystem = null;
    protected ActionSystem actionSystem = null;
    protected BehaviorSystem behaviorSystem = null;
    protected AutonomicVariableSystem autonomicVariableSystem = null;
    protected NavigationSystem navigationSystem = null;
    protected iUpdateable motorSystem = null;
    protected iBeliefSystem beliefSystem = null;
    protected ProprioceptionSystem proprioceptionSystem = null;
    protected EmotionManager emotionMan = null;
    protected SoundManager soundMan = null;
    protected SpeechManager speechMan = null;
    protected LocationManager loc_manager = null;
    /**
     * Created on the first add and set back to null when the last element is removed, so null and
     * empty mean the same here.
     */
    protected Vector updateables = null;
    /**
     * Kept the same way as updateables: made on the first add and set to null once the list is
     * empty again.
     */
    protected Vector specializedLearningTools = null;
    /**
     * Flipped each update and handed to the learning tools, so each updates once per update.
     */
    protected Synchronizer learningSynch = Synchronizer.TICK;



    /**
     * SELF_KEY is bound inside this creature's working memory before initialize(), so the entry
     * already exists when initNavigation() and init() run.
     */
    public Creature(String name,
            iDataRecord dr,
            Base.iTransform root,
            boolean shouldInit) {
        super(name, dr, root);

        // begin and end take the same key and must stay paired; an exception from ContextTree.set
        // would skip end.
        WorkingMemory.begin(getKey());
        ContextTree.set(SELF_KEY, this);
        WorkingMemory.end(getKey());

        // With shouldInit false, initNavigation() and init() do not run until someone calls
        // initialize().
        if (shouldInit)
            initialize();

    }

    public Creature(String name,
            iDataRecord dr,
            Base.iTransform root) {

        this(name, dr, root, true);

    }


    /**
     * Final, so subclasses customise it through the two hooks, and initNavigation() always runs
     * before init(). Nothing stops a second call from running both hooks again. It returns this so
     * construction and initialization can be chained.
     */
    public final Creature initialize() {
        WorkingMemory.begin(getKey());
        initNavigation();
        init();
        WorkingMemory.end(getKey());
        return this;

    }

    public void setSensorySystem(SensorySystem ss) {
        this.sensorySystem = ss;
    }

    public void setPerceptionSystem(PerceptionSystem ps) {
        this.perceptionSystem = ps;
    }

    public void setActionSystem(ActionSystem as) {
        this.actionSystem = as;
    }

    public void setBehaviorSystem(BehaviorSystem bs) {
        this.behaviorSystem = bs;
    }

    public void setAutonomicVariableSystem(AutonomicVariableSystem es) {
        this.autonomicVariableSystem = es;
    }

    public void setNavigationSystem(NavigationSystem ns) {
        this.navigationSystem = ns;
    }

    public void setMotorSystem(iUpdateable ms) {
        this.motorSystem = ms;
    }

    public void setBeliefSystem(iBeliefSystem bs) {
        this.beliefSystem = bs;
    }

    public void setProprioceptionSystem(ProprioceptionSystem ps) {
        this.proprioceptionSystem = ps;
    }

    public void setEmotionManager(EmotionManager em) {
        this.emotionMan = em;
    }

    public void setSoundManager(SoundManager sm) {
        this.soundMan = sm;
    }

    public void setSpeechManager(SpeechManager sm) {
        this.speechMan = sm;
    }

    /**
     * Vector allows duplicates, so adding the same object twice makes it update twice per tick.
     */
    public void addUpdateable(iUpdateable u) {
        if (updateables == null)
            updateables = new Vector();
        updateables.add(u);
    }



    public void addSpecializedLearningTool(SpecializedLearningTool slt) {
        if (specializedLearningTools == null)
            specializedLearningTools = new Vector();
        specializedLearningTools.add(slt);
    }

    /**
     * removeElement drops only the first equal element, so an object added twice stays registered
     * once after one removal.
     */
    public void removeUpdateable(iUpdateable u) {
        if (updateables != null)
            updateables.removeElement(u);
        if (updateables != null && updateables.size() == 0)
            updateables = null;
    }

    public void removeSpecializedLearningTool(SpecializedLearningTool slt) {
        if (specializedLearningTools != null)
            specializedLearningTools.removeElement(slt);
        if (specializedLearningTools != null && specializedLearningTools.size() == 0)
            specializedLearningTools = null;
    }


    /**
     * Final, so every subclass update runs inside this creature's working memory; subclasses
     * change the work by overriding internalUpdate().
     */
    public final void update() {

        WorkingMemory.begin(getKey());
        internalUpdate();
        WorkingMemory.end(getKey());

    }

    /**
     * The order is sensory, perception, belief, autonomic, action, behavior, learning tools,
     * navigation, motor, proprioception, extra updateables. A stage that reads another stage's
     * output sees this tick's value only if that stage comes earlier in this list.
     */
    protected void internalUpdate() {
        if (sensorySystem != null)
            sensorySystem.update();
        if (perceptionSystem != null)
            perceptionSystem.update();
        if (beliefSystem != null)
            beliefSystem.update();
        if (autonomicVariableSystem != null)
            autonomicVariableSystem.update();
        if (actionSystem != null)
            actionSystem.update();
        if (behaviorSystem != null)
            behaviorSystem.update();

        if (specializedLearningTools != null) {
            // The flip happens once, before the loop, so every tool gets the same value in one
            // update. Starting from TICK, the first update passes TOCK, the next passes TICK, and
            // so on. With no tools the value is left as it is.
            learningSynch = learningSynch == Synchronizer.TICK ? Synchronizer.TOCK : Synchronizer.TICK;
            // If a tool is added or removed from inside a tool's update, this fail-fast iterator
            // can throw ConcurrentModificationException.
            Iterator iter = specializedLearningTools.iterator();
            while (iter.hasNext()) {
                SpecializedLearningTool slt = (SpecializedLearningTool) iter.next();
                slt.updateSynch(learningSynch);
                slt.update();
            }

        }

        if (navigationSystem != null)
            navigationSystem.update();

        if (motorSystem != null)
            motorSystem.update();

        if (proprioceptionSystem != null)
        	proprioceptionSystem.update();

        // Extra updateables run last, in the order they were added.
        if (updateables != null) {
            Iterator iter = updateables.iterator();
            while (iter.hasNext())
                ((iUpdateable) iter.next()).update();

        }

    }

    public PerceptionSystem getPerceptionSystem() {
        return perceptionSystem;
    }

    public ActionSystem getActionSystem() {
        return actionSystem;
    }

    public BehaviorSystem getBehaviorSystem() {
        return behaviorSystem;
    }

    public SensorySystem getSensorySystem() {
        return sensorySystem;
    }

    public AutonomicVariableSystem getAutonomicVariableSystem() {
        return autonomicVariableSystem;
    }

    public NavigationSystem getNavigationSystem() {
        return navigationSystem;
    }

    public iUpdateable getMotorSystem() {
        return motorSystem;
    }

    public iBeliefSystem getBeliefSystem() {
        return beliefSystem;
    }

    public ProprioceptionSystem getProprioceptionSystem() {
    	return proprioceptionSystem;
    }

    public EmotionManager getEmotionManager() {
        return emotionMan;
    }

    public SoundManager getSoundManager() {
        return soundMan;
    }

    public SpeechManager getSpeechManager() {
        return speechMan;
    }


    /**
     * Initializes the creature; called from initialize() within the creature's
     * working memory. Override this method in derived classes.
     */

    protected void init() {

    }

    /**
     * A hook that initialize() runs before init(); it does nothing by default.
     */
    protected void initNavigation() {

    }


    /**
     * Allocates a new frame on every call. Position comes from getLocation (the world origin of
     * the location transform), but rotation comes from the root transform. The inherited
     * getCoordinateFrame(CoordinateFrame) uses the root translation instead.
     */
    public CoordinateFrame getCoordinateFrame() {
    	 Vec3 vec = new Vec3();
         Quaternion quat = new Quaternion();
         getLocation(vec);
         getRotation(quat);
         return new QuatVecCoordinateFrame(quat, vec);

    }

    public CoordinateFrame getFreshCoordinateFrame() {
    	return getCoordinateFrame();
    }

    /**
     * No setter exists in this class, so this returns null unless a subclass assigns the protected
     * field.
     */
    public LocationManager getLocationManager() {
        return loc_manager;
    }
}
