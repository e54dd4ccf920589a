/*
 * Declares two Float context-tree keys, for time and timestep, inside a nested Write interface.
 */
package prg.innards;

import prg.innards.namespace.context.ContextTreeKey;

public interface iClock_Keys extends iKeyInterfaces
    {
    public interface Write extends iKeyInterfaces.Write
        {
        ContextTreeKey<Float> TIME_KEY = new ContextTreeKey<>( "time key", Float.class );
        ContextTreeKey<Float> TIMESTEP_KEY = new ContextTreeKey<>( "timestep key", Float.class );
        }
    }
