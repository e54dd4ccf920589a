package prg.innards.appcore;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import prg.innards.provider.iObjectAcceptor;
import prg.innards.util.ReflectionTools;

/**
 * The program's start and its update loop. "java prg.innards.appcore.Launcher SomeClass" makes
 * the iLaunchable SomeClass, calls its launch() and then ticks every registered iUpdateable on the
 * Swing event thread, every "Launcher.timerInterval" seconds (1/30 by default).
 */
public class Launcher
{
    protected static Launcher launcher;

    /**
     * An updateable and how often it is updated: on every divisor-th tick.
     */
    protected static class Registration
    {
        final iUpdateable updateable;
        final int divisor;

        Registration( iUpdateable updateable, int divisor )
        {
            this.updateable = updateable;
            // A divisor of 0 or less means every tick, and it keeps the modulo from dividing by
            // zero.
            this.divisor = Math.max( 1, divisor );
        }
    }

    /**
     * Copied on write, so an update may register and deregister while the tick walks the list.
     */
    protected List<Registration> registrations = new CopyOnWriteArrayList<Registration>();
    protected Registration current;
    protected long ticks = 0;
    protected Timer timer;

    public static synchronized Launcher getLauncher()
    {
        if (launcher == null)
            launcher = new Launcher();
        return launcher;
    }

    public static void main( final String[] args ) throws Exception
    {
        // args[0] must name a class that implements iLaunchable and has a no-argument constructor.
        final iLaunchable launchable = (iLaunchable) Class.forName( args[0] ).getDeclaredConstructor().newInstance();
        // launch() runs on the Swing event thread, the same thread as every later tick.
        SwingUtilities.invokeAndWait( new Runnable()
        {
            public void run()
            {
                getLauncher().launch( launchable );
            }
        } );
    }

    /**
     * Calls launch() and starts the loop.
     */
    public void launch( iLaunchable launchable )
    {
        launchable.launch();
        // The timer is made only once. A second launch runs launch() but keeps the first loop.
        if (timer == null)
        {
            // At 1/30 s this is round(33.3) = 33 ms.
            timer = new Timer( (int) Math.round( getMainTimerInterval() * 1000 ), e -> update() );
            timer.start();
        }
    }

    /**
     * One tick: updates each registered object whose divisor divides the tick count.
     */
    public void update()
    {
        for (Registration r : registrations)
        {
            // ticks starts at 0, so every object runs on the first tick. With divisor 3 it runs on
            // ticks 0, 3, 6.
            if (ticks % r.divisor != 0)
                continue;
            // Kept so deregisterCurrentUpdateable knows whom to remove, and cleared after the
            // loop.
            current = r;
            r.updateable.update();
        }
        current = null;
        ticks++;
    }

    /**
     * @return seconds between ticks
     */
    public double getMainTimerInterval()
    {
        return InnardsDefaults.getDoubleProperty( "Launcher.timerInterval", 1 / 30.0 );
    }

    public void registerUpdateable( iUpdateable u )
    {
        registerUpdateable( u, 1 );
    }

    public void registerUpdateable( iUpdateable u, int divisor )
    {
        // An object registered twice is updated twice on each matching tick.
        registrations.add( new Registration( u, divisor ) );
    }

    public void deregisterUpdateable( iUpdateable u )
    {
        // Removes every registration of u, matched by identity. The loop walks a snapshot, so
        // removing inside it is allowed.
        for (Registration r : registrations)
            if (r.updateable == u)
                registrations.remove( r );
    }

    /**
     * Removes the object being updated now; it is called from inside its update().
     */
    public void deregisterCurrentUpdateable()
    {
        // Outside an update current is null, and nothing is removed.
        registrations.remove( current );
    }

    /**
     * Adds a menu item that calls target.method(); a target that is an iUpdateable is also updated
     * every updateDivisor ticks.
     */
    public void addMenuItem( String subMenu, String item, Object target, String method, int updateDivisor )
    {
        MenuManager.getMenuManager().addMenu( new String[] { subMenu, item }, target, method, null );
        if (target instanceof iUpdateable)
            registerUpdateable( (iUpdateable) target, updateDivisor );
    }

    /**
     * As above; the shortcut key, with the platform's menu modifier, calls the method too.
     */
    public void addMenuItem( String subMenu, String item, String shortcutKey, Object target, String method, int updateDivisor )
    {
        addMenuItem( subMenu, item, target, method, updateDivisor );
        // The char widens to a key code, and for letters and digits that is the key of the
        // upper-case character. An empty shortcutKey throws.
        final KeyStroke stroke = KeyStroke.getKeyStroke( Character.toUpperCase( shortcutKey.charAt( 0 ) ), Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() );
        final iObjectAcceptor call = ReflectionTools.getObjectAcceptor( target, method, null, true );
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher( e -> {
            // Listens across all windows of the program. Returning true consumes the key press.
            if (e.getID() != KeyEvent.KEY_PRESSED || !KeyStroke.getKeyStrokeForEvent( e ).equals( stroke ))
                return false;
            call.set( null );
            return true;
        } );
    }

    public void shutdown()
    {
        System.exit( 0 );
    }
}
