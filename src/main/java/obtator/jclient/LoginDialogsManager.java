/*
 * Keeps one shared splash dialog in static state and places login windows in it. The dialog is
 * used only when the ini asks for a single login frame, the install4j install is not white-labeled
 * and no bridge is registered. showDialog moves the work onto the EDT. There showDialogInternal
 * creates the dialog lazily, records the content window with its options, and shows or hides the
 * dialog. The showing, visibility, dispose and hide checks later read that recorded state.
 */
package obtator.jclient;

import java.awt.Window;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.InstallerType;
import obtator.jtscomponents.PanelOptions;
import obtator.jutils.StringUtils;

public class LoginDialogsManager {

   private static final Logger LOG = LogManager.getLogger(LoginDialogsManager.class);
   /**
    * The single shared dialog, created on first show and reused afterwards.
    */
   private static SplashScreen dialog;
   /**
    * The content window last shown with visible options, compared by identity in
    * isDialogShowingFor.
    */
   private static Window parentWindow;
   /**
    * The options recorded with that window; disposeDialog reads isCanBeClose from them.
    */
   private static PanelOptions attribs;

   public static obtator.jtscomponents.DialogContainer getDialog() {
      return dialog;
   }

   public static boolean isDialogEnabled() {
      return obtator.jsetting.IniFile.isSingleLoginFrame() && !InstallerType.getInstance().isInstall4jWhiteLabeled() &&
              obtator.ibgconnect.BridgeRegistry.hasNoBridge();
   }

   public static boolean isDialogShowingFor(Window parentWindow) {
      String CRASH_ = ApplicationContext.getFlowKey();
      boolean b = isDialogEnabled();
      if (b) {
         Window shown = dialog;
         // With a flow key, the recorded window is compared; the parameter shadows the static
         // field, so the field is read through the class name. Without a flow key the dialog
         // itself is compared with the argument.
         if (CRASH_ != null) {
            if (shown == null) {
               return false;
            }
            shown = LoginDialogsManager.parentWindow;
         }
         if (shown == parentWindow) {
            return true;
         }
      }
      return false;
   }

   public static boolean isDialogVisible() {
      String CRASH_ = ApplicationContext.getFlowKey();
      boolean b = isDialogEnabled();
      if (b) {
         SplashScreen loginDialog = dialog;
         if (CRASH_ != null) {
            if (loginDialog == null) {
               b = false;
               return b;
            }
            loginDialog = dialog;
         }
         b = loginDialog.isVisible();
      }
      return b;

   }

   public static void showDialog(Window content, PanelOptions attribs) {
      StringUtils.invokeOnEdt(() -> showDialogNow(content, attribs));
   }

   private static void showDialogInternal(Window content, PanelOptions attribs) {
      boolean b;
      String CRASH_ = ApplicationContext.getFlowKey();
      // Without a flow key nothing is created, shown or hidden.
      if (CRASH_ != null) {
         b = (!isDialogEnabled() || (content == null) || (attribs == null));

         if (b) {
            LOG.warn("LoginDialogsMgr: Login dialog or other contents cannot be added into universe container: content=" + content);
            return;
         }
         if (dialog == null) {
            dialog = createDialog();
         }
         LOG.trace(content.getClass().getName() + ", attribs=" + attribs);
         // Visible options replace the content and relayout it; a hidden dialog is then shown and
         // the method returns. Options that are not visible hide the dialog only when they allow
         // closing.
         b = attribs.isVisible();
         if (CRASH_ != null) {
            if (b) {
               LoginDialogsManager.parentWindow = content;
               LoginDialogsManager.attribs = attribs;
               dialog.setContent(content, attribs);
               dialog.refreshLayout();
            }
            b = attribs.isVisible();
         }
         if (CRASH_ != null) {
            if (b) {
               b = dialog.isVisible();
               if (CRASH_ != null) {
                  if (!b) {
                     dialog.setVisible(true);
                     if (CRASH_ != null)
                        return;
                  }
                  b = attribs.isVisible();
               }
            } else {
               b = attribs.isVisible();
            }
         }
         if (CRASH_ != null) {
            if (b) return;
            b = attribs.isCanBeClose();
         }
         if (b) {
            dialog.setVisible(false);
         }
      }
   }

   public static void disposeDialog(Window content) {
      String CRASH_ = ApplicationContext.getFlowKey();
      boolean b = isDialogShowingFor(content);
      if (b) {
         PanelOptions options = attribs;
         if (CRASH_ != null) {
            if (options == null) return;
            options = attribs;
         }
         // The dialog is disposed only when the options recorded for this content allow closing.
         if (options.isCanBeClose()) {
            dialog.dispose();
         }
      }
   }

   private static SplashScreen createDialog() {
      SplashScreen dialog = new SplashScreen();
      dialog.setIconImage(obtator.trader.common.ErrorIcons.FRAME_ICON.getImage());

      return dialog;
   }

   public static void hideDialog() {
      String CRASH_ = ApplicationContext.getFlowKey();
      boolean b = isDialogEnabled();
      if (b) {
         SplashScreen loginDialog = dialog;
         if (CRASH_ != null) {
            if (loginDialog == null) return;
            loginDialog = dialog;
         }
         loginDialog.setVisible(false);
      }
   }

   private static void showDialogNow(Window content, PanelOptions attribs) {
      showDialogInternal( content, attribs);
   }
}
