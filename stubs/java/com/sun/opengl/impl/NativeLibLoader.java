/*
 * Stand-in for JOGL 1.1.1's com.sun.opengl.impl.NativeLibLoader (the OpenGL renderer cannot run
 * here): it keeps the loading action it is given; this stand-in loads no library of its own.
 */
package com.sun.opengl.impl;

public class NativeLibLoader
{
    public interface LoaderAction
    {
        void loadLibrary(String libname, String[] preload, boolean doPreload, boolean ignoreError);
    }

    private static LoaderAction action;

    public static synchronized void setLoadingAction(LoaderAction loaderAction)
    {
        action = loaderAction;
    }
}
