package obtator.autoupdate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.LauncherConfig;

/**
 * Creates the auto-update service named by LauncherConfig.getAutoupdateServiceImpl(), by default
 * DummyAutoUpdateService.
 */
public class AutoUpdateServiceFactory {

  private static final Logger logger = LogManager.getLogger(AutoUpdateServiceFactory.class);

  private static IAutoUpdateService service;

  private AutoUpdateServiceFactory() {}

  public static synchronized IAutoUpdateService getService() {
    if (service == null) {
      String impl = LauncherConfig.getAutoupdateServiceImpl();
      if (impl != null && !impl.isEmpty()) {
        try {
          service = (IAutoUpdateService) Class.forName(impl).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException ex) {
          logger.error("Unable to create auto-update service '{}', using the dummy one.", impl, ex);
        }
      }
      if (service == null) {
        service = new DummyAutoUpdateService();
      }
    }
    return service;
  }

  /**
   * True when started in install4j mode, i.e. the installer type property is set.
   */
  public static boolean isAutoUpdateEnabled() {
    return System.getProperty(InstallerType.INSTALL4J_TYPE_KEY) != null;
  }
}
