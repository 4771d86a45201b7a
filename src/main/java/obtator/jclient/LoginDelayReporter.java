/*
 * Times the steps of login and sends one diagnostics report when login takes longer than a
 * threshold read from the login.warning.threshold.seconds system property. Callers pass
 * checkpoints to reportIfSlow. logDelay writes each logged checkpoint with the time since start,
 * since the same thread's previous checkpoint, and since any thread's previous one. The report is
 * sent on a daemon thread, and the settings file records when the next report may be sent.
 * Reporting is on only when the property parses as a whole number, and turnOff or a sent report
 * switches it off.
 */
package obtator.jclient;

import java.util.concurrent.atomic.AtomicLong;

import obtator.jsetting.IniFile;
import obtator.jutils.AppLog;
import obtator.jutils.LogCalendar;
import obtator.jutils.SLogging.DiagnosticsReport;
import obtator.jutils.StringUtils;

public class LoginDelayReporter {
  /**
   * In milliseconds, for example "30" gives 30000; Long.MAX_VALUE means the property was missing
   * or not a whole number, and the constructor then leaves reporting off.
   */
  private static final long threshold = parseSeconds(System.getProperty("login.warning.threshold.seconds"), 9223372036854775807L);
  
  /**
   * Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604800000, the same span added to
   * LastWarning after a report.
   */
  private static final long weekMillis = 604800000L;
  
  private static final LogCalendar calendar = new LogCalendar();
  
  public static final LoginDelayReporter instance = new LoginDelayReporter();
  
  /**
   * Time of the last logged checkpoint on any thread, first set when the object is built.
   */
  private final AtomicLong lastReport = new AtomicLong(System.currentTimeMillis());
  
  /**
   * Holds each thread's last checkpoint time, which gives the thread delay logDelay writes.
   */
  private final ThreadLocal<ThreadTimestamp> threadTimers = new ThreadTimestampLocal(this);
  
  private long startTime = System.currentTimeMillis();
  
  private boolean enabled = false;
  
  private String lastTag = null;
  
  private String lastMethod = null;
  
  private LoginDelayReporter() {
    if (threshold != 9223372036854775807L) {
      this.enabled = true;
      logDelay("Setting", "DelayReporter", "WARNING_TIME_THRESHOLD = " + threshold + "ms");
    } 
  }

  
  public void turnOff() {
    logDelay("TURN OFF", "DelayReporter", "turnOff");
    this.startTime = System.currentTimeMillis();
    this.lastReport.set(System.currentTimeMillis());
    this.enabled = false;
  }
  
  /**
   * Synchronized so the shared calendar, the two timestamps, and the last class and method change
   * as one step; reportIfSlow reads the stored class and method to skip repeated checkpoints.
   */
  private synchronized void logDelay(String tag, String cls, String method) {
    long now = System.currentTimeMillis();
    calendar.setTimeInMillis(now);
    long last = this.lastReport.getAndSet(now);
    long tlast = this.threadTimers.get().getAndSet(now);
    AppLog.v(String.format("LOGIN_TIME_MONITOR\t %s %s since start = %s thread delay = %s global delay = %s tag=%s, cls=%s method=%s", new Object[] { 
            Boolean.valueOf(this.enabled), calendar.formatTime(), Long.valueOf(now - this.startTime), 
            Long.valueOf(now - tlast), Long.valueOf(now - last), tag, cls, method }));
    this.lastTag = cls;
    this.lastMethod = method;
  }
  
  /**
   * With flowFlag() non-null, a checkpoint is logged only when both its class and its method
   * differ from the previous one. A report goes out only while enabled, once the time since
   * startTime passes threshold, and after the time stored in LastWarning. A missing LastWarning
   * counts as 0. Reporting is then switched off, so one report is sent per run.
   */
  public void reportIfSlow(String tag, String cls, String method) {
    boolean logged = false;
    boolean filter = StringUtils.areEqual(this.lastTag, cls);
    if(ApplicationContext.flowFlag() != null) {
      if (!filter) {
        filter = StringUtils.areEqual(this.lastMethod, method);
        if (!filter) {
          logDelay(tag, cls, method);
          logged = true;
        }
      }
      // Math.min never moves startTime later, so the elapsed time keeps counting from the earliest
      // start.
      this.startTime = Math.min(this.startTime, System.currentTimeMillis());
      filter = this.enabled;
    }
    
    if(ApplicationContext.flowFlag() != null) {
      if(!filter)
      {
        return;
      }
      filter = (System.currentTimeMillis() - this.startTime > threshold);
    }
    if(ApplicationContext.flowFlag() != null) {
      if (!filter) {
        return;
      }
      filter = (System.currentTimeMillis() > IniFile.getSingleLong("Logon", "LastWarning", 0L));
    }
    if(ApplicationContext.flowFlag() != null) {
      if (!filter)
      {
        return;
      }
      this.enabled = false;
      // Reuses filter so a checkpoint already logged above is not logged twice.
      filter = logged;
    }
    
    // Log this call unless it was logged above
    if (!filter) {
      logDelay(tag, cls, method);
    }
    
    DiagnosticsReport report = new DiagnosticsReport("Login Slow");
    Thread t = new DiagnosticsReportSender(this, "Logon Report", report);
    t.setDaemon(true);
    t.start();
    // Blocks further reports until a week from now.
    IniFile.setSingleValue("Logon", "LastWarning", 
        Long.toString(System.currentTimeMillis() + 604800000L));
  }

  
  /**
   * Example: "30" gives 30000; null, "" or "1.5" make parseLong throw, and defaultVal is returned.
   */
  public static long parseSeconds(String time, long defaultVal) {
    try {
      long L = Long.parseLong(time);
      return L * 1000L;
    } catch (Exception ex) {

      
      return defaultVal;
    } 
  }
}
