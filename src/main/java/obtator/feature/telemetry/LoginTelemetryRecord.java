package obtator.feature.telemetry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jconnection.ConnectionInfo;
import obtator.jutils.StringUtils;

/**
 * Timestamps of one login or SSO attempt, in epoch milliseconds from System.currentTimeMillis. A
 * stage that never ran keeps 0.
 */
public class LoginTelemetryRecord {
  /**
   * Logs under the LoginTelemetry logger name, not this class.
   */
  private final static Logger LOG = LogManager.getLogger(LoginTelemetry.class);
  private final Type type;
  private String account;
  private String endPoint;
  private int port;
  private Boolean brandNewUser;
  private Boolean prodAccount;
  private int loginAttempt;
  private boolean authenticated;
  private String reason;
  private long startTime;
  private long socketOpenStart;
  private long socketOpenEnd;
  private long loginMessageReq;
  private long conmanRedirect;
  private long xyzAuthQuery;
  private long xyzAuthServerProof;
  private long tokenAuthStart;
  private long authenticationEnd;
  private long nsFixStart;
  private long fixLogin;
  private long requestDestTreeStart;
  private long requestDestTreeEnd;
  private long restoreWorkspace;
  private long mainWinReady;
  private long finish;
  private long ssoAuthStart;
  private long authEnd;
  private RequestValue requestValue;
  /**
   * Shared by all records. The static block sets it to 120, and endSso and setGate may change it.
   */
  private static int gate;

  public Type getType() {
    return this.type;
  }

  public String getAccount() {
    return this.account;
  }

  public String getEndPoint() {
    return this.endPoint;
  }

  public int getPort() {
    return this.port;
  }

  public Boolean getBrandNewUser() {
    return this.brandNewUser;
  }

  public Boolean getProdAccount() {
    return this.prodAccount;
  }

  public int getLoginAttempt() {
    return this.loginAttempt;
  }

  public boolean isAuthenticated() {
    return this.authenticated;
  }

