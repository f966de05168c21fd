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

    private SSLContext getSslContext()
            throws IOException
    {
        if (sslContext == null)
            try
            {
                SSLContext localSSLContext = SSLContext.getInstance("TLS");
                localSSLContext.init(null, null, null);

                sslContext = localSSLContext;

                return sslContext;
            }
            catch (Exception localException)
            {
                throw new IOException(localException.getMessage());
            }
        return sslContext;
    }

    public final Socket connectSocket(Socket socket, String paramString, int socketFactoryClass, InetAddress inetAddress1, int i, HttpParams params)
            throws IOException
    {
        int j = HttpConnectionParams.getConnectionTimeout(params);
        int k = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(paramString, socketFactoryClass);
        SSLSocket localSSLSocket;
        if (socket == null)
        {
            localSSLSocket = (SSLSocket) createSocket();
        }
        else
        {
            localSSLSocket = (SSLSocket) socket;
        }

        try
        {
            if ((inetAddress1 != null) || (i > 0))
            {
                if (i < 0)
                    i = 0;
                localSSLSocket.bind(new InetSocketAddress(inetAddress1, i));
            }
            localSSLSocket.connect(remoteAddress, j);
            localSSLSocket.setSoTimeout(k);
        }
        catch (IOException e)
        {
            if (socket == null)
            {
                try
                {
                    localSSLSocket.close();
                }
                catch (IOException ignored)
                {
                }
            }
            throw e;
        }
        return localSSLSocket;
    }

    public final Socket createSocket()
            throws IOException
    {
        return getSslContext().getSocketFactory().createSocket();
    }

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

    public final Socket createSocket(Socket socket, String paramString, int i, boolean paramBoolean)
            throws IOException
    {
        SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, paramString, i, paramBoolean);
        try
        {
            org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(paramString, sslSocket);
        }
        catch (IOException e)
        {
            sslSocket.close();
            throw e;
        }
        return sslSocket;
    }
}
