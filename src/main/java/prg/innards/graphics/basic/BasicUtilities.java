package prg.innards.graphics.basic;

import java.util.ArrayList;
import java.util.List;

import prg.innards.NamedObject;
import prg.innards.graphics.Base;
import prg.innards.graphics.gl.GL;
import prg.innards.math.linalg.CoordinateFrame;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;

/**
 * The basic scene elements: the two kinds of list element, the standard per-frame GL state, the
 * clear, and a position.
 */
public class BasicUtilities
{
    /**
     * A named scene element with an ordered list of children; a child is held once.
     */
    public abstract static class ListElement extends NamedObject implements Base.iSceneListElement
    {
        protected List<Base.iSceneListElement> children = new ArrayList<Base.iSceneListElement>();

        public ListElement(String name)
        {
            super(name);
        }

        public void addChild(Base.iSceneListElement child)
        {
            // contains uses equals, so adding an equal child again is ignored.
            if (!children.contains(child))
                children.add(child);
        }

        public Base.iSceneListElement removeChild(Base.iSceneListElement child)
        {
            // Returns null when the child was not there.
            return children.remove(child) ? child : null;
        }

        public void removeAllChildren()
        {
            children.clear();
        }

        public int getNumChildren()
        {
            return children.size();
        }

        public Object getChild(int index)
        {
            return children.get(index);
        }
    }

    /**
     * An element that acts in one pass. Its children run inside its pre() and post(): two-pass
     * children (textures, programs) bind in pre() and unbind in post(), around this element's own
     * drawing, and other children are drawn in pre().
     */
    public abstract static class OnePassListElement extends ListElement
    {
        protected Base.Pass pass, otherPass;

        public OnePassListElement(String name, Base.Pass pass, Base.Pass otherPass)
        {
            super(name);
            this.pass = pass;
            this.otherPass = otherPass;
        }

        public abstract void performPass();

        public void performPass(Base.Pass p)
        {
            // A null pass means "act now, whatever the pass". pass and otherPass may be the same.
            if (p == null || p == pass || p == otherPass)
                performPass();
        }

        public void pre()
        {
            // The loop runs over a copy so children can change the list. A two-pass child gets
            // only its own pre pass; any other child gets null, which for a one-pass child means
            // acting at once.
            for (Base.iSceneListElement child : new ArrayList<Base.iSceneListElement>(children))
                child.performPass(child instanceof TwoPassElement ? ((TwoPassElement) child).prePass : null);
        }

        public void post()
        {
            // Children are walked in reverse, so state is taken down in the opposite order to how
            // it was set up.
            for (int i = children.size() - 1; i >= 0; i--)
                if (children.get(i) instanceof TwoPassElement)
                    children.get(i).performPass(((TwoPassElement) children.get(i)).postPass);
        }
    }

    /**
     * An element that sets state up in one pass and takes it down in another, with its children
     * drawn between: setup() runs once in each context, pre() in the first pass, post() in the
     * second. Its children are given every pass.
     */
    public abstract static class TwoPassElement extends ListElement
    {
        protected Base.Pass prePass, postPass;

        public TwoPassElement(String name, Base.Pass prePass, Base.Pass postPass)
        {
            super(name);
            this.prePass = prePass;
            this.postPass = postPass;
        }

        protected abstract void setup();

        protected abstract void pre();

        protected abstract void post();

        public void performPass(Base.Pass p)
        {
            if (p == null)
            {
                // Null runs the element's whole cycle at once: pre pass, render, then post pass.
                performPass(prePass);
                performPass(Base.pass_render);
                performPass(postPass);
                return;
            }
            if (p == prePass)
            {
                // Validity is kept per context, so setup() runs once in each context. It runs
                // again after markAsInvalidInAllContexts.
                if (!BasicContextIDManager.isValid(this))
                {
                    setup();
                    BasicContextIDManager.markAsValidInThisContext(this);
                }
                // pre() runs before the children see this pass, so its state is in place while
                // they draw.
                pre();
            }
            // The children are given every pass, including the ones between prePass and postPass.
            for (Base.iSceneListElement child : new ArrayList<Base.iSceneListElement>(children))
                child.performPass(p);
            // post() runs after the children, undoing pre() only once they have drawn.
            if (p == postPass)
                post();
        }
    }

    /**
     * The standard state for each frame: depth testing and alpha blending.
     */
    public static class Standard extends OnePassListElement
    {
        public Standard()
        {
            super("standard", Base.pass_preRender, Base.pass_preRender);
        }

        public void performPass()
        {
            GL gl = GL.getCurrentGL();
            gl.glEnable(GL.GL_DEPTH_TEST);
            gl.glEnable(GL.GL_BLEND);
            // The result is src × a + dst × (1 − a). At a = 0.25, a quarter of the new colour
            // shows over the old.
            gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    /**
     * Clears the frame to a colour.
     */
    public static class Clear extends OnePassListElement
    {
        protected Vec3 rgb;
        protected float alpha;

        public Clear(Vec3 rgb, float alpha)
        {
            super("clear", Base.pass_preRender, Base.pass_preRender);
            setClearColor(rgb, alpha);
        }

        public void setClearColor(Vec3 rgb, float alpha)
        {
            // The colour is copied, so later changes to the caller's vector do not reach the clear
            // colour.
            this.rgb = rgb.copy();
            this.alpha = alpha;
        }

        public void performPass()
        {
            GL gl = GL.getCurrentGL();
            gl.glClearColor(rgb.x(), rgb.y(), rgb.z(), alpha);
            // The depth buffer is cleared too, so the depth test starts fresh each frame.
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        }
    }

    /**
     * A pose: a translation, at first the one given, and a rotation, at first none. It provides
     * its frame to what is drawn there, and serves as a transform from its local space to the
     * world.
     */
    public static class Position implements Base.iCoordinateFrameProvider, Base.iTransform
    {
        protected Vec3 translation;
        protected Quaternion rotation = new Quaternion();

        public Position(Vec3 translation)
        {
            // The translation is copied, and the setters write into this copy rather than holding
            // the caller's vector.
            this.translation = translation.copy();
        }

        public void get(CoordinateFrame into)
        {
            into.setValue(rotation, translation);
        }

        public void getCurrentTranslation(Vec3 out)
        {
            out.set(translation);
        }

        public void getCurrentRotation(Quaternion out)
        {
            out.set(rotation);
        }

        public void setTranslation(Vec3 t)
        {
            translation.set(t);
        }

        public void setRotation(Quaternion q)
        {
            rotation.set(q);
        }

        public void transformPtLocalToWorld(Vec3 in, Vec3 out)
        {
            // world = R·p + t: rotate first, then add the translation.
            rotation.rotate(in, out);
            out.set(out.x() + translation.x(), out.y() + translation.y(), out.z() + translation.z());
        }

        public void transformPtWorldToLocal(Vec3 in, Vec3 out)
        {
            // This undoes transformPtLocalToWorld in reverse order. The conjugate inverts the
            // rotation only for a unit quaternion.
            out.set(in.x() - translation.x(), in.y() - translation.y(), in.z() - translation.z());
            rotation.conjugate().rotate(out, out);
        }

        public void transformDirLocalToWorld(Vec3 in, Vec3 out)
        {
            // Directions take the rotation only; the translation does not apply.
            rotation.rotate(in, out);
        }

        public void transformDirWorldToLocal(Vec3 in, Vec3 out)
        {
            rotation.conjugate().rotate(in, out);
        }
    }
}
