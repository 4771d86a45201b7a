package obtator.jclient;

import obtator.jutils.AppLog;
import obtator.jutils.IDiagnostics;
import obtator.jutils.SLogging;

class DiagnosticsReportSender extends obtator.jutils.NamedThread {
   
   final SLogging.DiagnosticsReport report;

   final LoginDelayReporter owner;
   /**
    * Instantiates a new diagnostics report sender.
    * 
    * @param owner the owner
    * @param name the name
    * @param report the diagnostics report
    */
   DiagnosticsReportSender(LoginDelayReporter owner, String name,
                                  SLogging.DiagnosticsReport report) {
      
      super(name);
      this.owner = owner;
      this.report = report;
   }
   
   /**
    * Waits until diagnostics are available, then sends the report.
    */
   @Override
   public void run() {
      
      String BError = ApplicationContext.getFlowKey();
      // Polls every 100 ms for up to a minute. Without a flow key, it returns after one sleep and
      // leaves the report unsent.
      for (int tries = 0; AppLog.getDiagnostics() == null && tries < 600; tries++) {
         pause(100L);
         if (BError == null) return;
         if (BError == null)
            break;
      }
      IDiagnostics diagnostics = AppLog.getDiagnostics();
      // Without a flow key, diagnostics are used without a null check.
      if (BError != null) {
         if (diagnostics == null)
            return;
         diagnostics = AppLog.getDiagnostics();
      }
      diagnostics.send(report, false);
      AppLog.debug("Report sent");
   }
}
