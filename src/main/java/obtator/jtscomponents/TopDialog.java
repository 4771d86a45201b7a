/*
 * JDialog with an on-top flag and a WindowHelper context built from this dialog and an optional
 * ExternalBrowser. The Frame-owner and Dialog-owner constructors each funnel into one full
 * constructor. That constructor sets the title from a WindowTitle, names the component after the
 * title's name and calls addCloseListener. addCloseListener marks modal dialogs on top and gives
 * non-modal ones a DialogWindowListener. The flag is published as the tws_ontop property and
 * follows modality through setModal. Showing a modal dialog first checks the thread and drains
 * AppLog's pending entries.
 */
package obtator.jtscomponents;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import obtator.jclient.OnTopSupport;
import obtator.jutils.AppLog;
import obtator.trader.common.ExternalBrowser;
import obtator.trader.common.WindowHelper;

public class TopDialog
    extends JDialog
    implements TopWindow, OnTopSupport {

  // ================================================================================
  // Data Members
  // ================================================================================

  private boolean topmost;
  private final WindowHelper context;


  // ================================================================================
  // Data Members  (TopWindow, access methods)
  // ================================================================================

  public boolean onTop() {
    return this.topmost;
  }

  public WindowHelper getContext() {
    return this.context;
  }


  // ================================================================================
  // Construction
  // ================================================================================

  public TopDialog(Frame aFrame) {
    this(aFrame, (WindowTitle) null, false);
  }


  public TopDialog(Frame aFrame, boolean aModel) {
    this(aFrame, (WindowTitle) null, aModel);
  }


  public TopDialog(Frame aFrame, WindowTitle aTitle) {
    this(aFrame, aTitle, false);
  }


  public TopDialog(Frame aFrame, String aName) {
    this(aFrame, aName, false);
  }


  public TopDialog(Frame aFrame, String aName, boolean aModel) {
    // A plain name becomes a WindowTitle with no prefix or suffix, so the shown title is the
    // trimmed name.
    this(aFrame, new WindowTitle(aName), aModel);
  }


  public TopDialog(Frame aFrame, WindowTitle aTitle, boolean aModel) {
    this(aFrame, aTitle, aModel, null);
  }


  public TopDialog(Frame aFrame, WindowTitle aTitle, boolean aModel, ExternalBrowser externalBrowser) {
    // A null WindowTitle leaves the title null and, below, the component name unset.
    super(
        aFrame,
        (aTitle != null) ? aTitle.toString() : null,
        aModel);

    String tag = ItemPopupMenu.getTag();
    // Assigned before the early return because the field is final and must be set on every path.
    this.context = new WindowHelper(this, externalBrowser);

    // With a non-null ItemPopupMenu tag the dialog gets neither a name nor the close handling from
    // addCloseListener.
    if (tag != null) {
      return;
    }

    if (aTitle != null) {
      this.setName(aTitle.getName());
    }

    this.addCloseListener();
  }


  public TopDialog(Dialog aDialog) {
    this(aDialog, (WindowTitle) null, false);
  }


  public TopDialog(Dialog aDialog, boolean aModel) {
    this(aDialog, (WindowTitle) null, aModel);
  }


  public TopDialog(Dialog aDialog, WindowTitle aTitle,  boolean aModel) {
    this(aDialog, aTitle, aModel, null);
  }


  public TopDialog(Dialog aDialog, String aName, boolean aModel) {
    this(aDialog, aName, aModel, null);
  }


  public TopDialog(Dialog aDialog, String aName, boolean aModel, ExternalBrowser externalBrowser) {
    this(aDialog, new WindowTitle(aName), aModel, externalBrowser);
  }


  public TopDialog(Dialog aDialog, WindowTitle aTitle, boolean aModel, ExternalBrowser externalBrowser) {
    super(
        aDialog,
        (aTitle != null) ? aTitle.toString() : null,
        aModel);

    String tag = ItemPopupMenu.getTag();
    this.context = new WindowHelper(this, externalBrowser);

    if (tag != null) {
      return;
    }

    if (aTitle != null) {
      this.setName(aTitle.getName());
    }

    this.addCloseListener();
  }


  // ================================================================================
  // Overrides
  // ================================================================================

  public final void setTitle(String aTitle) {

    // The component name copies the whole title string.
    this.setName(aTitle);

    super.setTitle(aTitle);
  }


  public final void applyTitle(WindowTitle aTitle) {

    // The name and the shown title can differ here: a WindowTitle with prefix "Demo: " and name
    // "Orders" names the dialog Orders and shows Demo: Orders.
    this.setName(aTitle.getName());

    super.setTitle(aTitle.toString());
  }


  // modal dialogs are kept on top, the others get a window listener
  private void addCloseListener() {

    String tag = ItemPopupMenu.getTag();

    if (tag == null) {

      // This runs inside the constructors, so isModal reflects the modality passed to super. With
      // a non-null tag the listener is added whatever the modality.
      if (this.isModal()) {

        this.setOnTop(true);

        if (tag == null)
          return;
      }
    }

    DialogWindowListener wa = new DialogWindowListener(this);
    this.addWindowListener(wa);
  }


  public void setVisible(boolean isVisible) {
    super.setVisible(isVisible);
  }


  public void setModal(boolean aModal) {

    String tag = ItemPopupMenu.getTag();
    boolean modal = aModal;

    if (tag == null) {

      // Turning modality on also sets the on-top flag, but turning it off returns early and leaves
      // the flag as it was. With a non-null tag, super.setModal is skipped and the flag simply
      // follows aModal.
      super.setModal(aModal);

      if (!aModal)
        return;

      modal = true;
    }

    this.setOnTop(modal);
  }


  public void setOnTop(boolean aTopmost) {

    boolean old = this.topmost;
    this.topmost = aTopmost;

    // Component.firePropertyChange with booleans notifies listeners only when the value actually
    // changes.
    this.firePropertyChange("tws_ontop", old, this.topmost);
  }


  public void show() {

    String tag = ItemPopupMenu.getTag();

    if (tag == null) {

      boolean modal = this.isModal();

      if (modal) {

        // The thread check only logs a warning, and the dialog is still shown. Pending log entries
        // are drained before super.show, which blocks for a modal dialog.
        checkEventThread();

        AppLog.drainPending();
      }
    }

    super.show();
  }


  // ================================================================================
  // Helper methods
  // ================================================================================

  public static void checkEventThread() {

    if (!SwingUtilities.isEventDispatchThread()) {
      AppLog.warn("this method should be called only from event dispatcher thread");
    }
  }
}
