/*
 * Declares the navigation system's Key constants, grouped in nested interfaces that extend the
 * matching Context, Read and Write groups of iKeyInterfaces. Each Key is built from its own
 * readable phrase; a class implementing this interface sees the constants by simple name.
 */
package prg.research.navigation_old;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;

public interface iNavigationSystem_Keys extends iKeyInterfaces
{
    interface Context extends iKeyInterfaces.Context
    {
        /**
         * Interface fields are implicitly public static final, so each Key is created once, when
         * its interface is initialized.
         */
        Key NAVIGATION_SYSTEM_CONTEXT = new Key("navigation system context");
    }

    interface Read extends iKeyInterfaces.Read
    {
        Key NAVIGATION_TARGET = new Key("navigation target");
        Key NAVIGATION_DESIRED_FINAL_ORIENTATION = new Key("navigation desired final orientation");

        Key NAVIGATION_APPROACH = new Key("navigation approach");
        Key NAVIGATION_ORIENT = new Key("navigation orient");
        Key NAVIGATION_ADJUST = new Key("navigation adjust");

        Key NAVIGATION_DESIRED_GAIT = new Key("navigation desired gait");
        Key NAVIGATION_DESIRED_TURN = new Key("navigation desired turn");
        Key NAVIGATION_DESIRED_ADJUST = new Key("navigation desired adjust");
        Key NAVIGATION_DESIRED_APPROACH_DISTANCE = new Key("navigation desired approach distance");
    }

    interface Write extends iKeyInterfaces.Write
    {
        Key NAVIGATION_DESIRED_STRIDE_FACTOR = new Key("navigation desired stride factor");
        Key NAVIGATION_DESIRED_BEARING = new Key("navigation desired bearing");
        Key NAVIGATION_MEASUREMENTS = new Key("navigation measurements");
    }
}
