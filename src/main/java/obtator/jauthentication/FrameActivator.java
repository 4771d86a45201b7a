/*
 * Runnable that brings an authentication dialog to the front. When isProduction() is true it
 * returns at once for an embedded dialog; otherwise it packs and centers the standalone dialog and
 * then checks IniFile.isUnrestricted.
 */
package obtator.jauthentication;

import obtator.jsetting.IniFile;
import obtator.feature.welcome.ads.AdImagePanel;
import obtator.feature.welcome.ads.AdManager;
import obtator.jutils.StringUtils;

class FrameActivator implements Runnable {
    final AuthenticationDialog frame;

    FrameActivator(AuthenticationDialog frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        boolean production = ObfuscationFlags.isProduction();
        boolean enabled = this.frame.isEmbedded();
        AuthenticationDialog dialog;
        if (production) {
            if (enabled) {
                return;
            }

            this.frame.pack();
            dialog = this.frame;
            if (!production) {
                dialog.toFront();
                return;
            }

            StringUtils.centerWindow(dialog);
            enabled = IniFile.isUnrestricted();
        }

        // When that check passes and the ad manager reports paused, moveWindowOf shifts the dialog
        // by 100 and its owner by -150 before toFront.
        if (enabled) {
            AdManager adManager = AdImagePanel.getAdManager();
            if (production) {
                // A missing ad manager still brings the dialog to the front before returning.
                if (adManager == null) {
                    this.frame.toFront();
                    return;
                }

                adManager = AdImagePanel.getAdManager();
            }

            if (adManager.getPaused()) {
                AuthenticationDialog.moveWindowOf(this.frame, this.frame, 100);
                AuthenticationDialog.moveWindowOf(this.frame, this.frame.owner, -150);
            }
        }

        dialog = this.frame;
        dialog.toFront();
    }
}
