package com.cyvabex.cloud.avatar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ZpandHttp
{
  private static native void notifyStatus(int paramInt1, int paramInt2);

  // Captured before this class installs its own default verifier
  private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

  private HttpURLConnection connection;
  private SystemTrustManager trustManager = new SystemTrustManager();
  /**
   * A new instance per connection, but open installs it as the process-wide default.
   */
  private SystemHostnameVerifier hostnameVerifier = new SystemHostnameVerifier();
  private String method;
  private List<Map<String, String>> parts;
  private String boundary;
  private int contentLength;
  private String body;
  private int requestId;

  private class SystemTrustManager implements X509TrustManager
  {
    private SystemTrustManager()
    {
    }

    // Looks up the platform's default X509 trust manager
    private X509TrustManager platformManager() throws CertificateException
    {
      try
      {
        TrustManagerFactory localFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        localFactory.init((KeyStore)null);
        for (TrustManager localTrustManager : localFactory.getTrustManagers())
          if (localTrustManager instanceof X509TrustManager)
            return (X509TrustManager)localTrustManager;
      }
      catch (GeneralSecurityException localGeneralSecurityException)
      {
        throw new CertificateException(localGeneralSecurityException);
      }
      throw new CertificateException("No default X509TrustManager");
    }

    public void checkClientTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString)
    {
    }

    public void checkServerTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString) throws CertificateException
    {
      if ((paramArrayOfX509Certificate != null) && (paramArrayOfX509Certificate.length != 0) && (paramString != null))
        platformManager().checkServerTrusted(paramArrayOfX509Certificate, paramString);
    }

    public X509Certificate[] getAcceptedIssuers()
    {
      return null;
    }
  }

  private class SystemHostnameVerifier implements HostnameVerifier
  {
    private SystemHostnameVerifier()
    {
    }

    public boolean verify(String paramString, SSLSession paramSSLSession)
    {
      // Delegates to the verifier captured at class load. Asking HttpsURLConnection for its
      // default here would return this object after open and recurse.
      return platformHostnameVerifier.verify(paramString, paramSSLSession);
    }
  }

  /**
   * The first flag replaces the process-wide SSL socket factory and hostname verifier, which
   * affects every HttpsURLConnection opened later. The second flag selects POST and prepares the
   * part list.
   */
  public boolean open(int paramInt, String paramString, boolean paramBoolean1, boolean paramBoolean2)
  {
    try
    {
      this.requestId = paramInt;
      if (paramBoolean1)
      {
        SSLContext localSSLContext = null;
        try
        {
          localSSLContext = SSLContext.getInstance("TLS");
          localSSLContext.init(null, new X509TrustManager[] { this.trustManager }, null);
        }
        catch (GeneralSecurityException localGeneralSecurityException)
        {
          localGeneralSecurityException.printStackTrace();
        }
        // A failed SSLContext leaves the previous default factory in place, while the verifier
        // below is still replaced.
        if (localSSLContext != null)
          HttpsURLConnection.setDefaultSSLSocketFactory(localSSLContext.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(this.hostnameVerifier);
      }
      // The defaults must be set before this call, since a connection takes them when it is
      // created.
      this.connection = ((HttpURLConnection)new URL(paramString).openConnection());
      this.method = (paramBoolean2 ? "POST" : "GET");
      this.connection.setRequestMethod(this.method);
      // Asks for an uncompressed response so connect reads the body bytes as sent.
      this.connection.setRequestProperty("Accept-Encoding", "identity");
      if (paramBoolean2)
      {
        // Parts exist only for POST, so setBody after a GET open throws.
        this.parts = new ArrayList();
        this.connection.setDoOutput(true);
        this.connection.setDoInput(true);
        this.connection.setUseCaches(false);
      }
      return true;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }

  /**
   * Disconnects off the calling thread so the caller never blocks on socket teardown.
   */
  public void close()
  {
    if (this.connection != null)
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            ZpandHttp.this.connection.disconnect();
            ZpandHttp.this.connection = null;
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
        }
      }).start();
  }

  /**
   * Must follow a successful open. A non-numeric Content-Length throws NumberFormatException.
   */
  public void setProperty(String paramString1, String paramString2)
  {
    this.connection.setRequestProperty(paramString1, paramString2);
    if (paramString1.equals("Content-Length"))
      this.contentLength = Integer.valueOf(paramString2).intValue();
  }

  /**
   * Only "boundary" changes state; other keys have no effect.
   */
  public void setConfig(String paramString1, String paramString2)
  {
    if (paramString1.equals("boundary"))
      this.boundary = paramString2;
    else if (paramString1.equals("filename"));
  }

  public void setBody(String paramString1, String paramString2, boolean paramBoolean)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("Header", paramString1);
    localHashMap.put("Content", paramString2);
    localHashMap.put("IsFile", "" + paramBoolean);
    this.parts.add(localHashMap);
  }

  private void writeBody()
    throws Exception
  {
    if (this.connection != null)
    {
      // Must precede getOutputStream. With contentLength left at 0, any body write fails.
      this.connection.setFixedLengthStreamingMode(this.contentLength);
      BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(this.connection.getOutputStream());
      for (int i = 0; i < this.parts.size(); i++)
      {
        Map localMap = (Map)this.parts.get(i);
        StringBuilder localStringBuilder = new StringBuilder();
        // Each part is written as "\r\n--b\r\n" + header + content for boundary "b". The header
        // must end with its own blank line.
        if ((this.boundary != null) && (this.boundary.length() > 0))
        {
          localStringBuilder.append("\r\n--");
          localStringBuilder.append(this.boundary);
          localStringBuilder.append("\r\n");
        }
        localStringBuilder.append((String)localMap.get("Header"));
        // getBytes uses the platform default charset.
        localBufferedOutputStream.write(localStringBuilder.toString().getBytes());
        if (Boolean.valueOf((String)localMap.get("IsFile")).booleanValue())
        {
          File localFile = new File((String)localMap.get("Content"));
          InputStream localInputStream = new BufferedInputStream(new FileInputStream(localFile));
          try
          {
            byte[] arrayOfByte = new byte[1024];
            int j;
            while ((j = localInputStream.read(arrayOfByte)) != -1)
              localBufferedOutputStream.write(arrayOfByte, 0, j);
          }
          finally
          {
            localInputStream.close();
          }
        }
        else
        {
          localBufferedOutputStream.write(((String)localMap.get("Content")).getBytes());
        }
      }
      // Closes the multipart body with "\r\n--b--".
      if ((this.boundary != null) && (this.boundary.length() > 0))
        localBufferedOutputStream.write(("\r\n--" + this.boundary + "--").getBytes());
      localBufferedOutputStream.close();
    }
  }

  /**
   * Meaningful only after notifyStatus. It keeps the previous value when a request fails.
   */
  public String getBody()
  {
    return this.body;
  }

  public void connect()
  {
    // Runs on its own thread, and the result arrives through the native notifyStatus.
    if (this.connection != null)
      new Thread(new Runnable()
      {
        public void run()
        {
          // Stays -1 when the failure happens before a response code is read.
          int i = -1;
          try
          {
            if (ZpandHttp.this.method.equals("POST"))
              ZpandHttp.this.writeBody();
            ZpandHttp.this.connection.connect();
            i = ZpandHttp.this.connection.getResponseCode();
            // getInputStream throws for error statuses, so the body is not updated but the status
            // is still reported.
            BufferedInputStream localBufferedInputStream = new BufferedInputStream(ZpandHttp.this.connection.getInputStream());
            try
            {
              ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
              byte[] arrayOfByte = new byte[1024];
              int j;
              while ((j = localBufferedInputStream.read(arrayOfByte)) != -1)
                localByteArrayOutputStream.write(arrayOfByte, 0, j);
              ZpandHttp.this.body = localByteArrayOutputStream.toString("utf-8");
            }
            finally
            {
              localBufferedInputStream.close();
            }
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
          // Called exactly once per connect, on success or failure.
          ZpandHttp.notifyStatus(ZpandHttp.this.requestId, i);
        }
      }).start();
  }

  /**
   * Unlike close, this runs synchronously and keeps the connection reference.
   */
  public void disconnect()
  {
    if (this.connection != null)
      this.connection.disconnect();
  }
}
