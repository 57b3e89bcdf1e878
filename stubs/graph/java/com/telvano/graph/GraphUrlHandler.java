// Stand-in for the Facebook Graph API, used only by the app's local start and tests; not part of the app.
// Sends the JVM's https://graph.facebook.com/... connections to GraphApiServer on loopback over plain HTTP.
package com.telvano.graph;

import java.io.*;
import java.net.*;
import java.util.*;

public class GraphUrlHandler extends URLStreamHandler {
    private static final String INSTALLED_PROPERTY = "graph.url.handler.installed";

    /** Installs the https handler once per JVM (a system property, as each sandbox class loader has its own statics). */
    public static synchronized void install() {
        if (Boolean.getBoolean(INSTALLED_PROPERTY)) {
            return;
        }
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            public URLStreamHandler createURLStreamHandler(String protocol) {
                return "https".equals(protocol) ? new GraphUrlHandler() : null;
            }
        });
        System.setProperty(INSTALLED_PROPERTY, "true");
    }

    protected int getDefaultPort() {
        return 443;
    }

    protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
        return openConnection(u);
    }

    protected URLConnection openConnection(URL u) throws IOException {
        if (!"graph.facebook.com".equalsIgnoreCase(u.getHost())) {
            throw new IOException("no network here: " + u);
        }
        String port = System.getProperty(GraphApiServer.PORT_PROPERTY);
        if (port == null) {
            throw new IOException("no GraphApiServer running (" + GraphApiServer.PORT_PROPERTY + " unset)");
        }
        URL local = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), Integer.parseInt(port),
                u.getFile());
        return new Connection(u, (HttpURLConnection) local.openConnection(Proxy.NO_PROXY));
    }

    /** An HttpURLConnection for the original https URL, delegating to the JDK connection to loopback. */
    static class Connection extends HttpURLConnection {
        private final HttpURLConnection delegate;
        private Integer chunk;
        private boolean prepared;

        Connection(URL url, HttpURLConnection delegate) {
            super(url);
            this.delegate = delegate;
        }

        // Android ignores chunked mode on requests without a body, the JDK fails on it: apply it only with a body.
        private HttpURLConnection open() {
            if (!prepared) {
                prepared = true;
                if (delegate.getDoOutput() && chunk != null) {
                    delegate.setChunkedStreamingMode(chunk);
                }
            }
            return delegate;
        }

        public void setChunkedStreamingMode(int size) { chunk = size; }
        public void setRequestMethod(String method) throws ProtocolException { delegate.setRequestMethod(method); }
        public String getRequestMethod() { return delegate.getRequestMethod(); }
        public void setRequestProperty(String key, String value) { delegate.setRequestProperty(key, value); }
        public void addRequestProperty(String key, String value) { delegate.addRequestProperty(key, value); }
        public String getRequestProperty(String key) { return delegate.getRequestProperty(key); }
        public void setDoOutput(boolean on) { delegate.setDoOutput(on); }
        public boolean getDoOutput() { return delegate.getDoOutput(); }
        public void setDoInput(boolean on) { delegate.setDoInput(on); }
        public void setConnectTimeout(int ms) { delegate.setConnectTimeout(ms); }
        public void setReadTimeout(int ms) { delegate.setReadTimeout(ms); }
        public void setUseCaches(boolean on) { delegate.setUseCaches(on); }
        public void setInstanceFollowRedirects(boolean on) { delegate.setInstanceFollowRedirects(on); }
        public void connect() throws IOException { open().connect(); connected = true; }
        public void disconnect() { delegate.disconnect(); }
        public boolean usingProxy() { return false; }
        public OutputStream getOutputStream() throws IOException { return open().getOutputStream(); }
        public InputStream getInputStream() throws IOException { return open().getInputStream(); }
        public InputStream getErrorStream() { return delegate.getErrorStream(); }
        public int getResponseCode() throws IOException { return open().getResponseCode(); }
        public String getResponseMessage() throws IOException { return open().getResponseMessage(); }
        public String getHeaderField(String name) { return open().getHeaderField(name); }
        public String getHeaderField(int n) { return open().getHeaderField(n); }
        public String getHeaderFieldKey(int n) { return open().getHeaderFieldKey(n); }
        public Map<String, List<String>> getHeaderFields() { return open().getHeaderFields(); }
        public int getContentLength() { return open().getContentLength(); }
        public String getContentType() { return open().getContentType(); }
    }
}
