package obtator.feature.welcome;

import obtator.jutils.FileDownloader;
import obtator.jutils.StringUtils;

final class PrivateSplashDownloadListener extends FileDownloader
{
    final String splashFile;
       
    PrivateSplashDownloadListener(String splashStr)
    {
        splashFile = splashStr;
    }
    
    @Override
    protected void onFinished(int updateCode)
    {
    	StringUtils[] guards = AdCacheProvider.getGuards();
    	
        if (guards != null)
        {
            // Update code 0 is logged as already up-to-date. Any other code is logged as a
            // finished download.
            if (updateCode == 0) {
            	SplashScreen.getLogger().debug(splashFile + " already up-to-date");
            	return;
            }
        }
        SplashScreen.getLogger().debug("Finished downloading " + splashFile);
    }
    
    @Override
    protected void onError(String errMessage)
    {
        // Only logs. The caller reads the outcome from the downloader itself.
        SplashScreen.getLogger().debug("Error downloading Private Splash" + splashFile + "; " + errMessage);
    }
    
}
