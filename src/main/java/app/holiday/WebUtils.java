/*
 * Static network and text helpers: downloading a URL's body, decoding percent-encoded text of
 * unknown charset by trying the charsets list in order, splitting query strings into maps, and
 * converting coordinates. decodeUrlString reads the shared charsets list, which class loading
 * fills with UTF-8 and then EUC-JP. The coordinate helpers are plain arithmetic, and
 * dmsToDegreeString uses KanaUtils.zeroPad for its fraction.
 */
package app.holiday;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public final class WebUtils {

  /**
   * Order matters: decodeUrlString returns the result of the first charset that decodes without
   * error, so UTF-8 is tried before EUC-JP.
   */
  public static final ArrayList<Charset> charsets = new ArrayList<>();
  static {
    charsets.add(Charset.forName("UTF-8"));
    charsets.add(Charset.forName("EUC-JP"));
  }

  public static double toWgsLatitude(Double longitude, Double latitude) {
    // Both conversions are fixed linear formulas in the two inputs. Passing a null Double throws
    // NullPointerException on unboxing.
    return longitude * 1.7464E-05 + (latitude - latitude * 0.00010695) + 0.0046017;
  }

  public static double toWgsLongitude(Double longitude, Double latitude) {
    return longitude - latitude * 4.6038E-05 - longitude * 8.3043E-05 + 0.01004;
  }

  /**
   * 文字コードが混じっている日本語文字列を上手くデコードする
   */
  public static String decodeUrlString(String urlTextString) throws UnsupportedEncodingException {
    if (urlTextString == null || urlTextString.trim().equals("")) {
      return urlTextString;
    }
    byte[] tmpBytes = null;
    try {
      // ISO-8859-1 maps each byte to one char and back, so every %XX escape becomes its exact raw
      // byte: %41 gives byte 0x41. A malformed escape makes URLDecoder throw, and the method
      // returns "".
      tmpBytes = URLDecoder.decode(urlTextString, "iso-8859-1").getBytes("iso-8859-1");
    } catch (IllegalArgumentException ex) {
      return "";
    }
    for (Charset c: charsets) {
      // A fresh decoder reports malformed input by throwing rather than substituting characters,
      // which is what rejects a wrong charset and moves on to the next one.
      CharsetDecoder dec = c.newDecoder();
      try {
        return dec.decode(ByteBuffer.wrap(tmpBytes)).toString();
      } catch (CharacterCodingException ignored) {
      }
    }
    // Falls back to the platform default charset when no listed charset accepts the bytes.
    return new String(tmpBytes);
  }

  public static byte[] downloadBytes(final String urlString) throws IOException {
    HttpURLConnection customURLConnection = null;
    InputStream response = null;
    ByteArrayOutputStream baos = null;
    try  {
      customURLConnection = (HttpURLConnection) (new URL(urlString)).openConnection();
      // Zero means no timeout, so a stalled server blocks this call indefinitely.
      customURLConnection.setConnectTimeout(0);
      customURLConnection.setReadTimeout(0);
      customURLConnection.setRequestMethod("GET");
      customURLConnection.setUseCaches(false);
      customURLConnection.setDoOutput(false);
      customURLConnection.setDoInput(true);
      customURLConnection.connect();
      // Any status other than 200 returns null instead of throwing, and the finally block still
      // disconnects.
      if (customURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      response = customURLConnection.getInputStream();
      int len = 0;
      byte[] buf = new byte[1024 * 4];
      baos = new ByteArrayOutputStream();
      // Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
      while ((len = response.read(buf)) != -1) {
        baos.write(buf, 0, len);
      }
      return baos.toByteArray();
    } catch (IOException e) {
      throw e;
    } finally {
      if (baos != null) {
        try { baos.close(); } catch (IOException ignored) {}
      }
      if (response != null) {
        try { response.close(); } catch (IOException ignored) {}
      }
      if (customURLConnection != null) {
        customURLConnection.disconnect();
      }
    }
  }

  public static String dmsToDegreeString(String dms) {
    String[] tokens = dms.split("\\.");
    int degree = Integer.parseInt(tokens[1]);
    double dMinutes = Double.parseDouble(tokens[2] + "." + tokens[3]);
    dMinutes = (dMinutes * 1000000.0 / 3600.0);
    // Integer division on the minutes part and the int cast both drop any remainder below one
    // millionth.
    int minutes = (int) (( degree * 1000000 / 60 ) + dMinutes);
    return tokens[0] + "." + KanaUtils.zeroPad(minutes, 6);
  }

  public static HashMap<String, String> parseQueryString(String queryText) {
    // Only pairs with exactly one '=' are kept, and a repeated key keeps its last value:
    // a=1&b&c=2=3 gives {a=1}.
    String[] queries = queryText.split("&");
    HashMap<String, String> prop = new HashMap<>();
    for (String q: queries) {
      String[] params = q.split("=");
      if (params.length == 2) {
        prop.put(params[0], params[1]);
      }
    }
    return prop;
  }
  // "http://...?w=640&h=480"
  public static HashMap<String, String> parseUrlQuery(String url) {
    HashMap<String, String> prop = new HashMap<>();
    // Drops everything from the last '#' and keeps what follows the first '?'. Without a '?',
    // indexOf returns -1 and the whole string is parsed. Unlike parseQueryString, every pair is
    // kept, with "" as the value when it is missing or ambiguous: p?w=640&h#top gives {w=640, h=}.
    String q = (url.contains("#")) ?
        url.substring(0, url.lastIndexOf("#")) : url;
    int i = q.indexOf("?");
    q = q.substring(i + 1);
    String[] queries1 = q.split("&");
    for (String q1: queries1) {
      String[] params = q1.split("=");
      String v = "";
      if (params.length == 2) {
        v = params[1];
      }
      prop.put(params[0], v);
    }
    return prop;
  }

}
