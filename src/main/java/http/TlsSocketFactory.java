/*
 * Supplies TLS sockets to the Apache HTTP client through its SocketFactory and
 * LayeredSocketFactory interfaces. A single SSLContext is created lazily with the platform's
 * default key managers, trust managers and randomness, and every socket comes from it.
 * connectSocket opens a new TLS socket or uses a given one, while the layered createSocket wraps
 * an already connected socket in TLS and checks the hostname.
 */
package http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class TlsSocketFactory
        implements SocketFactory, LayeredSocketFactory
{
    private SSLContext sslContext = null;

    /**
     * Any failure building the context is rethrown as an IOException carrying only the message,
     * which fits the IOException-only signatures of the socket methods.
     */
    private SSLContext getSslContext()
            throws IOException
    {
        if (sslContext == null)
            try
            {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, null);

                sslContext = context;

                return sslContext;
            }
            catch (Exception e)
            {
                throw new IOException(e.getMessage());
            }
        return sslContext;
    }

    public final Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
            throws IOException
    {
        int connectTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        SSLSocket sslSocket;
        if (socket == null)
        {
            sslSocket = (SSLSocket) createSocket();
        }
        else
        {
            sslSocket = (SSLSocket) socket;
        }

        try
        {
            // Binds only when a local address or a positive port is asked for; a negative port
            // becomes 0 so the system chooses, e.g. localAddress set and localPort -1 binds port
            // 0.
            if ((localAddress != null) || (localPort > 0))
            {
                if (localPort < 0)
                    localPort = 0;
                sslSocket.bind(new InetSocketAddress(localAddress, localPort));
            }
            sslSocket.connect(remoteAddress, connectTimeout);
            sslSocket.setSoTimeout(soTimeout);
        }
        catch (IOException e)
        {
            // Only a socket this method created is closed on failure; a socket passed in stays the
            // caller's to close.
            if (socket == null)
            {
                try
                {
                    sslSocket.close();
                }
                catch (IOException ignored)
                {
                }
            }
            throw e;
        }
        return sslSocket;
    }

    public final Socket createSocket()
            throws IOException
    {
        return getSslContext().getSocketFactory().createSocket();
    }

    /**
     * All instances compare equal, and hashCode returns the class hash, keeping the two
     * consistent.
     */
    public final boolean equals(Object object)
    {
        return (object != null) && (object.getClass().equals(TlsSocketFactory.class));
    }

    public final int hashCode()
    {
        return TlsSocketFactory.class.hashCode();
    }

    public final boolean isSecure(Socket socket)
    {
        return true;
    }

    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException
    {
        SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        try
        {
            // A hostname mismatch throws an IOException subtype; the socket is closed before
            // rethrowing so the TLS connection is not left open.
            org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
        }
        catch (IOException e)
        {
            sslSocket.close();
            throw e;
        }
        return sslSocket;
    }
}
