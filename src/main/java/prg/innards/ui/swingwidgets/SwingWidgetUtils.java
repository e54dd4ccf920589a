/*
 * Swing helpers for four jobs: flipping y coordinates so the origin sits at the bottom of a
 * component; turning dropped files or URL strings into path strings for an acceptor; giving a
 * widget a tooltip that shows where it was created, plus a popup item that jumps to that source
 * line; and adding popup menu items that call a method by reflection. The stack-trace path runs
 * addToolTipStackTrace, then addGoToIDEMenuItem, then addPopupMenuItem, which calls the Runnable's
 * "run" method by name when the item is chosen.
 */
package prg.innards.ui.swingwidgets;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.math.linalg.Vec2;
import prg.innards.provider.iStringAcceptor;
import prg.innards.ui.Inflator;
import prg.innards.util.ReflectionTools;
import prg.innards.util.log.Log;

public class SwingWidgetUtils
{

    /**
     * Property key for how many stack frames the tooltip shows. The overloads without a depth read
     * it through InnardsDefaults and pass 1 as the fallback.
     */
    public static final String DEFAULT_STACK_TRACE_DEPTH = "SwingWidgetUtils.defaultStackTraceDepth";


    /**
     * like most of the coordinates in this project, we proceed from bottom to top.
     * this makes conversion more annoying, but i think is easier for the math
     */
    public static Point convertPointFromView(Point p, Component view)
    {
        // Only y is mirrored against the current height: with a height of 100, y 30 becomes 70 and
        // x stays the same. A new Point is returned and p is left unchanged.
        Point newPoint = new Point(p.x, view.getHeight() - p.y);
        return newPoint;
    }

    /**
     * Same flip as the Point version, built as a new Vec2.
     */
    public static Vec2 convertPointFromView(Vec2 p, Component view)
    {
        Vec2 newPoint = new Vec2(p.x(), view.getHeight() - p.y());
        return newPoint;
    }

    public static void addToolTipStackTrace(JComponent component)
    {
        // Passes the component as ignoreMe, so frames from the component's own class are trimmed
        // from the trace.
        addToolTipStackTrace(component, component);
    }

    public static void addToolTipStackTrace(JComponent component, int stackDepth)
    {
        addToolTipStackTrace(component, component, stackDepth);
    }

    public static void addToolTipStackTrace(JComponent component, Object ignoreMe)
    {
        // Uses the configured default depth. A depth of 0 or less turns the tooltip off in the
        // full overload.
        addToolTipStackTrace(component, ignoreMe, InnardsDefaults.getIntProperty(DEFAULT_STACK_TRACE_DEPTH, 1));
    }

    public static void acceptDroppedFiles(JComponent component,final SwingTextField acceptFileName )
    {
        // Adapts the text field to an acceptor. Each dropped path is handed to setStringValue in
        // turn.
        acceptDroppedFiles(component,new iStringAcceptor(){

            @Override
            public void acceptString(String s){
                acceptFileName.setStringValue(s);
            }
        });
    }

