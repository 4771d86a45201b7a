package obtator.feature.telemetry;

/**
 * Keys of the login telemetry JSON object. Each jsonValue is the exact field name written out, so
 * renaming one changes the output format.
 */
public enum LoginTelemetryRecord$RequestKey {
  REQUEST_TYPE("type"),
  SESSION_START_TIME("sstm"),
  LOGIN_DATA("login_data"),
  PRODUCTION_ACCOUNT("prod"),
  LANGUAGE("lang"),
  BUILD("build"),
  VERSION("version"),
  OPERATING_SYSTEM("os"),
  CHECK_POINT("check_point"),
  END_POINT("end_point"),
  PORT("port"),
  ATTEMPT("attempt"),
  SUCCESS("success"),
  REASON("reason"),
  NEW_USER("new_user"),
  SSO("sso"),
  LIST("list"),
  ACTION("a"),
  TIME("t");

  private final String m_jsonValue;

  /** Returns string value for JSON object. */
  public String jsonValue() {
    return m_jsonValue;
  }

  private LoginTelemetryRecord$RequestKey(String jsonValue) {
    m_jsonValue = jsonValue;
  }
}
