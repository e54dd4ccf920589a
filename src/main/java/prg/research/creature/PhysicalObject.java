/*
 * PhysicalObject is a named object placed in a scene graph through transforms, and it reports
 * itself as a virtual sensory input. The root transform holds the translation and rotation that
 * the position and rotation getters and setters use. The location transform starts as the root and
 * sets what getLocation and getInput report. Named "important" transforms are kept in a map made
 * on first use, and the conversion methods look them up by name. getInput adds the current world
 * location to the data record and then calls a subclass hook.
 */
package prg.research.creature;

import java.util.HashMap;

import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.iKeyInterfaces;
import prg.innards.input.datarecord.iDataRecord;
import prg.innards.input.datarecord.iWritableDataRecord;
import prg.innards.math.linalg.CoordinateFrame;
import prg.innards.math.linalg.QuatVecCoordinateFrame;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.research.creature.input.iVirtualSensoryInputDevice;

public class PhysicalObject extends NamedObject
        implements
        iVirtualSensoryInputDevice,
        iUpdateable,
        iKeyInterfaces.LocalFields,
        iPhysicalObject_Keys.DataFields {

    public static final String ROOT_TRANSFORM = "root transform";



    protected iDataRecord internalDataRecord;
    private Base.iTransform rootTransform;
    protected HashMap importantTransforms;
    private Base.iTransform locationTransform;



    public PhysicalObject(String name,
            iDataRecord dr,
            Base.iTransform root) {
        super(name);
        internalDataRecord = dr;
        rootTransform = root;
        // The location transform starts out as the root. A later setRootTransform does not change
        // it, so it keeps pointing at the old root.
        locationTransform = root;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public PhysicalObject setLocationTransform(Base.iTransform loc) {
        locationTransform = loc;
        return this;
    }

    public Base.iTransform getRootTransform() {
        return rootTransform;
    }

    public void setRootTransform(Base.iTransform root) {
        rootTransform = root;
    }

    public Base.iTransform getLocationTransform() {
        return locationTransform;
    }

    /**
     * Final. Steps: take a writable copy, store the world location under LOCATION_KEY, let
     * subclasses change the copy, then return a read-only view.
     */
    public final iDataRecord getInput() {

        iWritableDataRecord wdr = internalDataRecord.getWritableCopy(getKey());
        Vec3 pos = new Vec3();
        getLocation(pos);
        wdr.putData(LOCATION_KEY, pos);
        modifyObservableCharacteristics(wdr);
        return wdr.getReadOnlyView();

    }

    public final Key getDataRecordKey() {
        return getKey();
    }

    /**
     * Runs after LOCATION_KEY is written, so an override can replace the location as well as add
     * fields.
     */
    protected void modifyObservableCharacteristics(iWritableDataRecord wdr) {

    }

    public void update() {


    }

    /**
     * Reuses inplace when it is non-null and otherwise allocates a new frame. Position here is the
     * root's current translation, not getLocation.
     */
    public CoordinateFrame getCoordinateFrame(CoordinateFrame inplace) {

    	Vec3 tv = new Vec3();
        Quaternion tq = new Quaternion();
        getPosition(tv);
        getRotation(tq);
        if (inplace == null) {
            inplace = new QuatVecCoordinateFrame(tq, tv);
        } else {
            inplace.setValue(tq, tv);
        }
        return inplace;

    }

    public void getPosition(Vec3 out) {
        rootTransform.getCurrentTranslation(out);
    }

    public void getLocation(Vec3 out) {

        // Zeroing first makes out the local origin. Transforming it in place then gives the world
        // position of the location transform's origin.
        out.zero();
        locationTransform.transformPtLocalToWorld(out, out);

    }

    public void setImportantTransform(String name, Base.iTransform t) {

        // Registering the same name again replaces the earlier transform.
        if (importantTransforms == null)
            importantTransforms = new HashMap();
        importantTransforms.put(name, t);


    }

    /**
     * Returns null both when no transform was ever registered and when the name is absent.
     */
    public Base.iTransform getImportantTransform(String name) {

        if (importantTransforms == null)
            return null;
        else
            return (Base.iTransform) importantTransforms.get(name);

    }


    /**
     * Moves a point from n1's local frame into n2's local frame by way of world space. An
     * unregistered name gives null and throws NullPointerException.
     */
    public void convertPtFromTo(Vec3 in, Vec3 out, String n1, String n2) {

        Base.iTransform t1 = getImportantTransform(n1);
        Base.iTransform t2 = getImportantTransform(n2);
        t1.transformPtLocalToWorld(in, out);
        t2.transformPtWorldToLocal(out, out);

    }

    /**
     * Does the same for a direction; an unregistered name throws NullPointerException in the same
     * way.
     */
    public void convertDirFromTo(Vec3 in, Vec3 out, String n1, String n2) {

        Base.iTransform t1 = getImportantTransform(n1);
        Base.iTransform t2 = getImportantTransform(n2);
        t1.transformDirLocalToWorld(in, out);
        t2.transformDirWorldToLocal(out, out);

    }

    /**
     * A shared input vector for getOrigin; changing it would shift every later origin result.
     */
    private Vec3 zero = new Vec3(0.f, 0.f, 0.f);

    /**
     * Gives the world position of the named transform's origin; an unknown name throws
     * NullPointerException.
     */
    public void getOrigin(String transformName, Vec3 out) {

        Base.iTransform trans = getImportantTransform(transformName);
        trans.transformPtLocalToWorld(zero, out);

    }


    public void getRotation(Quaternion quat) {
        rootTransform.getCurrentRotation(quat);
    }

    /**
     * Passes a copy, so the caller may reuse quat afterwards without moving the object.
     */
    public void setRotation(Quaternion quat) {
        rootTransform.setRotation(quat.copy());
    }

    /**
     * Passes a copy, so later changes to the caller's vector do not move the root.
     */
    public void setPosition(Vec3 in) {
        rootTransform.setTranslation(in.copy());
    }

}
