package obtator.jclient;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;

import obtator.jutils.CustomProxySelector;
import obtator.jutils.Log;
import obtator.jutils.StringUtil;

/**
 * The ProxyConfigurator manages the initialization and updating of client's proxy
 * settings.
 * 
 */
public class ProxyConfigurator {

    // singleton instance
    private static final ProxyConfigurator INSTANCE = new ProxyConfigurator();

    static {
        // use the system proxies and install the custom ProxySelector
        System.setProperty("java.net.useSystemProxies", "true");
        // Static initializers run in textual order. The INSTANCE constructor has therefore already
        // registered proxies on the custom selector before it becomes the default.
        ProxySelector.setDefault(CustomProxySelector.getInstance());
        logProxy("PROXY Installed custom selector");
    }

    /** Client's proxy host. */
    private String proxyHost;

    /** Client's proxy port. */
    private int proxyPort;

    // private constructor --- singleton pattern
    private ProxyConfigurator() {
        // INSTANCE is still null while its own initializer runs. Any later construction fails
        // here.
        if (INSTANCE != null) {
            throw new AssertionError();
        }
        // SOCKS first, then http and https, each read from the standard JVM proxy system
        // properties.
        configureSocksProxy();
        configureHttpProxies();
    }

    public static ProxyConfigurator getInstance() {
        return INSTANCE;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * Detects the client's system proxy settings via ProxySelector, given the URI.
     */
    public void detectSystemProxy() {
        final String controlKey = ApplicationContext.getControlKey();
        try {
            // Used only to ask the selector which proxy applies to an http URL. Selecting does not
            // connect.
            final URI webUri = new URI("http://www.trading.example");

            for (final Proxy proxy : CustomProxySelector.DEFAULT.select(webUri)) {
                if (controlKey == null) {
                    return;
                }
                if (proxy.type() == Proxy.Type.HTTP) {
                    // take the first HTTP proxy found
                    final InetSocketAddress addr = (InetSocketAddress)proxy.address();
                    // getHostName may do a reverse lookup when the proxy was given as an IP. Host
                    // and port stay unchanged when no HTTP proxy is returned.
                    proxyHost = addr.getHostName();
                    proxyPort = addr.getPort();
                    logProxy("PROXY Lookup found " + proxyHost + ":" + proxyPort);
                    return;
                }
            }
        }
        catch (final Exception e) {
            // On error, host and port keep any earlier values.
            Log.error(e);
        }

    }

    private void configureSocksProxy() {
        final String host = System.getProperty("socksProxyHost");
        final String portPro = System.getProperty("socksProxyPort");
        applyProxy(host, portPro, "socket", Proxy.Type.SOCKS);
    }

    private void configureHttpProxies() {
        final String httpHost = System.getProperty("http.proxyHost");
        final String httpPort = System.getProperty("http.proxyPort");

        applyProxy(httpHost, httpPort, "http", Proxy.Type.HTTP);

        // https uses its own properties when they give a valid proxy. Otherwise the http values
        // are applied to https as well.
        final String httpsHost = System.getProperty("https.proxyHost");
        final String httpsPort = System.getProperty("https.proxyPort");

        // if httpsHost, httpsPort settings apply them first
        if (!applyProxy(httpsHost, httpsPort, "https", Proxy.Type.HTTP)) {
            // fall back to the http proxy settings
            applyProxy(httpHost, httpPort, "https", Proxy.Type.HTTP);
        }
    }

    /**
     * Sets the given HTTP proxy for both http and https.
     * 
     * @param host
     *            - proxy settings - proxy host
     * @param port
     *            - proxy settings - proxy port
     */
    public void setHttpProxy(final String host, final int port) {
        // The port must lie in 0-65535 or the address constructor throws. The same proxy object
        // serves both schemes.
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
        CustomProxySelector.getInstance().setProxy("http", proxy);
        CustomProxySelector.getInstance().setProxy("https", proxy);
        logProxy("PROXY Set HTTP proxy " + host + ":" + port);
    }

    /**
     * Clears the http and https proxies from the proxy selector.
     */
    public void clearHttpProxy(final String protocol) {
        // protocol is only logged. Both http and https are always cleared.
        CustomProxySelector.getInstance().clearProxy("http");
        CustomProxySelector.getInstance().clearProxy("https");
        logProxy("PROXY Cleared HTTP proxy: " + protocol);
    }

    /**
     * Validates proxy host, port settings.
     * 
     * @param host
     *            - proxy host
     * @param port
     *            - proxy port
     */
    public boolean isValidProxy(final String host, final int port) {
        if ((!StringUtil.isNotEmpty(host)) || (StringUtil.isSame("000.000.000.000", host))) {
            return false;
        }

        // Port 0 and negative ports are rejected in addition to the isValidPort check.
        if (!StringUtil.isValidPort(port) || port <= 0) {
            return false;
        }
        return true;
    }

    private static void logProxy(final String message) {
        Log.info(message);
    }

    private boolean applyProxy(final String host, final String portPro, final String protocol, final Proxy.Type type) {
        // Without a port property nothing is set and false is returned, whatever the host.
        if (StringUtil.isNotEmpty(portPro)) {
            try {
                // A non-numeric port makes parseInt throw. The catch below reports it as false.
                final int port = Integer.parseInt(portPro);
                if (!isValidProxy(host, port)) {
                    return false;
                }
                final InetSocketAddress addr = new InetSocketAddress(host, port);
                CustomProxySelector.getInstance().setProxy(protocol, new Proxy(type, addr));
                logProxy("PROXY Set " + type + " proxy (" + protocol + ") " + host + ":" + port);
                // true tells the https caller not to fall back to the http settings.
                return true;
            }
            catch (final NumberFormatException e) {
                // host or port is not a valid proxy setting
                return false;
            }
        }
        return false;
    }

}
