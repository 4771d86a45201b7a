/*
 * createDialog builds the chooser's dialog. It takes the title from the UI, finds the owner window
 * with windowFor, and creates the dialog through newDialog. It then puts the chooser in the centre
 * of a BorderLayout content pane and sets the file-chooser decoration when the look and feel
 * supports it. Finally it calls the onDialogCreated hook, packs, positions the dialog relative to
 * the parent and applies styling. Subclasses can change the dialog type through newDialog or
 * adjust the dialog in onDialogCreated before it is packed.
 */
package obtator.jtscomponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.accessibility.AccessibleContext;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.UIManager;

import obtator.jutils.Windows;

/**
 * JFileChooser shown in a modal TopDialog owned by the parent's nearest Frame or Dialog and styled
 * through Windows.applyStyle.
 */
public class JtsFileChooser
    extends JFileChooser {

  // ================================================================================
  // Constants
  // ================================================================================

  protected static final String CHOOSER_NAME = "JTS_FILE_CHOOSER";

  // ================================================================================
  // Data Members
  // ================================================================================

  private static AtomicInteger instanceCounter = new AtomicInteger();


  // ================================================================================
  // Construction and Initialization
  // ================================================================================

  protected static AtomicInteger getCounter() {
    return JtsFileChooser.instanceCounter;
  }

  public JtsFileChooser() {
    super();
  }

  public JtsFileChooser(String path) {
    super(path);
  }

  public JtsFileChooser(File path) {
    super(path);
  }


  // ================================================================================
  // Methods
  // ================================================================================

  // Override methods

  protected JDialog createDialog(Component parent)
      throws HeadlessException {

    // The dialog title is also stored as the chooser's accessible description.
    String title = getUI().getDialogTitle(this);

    putClientProperty(
        AccessibleContext.ACCESSIBLE_DESCRIPTION_PROPERTY,
        title);

    JDialog dialog = newDialog(title, windowFor(parent));

    dialog.setComponentOrientation(this.getComponentOrientation());

    Container contentPane = dialog.getContentPane();
    contentPane.setLayout(new BorderLayout());

    String tag = ItemPopupMenu.getTag();

    contentPane.add(this, BorderLayout.CENTER);

    try {

      boolean flag1 = JDialog.isDefaultLookAndFeelDecorated();

      // With a non-null ItemPopupMenu tag the dialog is returned here, before decoration, the
      // onDialogCreated hook, pack, positioning and styling.
      if (tag != null)
        return dialog;

      // The file-chooser decoration style is set only when JDialog default decoration is on and
      // the current look and feel supports window decorations.
      if (flag1) {

        boolean flag3 = UIManager.getLookAndFeel().getSupportsWindowDecorations();

        if (tag != null)
          return dialog;

        if (flag3) {
          dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
        }
      }

    } catch (HeadlessException e) {
      throw wrapException(e);
    }

    // The hook runs before pack, so anything a subclass adds counts toward the packed size.
    onDialogCreated(dialog);

    dialog.pack();
    // A null parent centres the dialog on the screen.
    dialog.setLocationRelativeTo(parent);

    Windows.applyStyle(dialog, true);

    return dialog;
  }


  protected JDialog newDialog(String title, Window aWindow) {

    String tag = ItemPopupMenu.getTag();
    JDialog modalDialog;

    // With a null tag, a Frame owner gives a Frame-owned TopDialog, and any other window is cast
    // to Dialog. The cast holds for windowFor's results under a null tag, because it stops only at
    // a Frame, a Dialog or JOptionPane's root frame.
    if (aWindow instanceof Frame) {
      modalDialog = new TopDialog((Frame) aWindow, title, true);

      if (tag == null)
        return modalDialog;
    }

    modalDialog = new TopDialog((Dialog) aWindow, title, true);

    return modalDialog;
  }


  protected void onDialogCreated(JDialog dialog) {

  }


  // ================================================================================
  // Methods (helpers)
  // ================================================================================

  private static Window windowFor(Component parentComponent)
      throws HeadlessException {

    String tag = ItemPopupMenu.getTag();

    try {

      if (tag != null)
        return (Window) parentComponent;

      // A null parent, whether passed directly or reached by climbing past the top of the
      // hierarchy, gives JOptionPane's shared root frame. That call throws HeadlessException in a
      // headless environment.
      if (parentComponent == null)
        return JOptionPane.getRootFrame();

      if (parentComponent instanceof Frame)
        return (Window) parentComponent;

      if (parentComponent instanceof Dialog)
        return (Window) parentComponent;

    } catch (HeadlessException e) {
      throw wrapException(e);
    }

    // Climbs one level and retries, e.g. a panel in a JFrame climbs through the content pane,
    // layered pane and root pane to reach the JFrame.
    return windowFor(parentComponent.getParent());
  }


  // ================================================================================
  // Get/Set methods
  // ================================================================================

  static AtomicInteger getInstanceCounter() {
    return instanceCounter;
  }


  // ================================================================================
  // Helper methods
  // ================================================================================

  private static HeadlessException wrapException(HeadlessException e) {
    // Returns the same exception, so rethrowing it keeps its type and stack trace.
    return e;
  }
}
