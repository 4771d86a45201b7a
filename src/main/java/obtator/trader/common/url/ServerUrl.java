package obtator.trader.common.url;

import obtator.jclient.login.LoginServer;

/**
 * The address of a login server, as checked for reachability by LinkTarget.checkAsync.
 */
public class ServerUrl {
   private final LoginServer server;

   public ServerUrl(LoginServer server) {
      this.server = server;
   }

   public String getHost() {
      return server.getHost();
   }

   public int getPort() {
      return server.getPort();
   }

   @Override
   public String toString() {
      return server.toString();
   }
}
