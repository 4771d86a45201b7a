/*
 * Handles a failed download. Unless the restart property is set, it asks the user with an
 * OK/Cancel dialog. On OK, or at once when restarting, it deletes old jars for each cached jar and
 * returns; otherwise the process exits with status 1. Without a flow key there is no dialog, and
 * it exits with 1 if restart is set and 0 if not.
 */
package obtator.jclient;

import javax.swing.JOptionPane;

import obtator.download.LauncherJarDownloader;
import obtator.download.util.JarDescriptor;
import obtator.ji18n.Translations;
import obtator.jutils.StringUtils;

class DownloadErrorExitTask implements Runnable {
   
   final LoginConnectionController owner;
   
    DownloadErrorExitTask(LoginConnectionController owner) {
       
       this.owner = owner;
    }
    
    @Override
    public void run() {
        
        String errorMsg = Translations.translate("Obtator_download_error");
       String CRASH_ = ApplicationContext.getFlowKey();
       String restart = System.getProperty("restart");
       int r = StringUtils.isNotEmpty(restart) ? 1 : 0;
       if (CRASH_ != null) {
          // A set restart property turns r into 0, the same value JOptionPane returns for OK, so
          // no dialog is shown; Cancel gives 2 and closing the dialog gives -1.
          r = r != 0 ? 0 : JOptionPane.showConfirmDialog(LoginConnectionController.activeView(owner)
                                                               .getParentWindow(),
                            errorMsg, "", JOptionPane.OK_CANCEL_OPTION);
       }
      if (CRASH_ != null) {
         if (r == 0) {
            for (JarDescriptor jarDescriptor : LauncherJarDownloader.getDownloadCache().getJars()) {
               LauncherJarDownloader.getDownloadCache().deleteOldJars(jarDescriptor.getId());
               if (CRASH_ == null)
                  return;
               if (CRASH_ == null)
                  break;
            }
            return;
         }
       // Any answer other than OK ends the process with status 1.
       r = 1;
      }
        System.exit(r);
   }
}
