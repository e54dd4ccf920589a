/*
 * Provides a translucent glass-pane overlay that lets the user search the text of a frame's
 * labels, titled panels and buttons as they type. The constructor installs the pane and a Meta+F
 * binding that calls activate. Typed keys build the search text in searchString, and each change
 * calls reselect, which walks the content pane with addChildrenToList and filters the result with
 * findChildrenThatMatch into matches. Arrow and Tab keys step currentMatch through matches, paint
 * darkens the frame and outlines currentMatch, and ensureMatchVisible scrolls it into view. Escape
 * or Enter moves focus next to the match and hides the overlay, as does the window losing focus.
 */
package prg.innards.ui.swingwidgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import prg.innards.util.log.Log;

public class SwingSearchOverlayPane extends SwingLayoutView
{
  SwingTextLabel searchString;
  JFrame onWho;
  /**
   * Null until the first reselect, then replaced with a fresh list on every reselect.
   */
  List<TextThing> matches;
  TextThing currentMatch;

  /**
   * Pairs a component with the text it is searched by; reselect builds new instances each time, so
   * equality must not depend on object identity.
   */
  public class TextThing
  {
    Component component;
    String text;

    public TextThing(Component component, String text)
    {
      this.component = component;
      this.text = text;
    }

    public Component getComponent()
    { return component; }

    public String getText()
    { return text; }

    public boolean equals(Object o)
    {
      if (!(o instanceof TextThing)) return false;
      // Equality compares only the component, which lets matches.contains and indexOf find the
      // current match among freshly built TextThings.
      return ((TextThing)o).getComponent().equals(getComponent());
    }
  }