  public String getReason() {
    return this.reason;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public long getSocketOpenStart() {
    return this.socketOpenStart;
  }

  public long getSocketOpenEnd() {
    return this.socketOpenEnd;
  }

  public long getLoginMessageReq() {
    return this.loginMessageReq;
  }

  public long getConmanRedirect() {
    return this.conmanRedirect;
  }

  public long getXyzAuthQuery() {
    return this.xyzAuthQuery;
  }

  public long getXyzAuthServerProof() {
    return this.xyzAuthServerProof;
  }

  public long getTokenAuthStart() {
    return this.tokenAuthStart;
  }

  public long getAuthenticationEnd() {
    return this.authenticationEnd;
  }

  public long getNsFixStart() {
    return this.nsFixStart;
  }

  public long getFixLogin() {
    return this.fixLogin;
  }

  public long getRequestDestTreeStart() {
    return this.requestDestTreeStart;
  }

  public long getRequestDestTreeEnd() {
    return this.requestDestTreeEnd;
  }

  public long getRestoreWorkspace() {
    return this.restoreWorkspace;
  }

  public long getMainWinReady() {
    return this.mainWinReady;
  }

  public long getFinish() {
    return this.finish;
  }

  public long getSsoAuthStart() {
    return this.ssoAuthStart;
  }

  public long getAuthEnd() {
    return this.authEnd;
  }

  public RequestValue getRequestValue() {
    return this.requestValue;
  }

  public void setAuthenticated(boolean authenticated) {
    this.authenticated = authenticated;
  }

  /**
   * Package-private, so records come from the start methods of LoginTelemetry.
   */
  LoginTelemetryRecord(Type type) {
    this.type = type;
  }

  public void startLogin(String account, long startTime) {
    this.account = account;
    this.startTime = startTime;
    LOG.info("### startLogin startTime=" + this.startTime);
  }

  /**
   * Also stamps ssoAuthStart at call time, separate from the shared startTime passed in.
   */
  void startSso(String account, long startTime) {
    this.account = account;
    this.startTime = startTime;
    this.ssoAuthStart = System.currentTimeMillis();
    LOG.info("### startSso authStart=" + this.ssoAuthStart);
  }

  /**
   * Bumps the shared gate by one when StringUtils holds a state. getGateOffset and the gate checks
   * in other records read that same value.
   */
  public void endSso(boolean singleStep, String endPoint) {
    this.endPoint = endPoint;
    int gate = getGate();
    this.authEnd = System.currentTimeMillis();
    this.requestValue = singleStep ? RequestValue.SINGLE_STEP
        : RequestValue.TWO_STEP_FALLBACK;
    LOG.info("### onEndSso singleStep=" + singleStep + "; endPoint=" + endPoint + "; authEnd="
        + this.authEnd);
    if (StringUtils.getState() != null) {
      setGate(gate + 1);
    }
  }

  public void onSocketOpenStart(ConnectionInfo info) {
    int gateOffset = getGateOffset();
    this.socketOpenStart = System.currentTimeMillis();
    this.endPoint = info.getEndPoint();
    this.port = info.getPort();
    LOG.info("### onSocketOpenStart socketOpenStart=" + this.socketOpenStart + "; endPoint="
        + this.endPoint + "; port=" + this.port);
    // The offset is nonzero only when the gate is 0, so the state is set only then.
    if (gateOffset != 0) {
      StringUtils.setState(new int[4]);
    }
  }

  public void onSocketOpenEnd() {
    this.socketOpenEnd = System.currentTimeMillis();
    LOG.info("### onSocketOpenEnd socketOpenEnd=" + this.socketOpenEnd);
  }

  public void onLoginMessage(boolean brandNewUser) {
    this.loginMessageReq = System.currentTimeMillis();
    this.brandNewUser = Boolean.valueOf(brandNewUser);
    LOG.info("### onNsMsg loginMessageReq=" + this.loginMessageReq + "; brandNewUser="
        + brandNewUser);
  }

  public void onConmanRedirect() {
    this.conmanRedirect = System.currentTimeMillis();
    LOG.info("### onConmanRedirect");
  }

  public void onStartAuthentication() {
    LOG.info("### onStartAuthentication");
  }

  public void onXyzAuthQuery() {
    LOG.info("### onXyzAuthQuery");
    this.xyzAuthQuery = System.currentTimeMillis();
  }

  public void onXyzAuthParams() {
    LOG.info("### onXyzAuthParams");
  }

  public void onXyzAuthServerProof() {
    LOG.info("### onXyzAuthServerProof");
    this.xyzAuthServerProof = System.currentTimeMillis();
  }

  public void onStartTokenAuth() {
    LOG.info("### onStartTokenAuth");
    this.tokenAuthStart = System.currentTimeMillis();
  }

  /**
   * With a nonzero gate, success is the authenticated flag, and authenticationEnd is stamped only
   * for a nonzero tokenProtocol. With gate 0, only a nonzero tokenProtocol counts as done.
   */
  public void onAuthenticationCompleted(int tokenProtocol, boolean authenticated) {
    int gate = getGate();
    LOG.info("### onAuthenticationCompleted tokenProtocol=" + tokenProtocol
        + "; authenticated=" + authenticated);
    boolean done = tokenProtocol != 0;
    if (gate != 0) {
      if (tokenProtocol != 0) {
        this.authenticationEnd = System.currentTimeMillis();
      }
      this.authenticated = authenticated;
      done = authenticated;
    }
    if (done) {
      return;
    }
    // A failed token step is reported as a wrong second factor, and a failed first step as a wrong
    // password. Both close the record.
    this.reason = tokenProtocol != 0 ? "wrong_second_factor" : "wrong_pwd";
    this.onFinish();
  }

  public void onNsFixStart() {
    LOG.info("### onNsFixStart");
    this.nsFixStart = System.currentTimeMillis();
  }

  public void onFixLogin() {
    this.fixLogin = System.currentTimeMillis();
    LOG.info("### onFixLogin");
  }

  public void onRequestDestinationTreeStart() {
    LOG.info("### onRequestDestinationTreeStart");
    this.requestDestTreeStart = System.currentTimeMillis();
  }

  public void onRequestDestinationTreeEnd() {
    LOG.info("### onRequestDestinationTreeEnd");
    this.requestDestTreeEnd = System.currentTimeMillis();
  }

  public void onRestoreWorkspace(boolean prodAccount) {
    LOG.info("### onRestoreWorkspace isProdAccount=" + prodAccount);
    this.restoreWorkspace = System.currentTimeMillis();
    this.prodAccount = Boolean.valueOf(prodAccount);
  }

  public void onMainWinReady() {
    LOG.info("### onMainWinReady");
    this.mainWinReady = System.currentTimeMillis();
    this.onFinish();
  }

  public void setLoginAttempt(int loginAttempt) {
    LOG.info("### loginAttempt loginAttempt=" + loginAttempt);
    this.loginAttempt = loginAttempt;
  }

  /**
   * Always marks the record finished. With a nonzero gate it also clears authenticated and reports
   * a cancel as "canceled" instead of the given reason.
   */
  public void onConnectError(boolean canceled, String reason) {
    int gate = getGate();
    LOG.info("### onConnectError canceled=" + canceled + "; reason=" + reason);

    if (gate != 0) {
      this.authenticated = false;
      if (canceled) {
        this.reason = "canceled";
        if (gate == 0) {
          this.reason = reason;
        }
      } else {
        this.reason = reason;
      }
    } else {
      this.reason = reason;
    }
    this.onFinish();
  }

  /**
   * Overwrites finish on each call, so the last of onMainWinReady and the failure paths wins.
   */
  public void onFinish() {
    LOG.info("### onFinish");
    this.finish = System.currentTimeMillis();
  }

  public static void setGate(int gate) {
    LoginTelemetryRecord.gate = gate;
  }

  public static int getGate() {
    return gate;
  }

  /**
   * Returns 26 only when the gate is 0, otherwise 0. With the initial 120, callers take their
   * offset-0 branches.
   */
  public static int getGateOffset() {
    int gate = getGate();
    int result = 0;

    switch (gate) {
      case 0:
        result = 26;
      default:
    }

    return result;
  }

  static {
    // Nonzero start value; see getGateOffset.
    setGate(120);
  }

  /**
   * The kind of log-in a telemetry record describes.
   */
  public enum Type {
    LOGIN,
    SSO
  }

  /**
   * Keys of the login telemetry JSON object. Each jsonValue is the exact field name written out, so
   * renaming one changes the output format.
   */
  public enum RequestKey {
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

    private RequestKey(String jsonValue) {
      m_jsonValue = jsonValue;
    }
  }

  /**
   * Values for the request type and stage fields of the telemetry JSON. The strings are emitted
   * verbatim; endSso picks SINGLE_STEP or TWO_STEP_FALLBACK from its flag.
   */
  public enum RequestValue {
    LOGIN_REST("login_rest"),
    SSO_LOGIN("sso_login"),
    SOCKET_OPEN_START("socket_open_start"),
    SOCKET_OPEN_END("socket_open_end"),
    LOGIN_MESSAGE_REQ("login_message_req"),
    CONMAN_REDIRECT("conman_redirect"),
    XYZ_START("xyz_start"),
    XYZ_END("xyz_end"),
    SECOND_FACTOR_START("second_factor_start"),
    SECOND_FACTOR_END("second_factor_end"),
    NS_FIX_START("ns_fix_start"),
    LOGIN_MESSAGE_RESP("login_message_resp"),
    REQUEST_DEST_TREE_START("request_dest_tree_start"),
    REQUEST_DEST_TREE_END("request_dest_tree_end"),
    RESTORE_WINDOW_START("restore_window_start"),
    RESTORE_WINDOW_END("restore_window_end"),
    FINISH("finish"),
    AUTH_START("auth_start"),
    AUTH_END("auth_end"),
    SINGLE_STEP("single_step"),
    TWO_STEP_FALLBACK("two_step_fallback");

    private final String m_jsonValue;

    /** Returns string value for JSON object. */
    public String jsonValue() {
      return m_jsonValue;
    }

    private RequestValue(String jsonValue) {
      m_jsonValue = jsonValue;
    }
  }
}
