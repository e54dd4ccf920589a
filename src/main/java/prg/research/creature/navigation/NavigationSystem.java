package prg.research.creature.navigation;

import prg.innards.appcore.iUpdateable;

/**
 * A creature's navigation, written by the creature's maker: the creature updates it once a tick,
 * after its behavior and before its motor system.
 */
public abstract class NavigationSystem implements iUpdateable
{
}
