package prg.innards.input.datarecord;

import prg.innards.iKeyInterfaces;

/**
 * The root of the data record key namespaces; it holds constants only.
 */
public interface iDataRecord_Keys extends iKeyInterfaces
{
}
