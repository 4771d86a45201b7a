package obtator.autoupdate;

/**
 * Installer type.
 *
 */
public enum InstallerType {
  
  //
  // Enum items
  //
  INSTALL4J_STANDALONE("standalone", true),
  /**
   * Every install4j variant has the install4j flag set; only UNKNOWN does not.
   */
  INSTALL4J_UPDATABLE("updatable", true),
  INSTALL4J_STANDALONE_WHITE_LABEL("standalone-white-label", true),
  INSTALL4J_UPDATABLE_WHITE_LABEL("updatable-white-label", true),
  UNKNOWN("unknown", false);
  
  //
  // Constants
  //
  public static final String INSTALL4J_TYPE_KEY = "install4jType";
  
  //
  // Member data
  //
  private final String m_value;
  private final boolean m_install4jType;
  
  //
  // Constructor
  //
  private InstallerType(String a_value, boolean a_install4jType) {
    m_value = a_value;
    m_install4jType = a_install4jType;
  }
  
  //
  // Getters
  //
  /**
   * Returns the enum's value.
   * 
   * @return the enum's value
   */
  public String value() {
    return m_value;
  }
  
  /**
   * Returns the enum instance matching the value of the system property containing the installer type. 
   * 
   * @return the enum instance matching the value of the system property containing the installer type
   */
  public static InstallerType getInstance() {
    InstallerType ret = UNKNOWN;
    // A missing property is null and matches no value, so the result stays UNKNOWN.
    String value = System.getProperty(INSTALL4J_TYPE_KEY);
    
    for (InstallerType type : InstallerType.values()) {
      // Exact, case-sensitive match; values must stay unique because the first match wins.
      if (type.value().equals(value)) {
        ret = type;
        break;
      }
    }
    
    return ret;
  }
  
  /**
   * Determines if the current installer type is INSTALL4J_STANDALONE or INSTALL4J_STANDALONE_WHITE_LABEL.
   * 
   * @return <code>true</code> if the current installer type is a standalone one, <code>false</code> otherwise
   */
  public boolean isInstall4jStandalone() {
    String[] launchFlag = PreferredChannel.getLaunchArgs();
    // With launch args present, the white-label standalone variant no longer counts as standalone.
    if (launchFlag != null)
      return this == INSTALL4J_STANDALONE;
    return this == INSTALL4J_STANDALONE || this == INSTALL4J_STANDALONE_WHITE_LABEL;
  }
  
  /**
   * Determines if the current installer type is INSTALL4J_UPDATABLE or INSTALL4J_UPDATABLE_WHITE_LABEL.
   * 
   * @return <code>true</code> if the current installer type is an updatable one, <code>false</code> otherwise
   */
  public boolean isInstall4jUpdatable() {
    String[] launchFlag = PreferredChannel.getLaunchArgs();
    // With launch args present, the white-label updatable variant no longer counts as updatable.
    if (launchFlag != null)
      return this == INSTALL4J_UPDATABLE;
    return this == INSTALL4J_UPDATABLE || this == INSTALL4J_UPDATABLE_WHITE_LABEL;
  }
  
  /**
   * Determines if the current installer type is INSTALL4J_STANDALONE_WHITE_LABEL or INSTALL4J_UPDATABLE_WHITE_LABEL.
   * 
   * @return <code>true</code> if the current installer is INSTALL4J_STANDALONE_WHITE_LABEL or INSTALL4J_UPDATABLE_WHITE_LABEL, <code>false</code> otherwise
   */
  public boolean isInstall4jWhiteLabeled() {
    // Unlike the two checks above, this ignores the launch args.
    return (this == INSTALL4J_STANDALONE_WHITE_LABEL || this == INSTALL4J_UPDATABLE_WHITE_LABEL);
  }
  
  /**
   * Determines if the current installer is an actual install4j installer.
   * 
   * @return <code>true</code> if the current installer is actual install4j installer, <code>false</code> otherwise
   */
  public boolean isInstall4jType() {
    // False only for UNKNOWN.
    return m_install4jType;
  }
}
