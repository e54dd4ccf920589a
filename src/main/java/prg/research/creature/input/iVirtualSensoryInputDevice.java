/*
 * Marker interface that declares nothing beyond iInputDevice.
 */
package prg.research.creature.input;

import prg.innards.input.iInputDevice;

public interface iVirtualSensoryInputDevice  extends iInputDevice
{

}
