package obtator.feature.welcome;

import javax.swing.JFrame;

import obtator.ibgconnect.BridgeRegistry;
import obtator.jclient.ThemedContainer;
import obtator.jutils.StringUtils;

class ExitRunnable implements Runnable {
    final SplashLauncher launcher;
    final JFrame frame;
    
    ExitRunnable(SplashLauncher splashLauncher, JFrame frame) {
    	super();
        this.launcher = splashLauncher;
        this.frame = frame;
    }
    
    @Override
    public void run()
    {
        StringUtils[] guards = AdCacheProvider.getGuards();
        // A themed frame handles its own exit. Otherwise, an in-process bridge is shut down
        // instead of ending the JVM, and only a standalone run reaches System.exit.
        int i = this.frame instanceof ThemedContainer ? 1 : 0;
        if (guards != null) {
            if (i != 0) {
                ((ThemedContainer)this.frame).closeWindow(true);
                return;
            }
            AdCacheProvider.getLog().info("Application exit");
            i = BridgeRegistry.isInProcess() ? 1 : 0;
        }
        if (guards != null) {
            if (i != 0) {
                BridgeRegistry.currentBridge.shutdown();
                return;
            }
            i = 0;
        }
        System.exit(i);
    }
}
