/*
 * Saves the order-routing remote host (as a string) and port (as an integer) into the IBGateway
 * section of the ini file from IniFile.getIniFilePath. Both go out in one saveIni call, and
 * nothing is written unless saving is enabled and the file loads.
 */
package obtator.jsetting;

final class OrderRoutingHostSetter implements Runnable {
    final String remoteHost;
    final int   remotePort;
    
    OrderRoutingHostSetter(String remoteHost, int remotePort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }
    
    /**
     * Save the remote host and port used for order routing.
     */
    @Override
    public void run() {
        String filePath = IniFile.getIniFilePath();
        
        boolean saveEnabled = IniFile.isSaveEnabled();

        IniFile ini = new IniFile();
        boolean fileLoaded = ini.loadFile(filePath);
        if (saveEnabled && fileLoaded) {

            ini.setString("IBGateway", "RemoteHostOrderRouting", remoteHost);
            ini.setInt("IBGateway", "RemotePortOrderRouting", remotePort);

            IniFile.saveIni(ini, filePath);
        }
    }

}
