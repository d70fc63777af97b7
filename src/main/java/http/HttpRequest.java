/*
 * Issues one HTTPS GET and returns its status code and body text. The caller fills requestHeaders
 * before calling execute. execute joins params onto url with buildUrl, sends the headers and reads
 * the whole body as UTF-8. A finally block closes the stream and disconnects.
 */
package http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequest {

  public final String url;

  public final Map<String, String> params;

  /**
   * Holds the headers sent by execute, which reads each entry as a String key and value, so
   * callers must put only Strings.
   */
  public final HashMap requestHeaders;

  public HttpRequest(String url, HashMap<String, String> params) {
    this.url = url;
    this.params = params;
    requestHeaders = new HashMap<String, String>();
  }

  public final HttpResponse execute() throws IOException {
    InputStream is = null;
    HttpsURLConnection connection = null;

    try {
      String fullUrl = buildUrl(url, params);
      Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE);

      // Because of this cast, url must be an https URL; an http URL throws ClassCastException
      // here.
      connection = (HttpsURLConnection) new URL(fullUrl).openConnection();
      connection.setReadTimeout(10000);
      connection.setConnectTimeout(10000);
      connection.setRequestMethod("GET");

      Iterator<Map.Entry<String,String>> iterator = requestHeaders.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String,String> header = iterator.next();
        connection.addRequestProperty(header.getKey(), header.getValue());
      }

      connection.connect();

      int responseCode = connection.getResponseCode();

      // Get Response
      is = connection.getInputStream();

      // convert inputstream to string
      String json = null;
      if(is != null) {
        StringBuilder sb = new StringBuilder();
        char [] cbuf = new char [8192];
        int numRead = 0;
        Reader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        // Reads in chunks of up to 8192 chars until end of stream, appending only the numRead
        // chars actually filled.
        while ((numRead = r.read(cbuf))!=-1) {
          sb.append(cbuf, 0, numRead);
        }

        json = sb.toString();
      }
      return new HttpResponse(responseCode, json);
    } finally {
      if (is != null) {
        is.close();
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  public static String buildUrl(final String url, final Map<String, String> params) {
      StringBuilder builder = new StringBuilder();
      Iterator it = params.entrySet().iterator();
      Map.Entry pair;
      // The first pair is written without a leading &, so pairs join as a=1&b=2; a null value
      // becomes empty, as in b=.
      if (it.hasNext()) {
          pair = (Map.Entry) it.next();
          builder.append(pair.getKey() + "=" + (pair.getValue() != null ? (String) pair.getValue() : ""));
      }
      while (it.hasNext()) {
          pair = (Map.Entry) it.next();
          builder.append("&" + pair.getKey() + "=" + (pair.getValue() != null ? (String) pair.getValue() : ""));
      }
      String paramsString = builder.toString();
      if (paramsString.isEmpty()) {
          return url;
      }
      // Example: url x?a=1 gets &, x?a=1& gets nothing, and x gets ?. With empty params, the url
      // was already returned unchanged above.
      String endSymbol = url.contains("?") ? (!url.endsWith("&") ? "&" : "") : "?";
      return url + endSymbol + paramsString;
  }
}
