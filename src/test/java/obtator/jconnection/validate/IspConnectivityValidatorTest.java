package obtator.jconnection.validate;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import obtator.jconnection.validate.INetworkConnectivityAcceptor.NetworkConnectivityStatus;

public class IspConnectivityValidatorTest {

    /** Runs the check against a local server answering the locales.jar request with the code. */
    private static NetworkConnectivityStatus check(IspConnectivityValidator validator, int code) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/java/classes/locales.jar", exchange -> {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("trader.downloadRoot", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            BlockingQueue<NetworkConnectivityStatus> result = new ArrayBlockingQueue<>(1);
            validator.validate(result::add);
            return result.poll(20, TimeUnit.SECONDS);
        } finally {
            System.clearProperty("trader.downloadRoot");
            server.stop(0);
        }
    }

    @Test
    public void statusFollowsTheAnswer() throws Exception {
        IspConnectivityValidator validator = new IspConnectivityValidator();
        assertEquals(NetworkConnectivityStatus.CONNECTION_LIVE, check(validator, 200));
        assertEquals(NetworkConnectivityStatus.CONNECTION_DOWN, check(new IspConnectivityValidator(), 404));
        // a validator checks once; asked again it reports NONE at once
        assertEquals(NetworkConnectivityStatus.NONE, check(validator, 200));
    }
}