    public static void acceptDroppedFiles(JComponent component, final iStringAcceptor acceptFileName)
    {
        // The DropTarget registers itself on the component. Only drop does any work. A file list
        // is preferred over a plain string when a drag offers both.
        new DropTarget(component,new DropTargetListener(){
            @Override
            public void dragEnter(DropTargetDragEvent dropTargetDragEvent){

            }

            @Override
            public void dragOver(DropTargetDragEvent dropTargetDragEvent){

            }

            @Override
            public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent){

            }

            @Override
            public void dragExit(DropTargetEvent dropTargetEvent){

            }

            @Override
            public void drop(DropTargetDropEvent dtde){
                try {
                    Transferable tr = dtde.getTransferable();
                    if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                    {
                        // The drop is accepted before its data is read. Each successful branch
                        // ends with dropComplete(true) and returns, so rejectDrop is reached only
                        // when neither flavor is offered.
                        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                        // Unchecked cast to the file-list flavor's data. Each file reaches the
                        // acceptor as its path string, in list order.
                        List<File> list = (List<File>)tr.getTransferData(DataFlavor.javaFileListFlavor);

                        for ( File f : list)
                        {
                            acceptFileName.acceptString(f.toString());
                        }

                        dtde.dropComplete(true);
                        return;
                    } else if (tr.isDataFlavorSupported(DataFlavor.stringFlavor))
                    {
                        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                        // Treats the string as whitespace-separated URLs and passes on each one's
                        // percent-decoded path. A token that is not a URL throws, and the catch
                        // completes the accepted drop as failed.
                        String urls  = (String)tr.getTransferData(DataFlavor.stringFlavor);
                        StringTokenizer tokenizer = new StringTokenizer(urls);
                        while (tokenizer.hasMoreTokens())
                        {
                            URL url = new URL(tokenizer.nextToken());
                            // getFile keeps any query part of the URL. For example,
                            // "file:/tmp/a%20b.txt" decodes to "/tmp/a b.txt".
                            String fileString = URLDecoder.decode(url.getFile(), "UTF-8");
                            acceptFileName.acceptString(fileString);
                        }
                        dtde.dropComplete(true);
                        return;
                    }
                    // Neither a file list nor a string was offered, so the drop is refused without
                    // reading any data.
                    dtde.rejectDrop();
                } catch (Exception e) {
                    // A failure anywhere after acceptDrop, including one thrown by the acceptor,
                    // ends the drop as unsuccessful.
                    e.printStackTrace();
                    dtde.dropComplete(false);
                }                
            }
        });
    }

    public static void addToolTipStackTrace(JComponent component, Object ignoreMe, int stackDepth)
    {


        // A depth of 0 or less leaves the component without a tooltip or a jump menu item.
        if (stackDepth <= 0)
            return;

        Class[] classesToTrim;

        // Frames from these classes are trimmed, so the first remaining frame is meant to be the
        // code that built the widget. ignoreMe's class is added only when it is not null.
        if (ignoreMe != null)
            classesToTrim = new Class[] { ignoreMe.getClass(), SwingWidgetUtils.class, SwingInflator.class, Inflator.class};
        else
            classesToTrim = new Class[] {SwingWidgetUtils.class, SwingInflator.class, Inflator.class};

        List<StackTraceElement> stackTraceElements = ReflectionTools.getStackTrace(classesToTrim);
        if (stackTraceElements.isEmpty())
            return;


        Iterator<StackTraceElement> stackIterator = stackTraceElements.iterator();
        // The trace is non-empty at this point, so the first frame always exists. The loop then
        // adds at most stackDepth-1 more frames, one per line. With a depth of 3 and 5 frames, the
        // tooltip has 3 lines.
        String text = stackIterator.next().toString();


        for (int i = 1; i < stackDepth && stackIterator.hasNext(); i++)
        {
            text += "\n" + stackIterator.next().toString();
        }

        component.setToolTipText(text);

        // The jump item always targets the first frame, whatever the depth.
        addGoToIDEMenuItem(component, stackTraceElements.get(0));
    }

    public static void addGoToIDEMenuItem(JComponent component, StackTraceElement e)
    {
        // add the goto intellij menu item

        final String filename = e.getFileName();
        final int lineNumber = e.getLineNumber();
        String className =e.getClassName();
        // Expects a dotted class name. With no dot, lastIndexOf returns -1 and substring throws.
        final String packageName = className.substring(0, className.lastIndexOf("."));

        // Package, file name and line number go into the query string as they are, without URL
        // encoding.
        final String urlRequest = "http://localhost:5986/?p=" + packageName + "&f="+filename + "&l=" + lineNumber;

        // The item calls this Runnable's run method by reflection. Because the Runnable is an
        // anonymous class, addPopupMenuItem first makes the method accessible.
        addPopupMenuItem(component, "jump to line", new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Log.println("activating jump request:" + urlRequest);
                    // An IOException from building or opening the URL skips the activation step
                    // and goes to the outer catch.
                    URL url = new URL(urlRequest);
                    // The request is fired for its side effect. The stream is closed unread.
                    url.openConnection().getInputStream().close();
                    // Brings the named editor application to the front through osascript. Its own
                    // catch keeps a failed activation from being logged as a connection error.
                    String[] args = new String[]{"osascript", "-e", "tell application \"Intellij IDEA\"", "-e", "activate", "-e", "end tell"};

                    try
                    {
                        Runtime.getRuntime().exec(args);
                    } catch (Exception ex)
                    {
                        Log.println("failed to activate intellij");
                        ex.printStackTrace();
                    }
                } catch (IOException e1)
                {
                    Log.println("Error connecting to IDE!");
                    e1.printStackTrace();
                }
            }
        }, "run");


    }

    public static void addPopupMenuItem(JComponent component, String name, Object target, String methodName)
    {
         // Shortcut for a method that takes no arguments.
         addPopupMenuItem(component, name, target, methodName, new Object[0], new Class[0]);
    }


    public static void addPopupMenuItem(JComponent component, String name, final Object target, String methodName, final Object[] arguments, Class<?>[] argumentClasses)
    {


        Method method = null;

        try
        {
            // The method is looked up once, when the item is added. getMethod finds only public
            // methods, including inherited ones. If the lookup fails, the error is logged, the
            // item is still added, and choosing it only logs a message.
            method = target.getClass().getMethod(methodName, argumentClasses);
        } catch (Exception ex)
        {
            method = null;
            Log.println("passed an invalid methodname for popup menu target.\nThere is no method \""+methodName + "\" in \"" + target.getClass().getName() + "\"that takes a these args.");
            ex.printStackTrace();
        }

        // An anonymous class is not public, so calling even its public method by reflection from
        // here can be refused. setAccessible lifts that check.
        if (method != null && target.getClass().isAnonymousClass())
        {
            try
            {
                method.setAccessible(true);
            } catch (Exception ex)
            {
                Log.println("Error making anonymous method accessible");
                ex.printStackTrace();
            }
        }
        
        final Method theMethod = method;

        // An existing popup is reused, so repeated calls append items in call order.
        JPopupMenu popup = component.getComponentPopupMenu();
        if (popup == null)
        {
            popup = new JPopupMenu();
            component.setComponentPopupMenu(popup);
        }
        JMenuItem item = popup.add(new JMenuItem(name));
        item.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (theMethod != null)
                {

                    try
                    {
                        // The same target and arguments array, captured when the item was added,
                        // are used on every selection.
                        theMethod.invoke(target, arguments);
                    } catch (Exception ex)
                    {
                        Log.println("failed to execute method \"" + theMethod.getName() + "\" for popup menu item." +
                                " class:" +target.getClass()
                                + " public?" + Modifier.isPublic(target.getClass().getModifiers()) +
                                " object:" + target + " access is public?" + Modifier.isPublic(theMethod.getModifiers()) +
                                " access is private?" + Modifier.isPrivate(theMethod.getModifiers()) +
                                " access is protected?" + Modifier.isProtected(theMethod.getModifiers())
                        );
                        ex.printStackTrace();
                    }
                } else
                {
                    // Reached when the method lookup failed while the item was being added.
                    Log.println("You selected a popup menu item that has no method attached.  maybe the method signature is wrong?");
                }
            }
        });
    }
}
