package obtator.feature.telemetry;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of login records, reached through the static INSTANCE.
 */
public class LoginTelemetry {

  public final static boolean ENABLED = true;

  /**
   * Cap on kept login records. startRecord enforces it only while the gate offset is 0.
   */
  private final static int MAX_RECORDS = 3;

  private static LoginTelemetry INSTANCE = new LoginTelemetry();

  private List<LoginTelemetryRecord> records = new ArrayList<>();
  private LoginTelemetryRecord currentRecord;
  private String account;
  private long startTime;

  public static LoginTelemetry getInstance() {
    return INSTANCE;
  }

  public static LoginTelemetryRecord getCurrentRecord() {
    return INSTANCE.currentOrCreate();
  }

  /**
   * With offset 0, a missing record is created and registered. Otherwise the current one is
   * returned as is, possibly null.
   */
  private LoginTelemetryRecord currentOrCreate() {
    switch (LoginTelemetryRecord.getGateOffset()) {
      case 0:
        if (this.currentRecord == null) {
          return this.startRecord();
        }
      default:
        return this.currentRecord;
    }
  }

  /**
   * Uses the account and time from the last startLogin call. Before any call they are null and 0.
   */
  public LoginTelemetryRecord startRecord() {
    currentRecord = new LoginTelemetryRecord(LoginTelemetryRecord.Type.LOGIN);
    int gateOffset = LoginTelemetryRecord.getGateOffset();

    currentRecord.startLogin(this.account, this.startTime);
    this.records.add(this.currentRecord);
    switch (gateOffset) {
      case 0:
        // keeps the first record and the most recent ones
        if (this.records.size() > MAX_RECORDS) {
          this.records.remove(1);
        }
      default:
        return this.currentRecord;
    }
  }

  /**
   * SSO records are neither added to the list nor made current, so the caller has to keep the
   * returned one.
   */
  public LoginTelemetryRecord startSsoRecord() {
    LoginTelemetryRecord record = new LoginTelemetryRecord(LoginTelemetryRecord.Type.SSO);
    record.startSso(this.account, this.startTime);
    return record;
  }

  /**
   * Returns the live list, so changes made through it affect the stored records.
   */
  public List<LoginTelemetryRecord> getRecords() {
    return records;
  }

  public void startLogin(String account) {
    this.account = account;
    this.startTime = System.currentTimeMillis();
  }
}
