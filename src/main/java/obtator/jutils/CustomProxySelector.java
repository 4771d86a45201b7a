package obtator.jutils;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Proxy selector with a proxy set per URI scheme ("http", "https", "socket"); schemes without
 * one use the selector that was the default before this one.
 */
public class CustomProxySelector extends ProxySelector {

    /** The selector in place before this one was installed. */
    public static final ProxySelector DEFAULT = ProxySelector.getDefault();

    private static final CustomProxySelector INSTANCE = new CustomProxySelector();

    private final Map<String, Proxy> proxies = new ConcurrentHashMap<>();

    public static CustomProxySelector getInstance() {
        return INSTANCE;
    }

    public void setProxy(String protocol, Proxy proxy) {
        proxies.put(protocol, proxy);
    }

    public void clearProxy(String protocol) {
        proxies.remove(protocol);
    }

    @Override
    public List<Proxy> select(URI uri) {
        Proxy proxy = uri.getScheme() == null ? null : proxies.get(uri.getScheme().toLowerCase());
        if (proxy != null) {
            return Collections.singletonList(proxy);
        }
        return DEFAULT == null ? Collections.singletonList(Proxy.NO_PROXY) : DEFAULT.select(uri);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException e) {
        if (DEFAULT != null) {
            DEFAULT.connectFailed(uri, address, e);
        }
    }
}
