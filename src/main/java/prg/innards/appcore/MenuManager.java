package prg.innards.appcore;

/**
 * Keeps the application's menus. The last manager made is the current one; getMenuManager makes a
 * SwingMenuManager when there is none yet.
 */
public abstract class MenuManager
{
    protected static MenuManager currentManager;

    public MenuManager()
    {
        // The last manager made replaces any earlier one as current.
        currentManager = this;
    }

    public static MenuManager getMenuManager()
    {
        if (currentManager == null)
            new SwingMenuManager();
        return currentManager;
    }

    public abstract void registerWindowWithMenuManager( Object window );

    public abstract boolean setEnabled( String[] menuPath, boolean enable );

    public abstract boolean removeMenu( String[] menuPath );

    public abstract boolean setCheckboxMenuState( String[] menuPath, boolean newState );

    /**
     * Adds an item that calls target.methodName(methodArg), or target.methodName() when there is
     * no such one-argument method.
     */
    public abstract void addMenu( String[] menuPath, Object target, String methodName, Object methodArg );

    public abstract void addCheckboxMenu( String[] menuPath, Object target, String methodName, boolean initialState );

    public void addCheckboxMenu( String menuName, String itemName, Object target, String methodName, boolean initialState )
    {
        // Builds the two-level path { menuName, itemName }. The other two-name overloads below do
        // the same.
        addCheckboxMenu( new String[] { menuName, itemName }, target, methodName, initialState );
    }

    public boolean removeMenu( String menuName, String itemName )
    {
        return removeMenu( new String[] { menuName, itemName } );
    }

    public boolean setCheckboxMenuState( String menuName, String itemName, boolean newState )
    {
        return setCheckboxMenuState( new String[] { menuName, itemName }, newState );
    }
}