  public SwingSearchOverlayPane(JFrame onWho)
  {
    this.onWho = onWho;

    // As the glass pane this component covers the whole frame, so it can tint and outline content
    // it does not own.
    onWho.setGlassPane(this);

    ((JPanel)onWho.getContentPane()).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.META_MASK),"performIncrementalSearch");
    ((JPanel)onWho.getContentPane()).getActionMap().put("performIncrementalSearch", new AbstractAction()
      { public void actionPerformed(ActionEvent actionEvent)
      { activate(); } });

    // Without this, Tab and Shift+Tab would be used by focus traversal and never reach keyPressed,
    // where they step between matches.
    setFocusTraversalKeysEnabled(false);

    onWho.addWindowFocusListener(new WindowFocusListener()
    {
      @Override public void windowGainedFocus(WindowEvent windowEvent) {}

      @Override public void windowLostFocus(WindowEvent windowEvent)
      { setVisible(false); }
    });

    searchString = new SwingTextLabel("-----------------------------------");

    addView( searchString );

    // The empty mouse listeners make the glass pane take mouse events, so clicks do not reach the
    // content below while the overlay is visible.
    addMouseListener(new MouseAdapter() {});
    addMouseMotionListener(new MouseMotionAdapter() {});
    addKeyListener(new KeyListener()
    {
      public void keyTyped(KeyEvent keyEvent)
      {
        TextThing lastMatch = currentMatch;

        // Meta+F while already searching clears the search text instead of adding an "f".
        if (keyEvent.isMetaDown() && (keyEvent.getKeyChar()=='f'))
        {
          searchString.setStringValue("");
        }
        else
        if ((keyEvent.getKeyChar()!='\t') && // tabs move between matches in keyPressed
            (!keyEvent.isActionKey())     &&
            (keyEvent.getKeyChar()!='\uFFFF') && // ignore these, deletion is handled in keyPressed
            (keyEvent.getKeyChar()!='\u007F') &&
            (keyEvent.getKeyChar()!='\b') )
        {  // this is a normal keystroke to add to the filter, build it up...
          // Any other printable character is appended, so typing "s", "a", "v" gives the search
          // text "sav".
          searchString.setStringValue( searchString.stringValue()+keyEvent.getKeyChar());
        }

        // Passing true keeps the current match when it still contains the longer text, so typing
        // does not jump back to the first match.
        reselect(true);

        // Repainting and scrolling only when the match changed avoids needless work on keys that
        // leave it in place.
        if (lastMatch != currentMatch)
        { repaint(); ensureMatchVisible(); }
      }

      public void keyPressed(KeyEvent keyEvent)
      {
        TextThing lastMatch = currentMatch;

        if ( (keyEvent.getKeyCode()==KeyEvent.VK_DELETE) ||
             (keyEvent.getKeyCode()==KeyEvent.VK_BACK_SPACE))
        {
          // First, deal with removing a character from the filter string
          String curText = searchString.stringValue();
          if (curText.length()>0)
          {
            // On empty text nothing is removed, but reselect still runs.
            searchString.setStringValue( curText.substring(0,curText.length()-1) );
          }
          reselect(true);
        }

        if ( (keyEvent.getKeyCode()==KeyEvent.VK_UP) ||
              ( (keyEvent.getKeyCode()==KeyEvent.VK_TAB) && keyEvent.isShiftDown() ))
        {
          if (matches!=null)
          {
            int i = matches.indexOf(currentMatch);
            // With a null currentMatch indexOf returns -1, so stepping is skipped and only the
            // message is logged.
            if (i==-1)
            {
              Log.println("error, current match not in matches?");
            }
            else
            {
              // Stepping up stops at the first match rather than wrapping; at index 0 it stays 0.
              if (--i<0) i = 0;
              if (i>matches.size()-1) i = matches.size()-1;
              currentMatch = matches.get(i);
            }
          }
        }
        else
        if ( (keyEvent.getKeyCode()==KeyEvent.VK_DOWN) ||
              ( (keyEvent.getKeyCode()==KeyEvent.VK_TAB) && (!keyEvent.isShiftDown()) ))
        {
          if (matches!=null)
          {
            int i = matches.indexOf(currentMatch);
            if (i==-1)
            {
              Log.println("error, current match not in matches?");
            }
            else
            {
              // Stepping down stops at the last match; with three matches, index 2 becomes 3 and
              // is clamped back to 2.
              if (++i<0) i = 0;
              if (i>matches.size()-1) i = matches.size()-1;
              currentMatch = matches.get(i);
            }
          }
        }

        if ((keyEvent.getKeyCode()==KeyEvent.VK_ESCAPE) ||
            (keyEvent.getKeyCode()==KeyEvent.VK_ENTER))
        {
          if (currentMatch!=null)
          {
            // Focus goes to the component after the match in traversal order, so finding a label
            // lands on the field beside it; the match itself gets focus only when nothing follows.
            Component desired = onWho.getFocusTraversalPolicy().getComponentAfter(onWho, currentMatch.getComponent());

            if (desired==null)
            { currentMatch.getComponent().requestFocus(); }
            else
            { desired.requestFocus();}
          }
          // The overlay hides on Escape or Enter whether or not anything matched.
          setVisible(false);
        }

        if (lastMatch != currentMatch)
        { repaint(); ensureMatchVisible(); }
      }

      public void keyReleased(KeyEvent keyEvent)
      { keyEvent.consume(); }
    });
  }

  /**
   * Recomputes matches from the frame's current components, so components added or renamed since
   * the last search are included.
   */
  public void reselect(boolean tryToKeepCurrentSelection)
  {
    // get all of the labels that could be viewed as matches
    List<TextThing> allLabels = new LinkedList<TextThing>();
    addChildrenToList( onWho.getContentPane(), allLabels);
    matches = findChildrenThatMatch(searchString.getText(), allLabels );

    if (currentMatch==null)
    {
      if (matches.size()>0)
      { currentMatch = matches.get(0); }
    }
    else
    {
      // The current match is dropped when the caller asks not to keep it or it no longer matches,
      // falling back to the first match, or null when there are none.
      if (!tryToKeepCurrentSelection || !matches.contains(currentMatch))
      {
        if (matches.size()>0)
        { currentMatch = matches.get(0); }
        else
        { currentMatch = null; }
      }
      else
      {
        // do nothing - the current one is still in the current set, so we
        // don't have to change it.
      }
    }
  }

  public void ensureMatchVisible()
  {
    if (currentMatch!=null)
    {
      // The rectangle is in the component's own coordinates and extends 60 pixels beyond each
      // edge, so scrolling leaves some surrounding context visible.
      Rectangle biggerR = new Rectangle( -60,-60,currentMatch.getComponent().getWidth()+120,currentMatch.getComponent().getHeight()+120);

      if (currentMatch.getComponent() instanceof JComponent)
      { ((JComponent)currentMatch.getComponent()).scrollRectToVisible(biggerR);  }
      else
      { Log.println("Can't scroll to "+currentMatch.getComponent()+" since its not a JComponent?"); }
    }
  }

  /**
   * Shows the overlay only when the frame has at least one searchable component, then takes focus
   * so key events reach the listener and starts from empty text.
   */
  public void activate()
  {
    Log.println("someone told me to activate");

    // get all of the labels that could be viewed as matches
    List<TextThing> allLabels = new LinkedList<TextThing>();
    addChildrenToList( onWho.getContentPane(), allLabels);
    if (allLabels.size()>0)
    {
      setVisible(true);
      requestFocus();
      searchString.setStringValue("");
    }
  }

  public void paint(Graphics g)
  {
    super.paint(g); // call the superclass implementation

    // Black at 30% alpha dims the whole frame under the overlay.
    g.setColor( new Color(0.0f,0.0f,0.0f,0.3f));

    int w = getWidth();
    int h = getHeight();

    g.fillRect(0,0,w,h);

    // now paint a box around the current match.
    if (currentMatch!=null)
    {
      g.setColor( new Color(1.0f,0.0f,0.0f,1.0f));
      // The match's bounds are relative to its parent, so they are converted into this pane's
      // coordinates before the outline is drawn.
      Rectangle r = SwingUtilities.convertRectangle(currentMatch.getComponent().getParent(),currentMatch.getComponent().getBounds(),this);
      g.drawRect((int)r.getX(),(int)r.getY(),(int)r.getWidth(),(int)r.getHeight());
    }
  }

  /**
   * Reporting non-opaque makes Swing paint the content beneath, so the tint is see-through.
   */
  public boolean isOpaque()
  { return false; }

  /**
   * Depth-first walk that collects labels, buttons and panels with a TitledBorder, then recurses
   * into every child whatever its type, so nested items are found; null texts are added here and
   * skipped during matching.
   */
  public void addChildrenToList(Component parent, List<TextThing> list)
  {
    Component[] children = null;

    // Components that are not containers yield no children and end the recursion.
    if (parent instanceof JComponent)
    { children = ((JComponent)parent).getComponents(); }
    else
    if (parent instanceof Container)
    { children = ((Container)parent).getComponents(); }

    if (children!=null)
    {
      for(Component c: children)
      {
        if (c instanceof JLabel)
        {
          list.add( new TextThing(c,((JLabel)c).getText()));
        }
        else
        if (c instanceof JPanel)
        {
          Border b = ((JPanel)c).getBorder();
          if (b instanceof TitledBorder)
          {
            // this is a panel with a title so we can use that as a description too
            list.add( new TextThing(c,((TitledBorder)b).getTitle()));
          }
        }
        else
        if (c instanceof AbstractButton)
        { list.add( new TextThing(c,((AbstractButton)c).getText())); }

        addChildrenToList(c,list);
      }
    }
  }

  /**
   * Case-insensitive substring match, so "sav" matches "Save As..."; empty search text returns an
   * empty list, which leaves nothing selected.
   */
  public List<TextThing> findChildrenThatMatch( String substring, List<TextThing> all)
  {
    List<TextThing> matches = new LinkedList<TextThing>();

    if (substring.length()>0)
    {
      for(TextThing j: all)
      {
        if ( j.getText()!=null && j.getText().toLowerCase().contains(substring.toLowerCase()) )
        { matches.add(j); }
      }
    }

    return matches;
  }
}
