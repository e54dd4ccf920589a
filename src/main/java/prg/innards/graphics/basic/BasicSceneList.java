package prg.innards.graphics.basic;

import java.util.ArrayList;

import prg.innards.graphics.Base;
import prg.innards.util.log.Log;

/**
 * A list of scene elements that draws a frame: each pass, pre-render, render and post-render, is
 * run over the elements in order.
 */
public class BasicSceneList extends BasicUtilities.ListElement
{
    public BasicSceneList(String name)
    {
        super(name);
    }

    public void performPass(Base.Pass pass)
    {
        // The loop runs over a copy, so a child may add or remove elements during a pass.
        for (Base.iSceneListElement child : new ArrayList<Base.iSceneListElement>(children))
            child.performPass(pass);
    }

    public void update()
    {
        // Pre-render comes first, so the camera, clear and state are set before anything draws in
        // the render pass.
        performPass(Base.pass_preRender);
        performPass(Base.pass_render);
        performPass(Base.pass_postRender);
    }

    /**
     * Logs the tree of elements, each level indented by indent more.
     */
    public void listElements(String indent)
    {
        list(indent, "", this);
    }

    protected static void list(String indent, String at, Base.iSceneListElement e)
    {
        // at grows by indent at each level. With indent "  ", depth 2 starts with four spaces.
        Log.println(at + e.getName() + " <" + e.getClass().getSimpleName() + ">");
        for (int i = 0; i < e.getNumChildren(); i++)
            list(indent, at + indent, (Base.iSceneListElement) e.getChild(i));
    }
}
