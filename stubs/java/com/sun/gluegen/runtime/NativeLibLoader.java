/*
 * Stand-in for gluegen-rt 1.0b05's com.sun.gluegen.runtime.NativeLibLoader (the OpenGL renderer
 * cannot run here).
 */
package com.sun.gluegen.runtime;

public class NativeLibLoader
{
    private static boolean loadingDisabled;

    public static void disableLoading()
    {
        loadingDisabled = true;
    }
}
