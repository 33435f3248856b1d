// Stand-in for the Niagara host API: one HTTPS request to host, port and path as given, over the
// JDK's HttpsURLConnection (it trusts what javax.net.ssl.trustStore names). The body of an error
// reply is read like any other.
package javax.baja.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import javax.baja.naming.BIpHost;
import javax.net.ssl.HttpsURLConnection;

public class HttpsConnection
{
  public HttpsConnection(BIpHost host, int port, String path)
  {
    this.host = host;
    this.port = port;
    this.path = path;
  }

  public void setRequestMethod(String method) { this.method = method; }

  public void setRequestHeader(String name, String value) { headers.put(name, value); }

  public void setRequestHeader(String name, int value) { headers.put(name, String.valueOf(value)); }

  public String getRequestHeader(String name) { return headers.get(name); }

  public void removeRequestHeader(String name) { headers.remove(name); }

  public void setTimeout(int millis) { this.timeout = millis; }

  public void connect() throws IOException { send(path, null); }

  /** Sends the request with the first length bytes of the body. */
  public void connect(int length, InputStream body) throws IOException { send(path, body.readNBytes(length)); }

  /** POSTs the body to the path; returns the status code. */
  public int post(String path, String contentType, byte[] body) throws IOException
  {
    method = "POST";
    headers.put("Content-Type", contentType);
    send(path, body);
    return status;
  }

  public int getStatusCode() { return status; }

  public String getStatusMessage() { return status + " " + message; }

  public byte[] readContent() { return content; }

  public void close()
  {
    if (conn != null) conn.disconnect();
  }

  private void send(String path, byte[] body) throws IOException
  {
    conn = (HttpsURLConnection)new URL("https", host.getHostname(), port, path).openConnection();
    conn.setRequestMethod(method);
    conn.setConnectTimeout(timeout);
    conn.setReadTimeout(timeout);
    // the length comes from the body itself; the JDK sets that header
    for (Map.Entry<String, String> h : headers.entrySet())
      if (!h.getKey().equalsIgnoreCase("content-length")) conn.setRequestProperty(h.getKey(), h.getValue());
    if (body != null)
    {
      conn.setDoOutput(true);
      try (OutputStream out = conn.getOutputStream()) { out.write(body); }
    }
    status = conn.getResponseCode();
    message = conn.getResponseMessage();
    InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
    content = in == null ? new byte[0] : in.readAllBytes();
    if (in != null) in.close();
  }

  private final BIpHost host;
  private final int port;
  private final String path;
  private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private String method = "GET";
  private int timeout;
  private HttpsURLConnection conn;
  private int status;
  private String message;
  private byte[] content = new byte[0];
}
