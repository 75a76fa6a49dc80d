/*
 * Supplies TLS sockets for the https scheme that HttpUtils.createHttpClient registers on port 443.
 * Each instance builds one SSLContext on first use, with the platform's default key and trust
 * managers. Both connectSocket and the layered createSocket complete the handshake and check the
 * host name with the platform default HostnameVerifier before returning. On a mismatch they close
 * the socket and throw SSLPeerUnverifiedException.
 */
package com.pelnetia.catchew.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {
    private SSLContext sslContext = null;

    private SSLContext getSslContext() throws IOException {
        if (sslContext == null) {
            sslContext = createSslContext();
        }

        return sslContext;
    }

    private static SSLContext createSslContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // null trust managers keep the platform's certificate checks
            context.init(null, null, new SecureRandom());
            return context;
        } catch (Exception e) {
            // Setup failures are rethrown as IOException, keeping only the message, to fit the
            // socket methods' throws clauses.
            throw new IOException(e.getMessage());
        }
    }

    private static void verifyHostname(SSLSocket socket, String host) throws IOException {
        // The explicit handshake makes handshake failures throw here; getSession alone would
        // return an invalid session instead.
        socket.startHandshake();
        SSLSession session = socket.getSession();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
            socket.close();
            throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
        }
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
        throws IOException {
        // Both timeouts come from the HTTP params passed in; for clients from
        // HttpUtils.createHttpClient these are 10000 and 200000 ms.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // An unconnected socket from createSocket may be passed in and is reused. It must be an
        // SSLSocket, or the cast fails.
        SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());
        
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0) {
                localPort = 0; // indicates "any"
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslsock.bind(isa);
        }
        sslsock.connect(remoteAddress, connTimeout);
        // The read timeout is set before verifyHostname, so it also bounds the handshake.
        sslsock.setSoTimeout(soTimeout);
        verifyHostname(sslsock, host);
        return sslsock;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException {
        // Wraps an already connected plain socket. autoClose decides whether closing the TLS
        // socket also closes that socket.
        SSLSocket sslsock = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port,
            autoClose);
        verifyHostname(sslsock, host);
        return sslsock;
    }

    @Override
    public boolean isSecure(Socket socket) {
        // Every socket from this factory is TLS, so the answer is true whatever the argument.
        return true;
    }
}
