/*
 * Static helpers for an Android app: turning lists into arrays, clearing and reading files,
 * Java-serializing objects to and from files, density scaling, zero padding, and normalizing
 * hiragana by removing dakuten and handakuten and enlarging small kana. The two kana maps are
 * filled once in the static initializer, and convertKana reads dakutenToPlain. Each file helper
 * opens and closes its own streams, so calls share no state.
 */
package app.holiday;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@TargetApi(8)
public final class KanaUtils {

  /**
   * Walks the list with one iterator, so a linked list also costs O(n). A null element throws
   * NullPointerException when it is unboxed. Example: [3, 1] gives {3, 1}.
   */
  public static int[] toIntArray(List<Integer> list) {
    int[] result = new int[list.size()];
    Iterator<Integer> iterator = list.iterator();
    for (int i = 0; i < result.length; i++) {
      result[i] = iterator.next();
    }
    return result;
  }

  /** Deletes the files in the folder and its subfolders; the folders themselves are kept. */
  public static void clearDirectory(File folder) {
    // Subfolders are gathered on the first pass and cleared recursively only after delete has been
    // called on every file at this level.
    ArrayList<File> dirs = new ArrayList<File>();
    for (File f: folder.listFiles()) {
      if (f.isDirectory()) {
        dirs.add(f);
      } else {
        f.delete();
      }
    }
    for (File f: dirs) {
      clearDirectory(f);
    }
  }

  public static float dpToPx(final Context context, final float dp) {
    // Only the density is copied into a fresh DisplayMetrics, so the result is dp times the screen
    // density with no rounding: 16 dp at density 2.0 gives 32.0 px.
    final DisplayMetrics dm = new DisplayMetrics();
    dm.density = context.getResources().getDisplayMetrics().density;
    return dp * dm.density;
  }

  public static byte[] readFileBytes(final String path) throws IOException {
    final File file = new File(path);
    // The buffer is sized from File.length, cast to int, and filled by a single read call before
    // the stream is closed.
    final long fileLength = file.length();
    final byte[] bytes = new byte[(int) fileLength];
    final FileInputStream inputStream = new FileInputStream(path);
    inputStream.read(bytes);
    inputStream.close();
    return bytes;
  }

  /** Reads a UTF-8 text file; returns "" if it cannot be read. */
  public static String readFileText(final String path) {
    // Each line is appended with a newline, so any line ending becomes a newline and one is always
    // added after the last line. a, CR LF, b reads back as a, LF, b, LF, and an empty file gives
    // "".
    final StringBuffer buffer = new StringBuffer();
    final BufferedReader reader;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "utf-8"));
    } catch (Exception e) {
      e.getMessage();
      return "";
    }
    try {
      for (;;) {
        final String line = reader.readLine();
        if (line == null) {
          break;
        }
        buffer.append(line + "\n");
      }
    } catch (Exception e) {
      e.getMessage();
      return "";
    } finally {
      try {
        reader.close();
      } catch (IOException e) {
        e.getMessage();
      }
    }
    return buffer.toString();
  }

  /**
   * The cast is unchecked, so a type mismatch only shows where the caller uses the result. A
   * missing file, a corrupt stream header or an unknown class returns null. Any other IOException
   * is printed, and then whatever object had been read is returned, which is null unless
   * readObject had already returned.
   */
  public static <T> T readObjectFromFile(final String path) {
    T object = null;
    try (final FileInputStream fileInputStream = new FileInputStream(path);
         final ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
      object = (T) objectInputStream.readObject();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    } catch (StreamCorruptedException e) {
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return null;
    }
    return (T) object;
  }

  /**
   * The twin of readObjectFromFile: replaces the file with the serialized object. A write error
   * is printed and leaves what was written.
   */
  public static void writeObjectToFile(final String path, final Object object) {
    try {
      // Opening with append set to false truncates the file before anything is written.
      final ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(path, false));
      objectOutputStream.writeObject(object);
      objectOutputStream.flush();
      objectOutputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /** 
   * Hiragana with dakuten/handakuten and small hiragana mapped to their plain form,
   * and plain hiragana mapped to the form with dakuten.
   */
  public static final HashMap<Character, Character> dakutenToPlain = new HashMap<>();
  public static final HashMap<Character, Character> plainToDakuten = new HashMap<>();
  static {
    // The two strings are index-aligned: each voiced, semi-voiced or small kana maps to the plain
    // kana at the same position, so が maps to か, ぱ to は and っ to つ.
    final char[] zenDaku = "ゔがぎぐげござじずぜぞだぢづでどばびぶべぼぱぴぷぺぽぁぃぅぇぉゃゅょっ".toCharArray();
    final char[] zenNotDaku = "うかきくけこさしすせそたちつてとはひふへほはひふへほあいうえおやゆよつ".toCharArray();
    // Guards the alignment. Strings of different lengths would pair kana wrongly, so class
    // initialization fails instead.
    if (zenDaku.length != zenNotDaku.length) {
      throw new RuntimeException("char count not match. zenDaku=" + zenDaku.length + ", zenNotDaku=" + zenNotDaku.length);
    }
    for (int i = 0; i < zenDaku.length; i++) {
      dakutenToPlain.put(zenDaku[i], zenNotDaku[i]);
    }
    // Only voiced forms are reversed here. The semi-voiced and small kana are left out, so は maps
    // to ば and あ has no entry.
    final char[] zenDakuWithDakuten = "ゔがぎぐげござじずぜぞだぢづでどばびぶべぼ".toCharArray();
    final char[] zenDakuWithOutDakuten = "うかきくけこさしすせそたちつてとはひふへほ".toCharArray();
    for (int i = 0; i < zenDakuWithDakuten.length; i++) {
      plainToDakuten.put(zenDakuWithOutDakuten[i], zenDakuWithDakuten[i]);
    }
  }

  public static String convertKana(final String s) {
    final StringBuilder builder = new StringBuilder();
    // Works on one UTF-16 char at a time. A high surrogate is appended untouched. Its low
    // surrogate then misses the map and falls to the default branch, so characters outside the BMP
    // pass through intact.
    s.chars().mapToObj(c -> (char) c).forEach(c -> {
      // surrogate pair
      if (Character.isHighSurrogate(c)) {
        builder.append(c.charValue());
        return;
      }
      // Kana first lose their dakuten, handakuten or small form. Then ASCII symbols are swapped: %
      // (37) becomes ％, & becomes ＆, ' becomes ’, backslash becomes ￥, _ becomes ‐ and ~ becomes
      // 〜. So がっ% gives かつ％.
      final Character plain = dakutenToPlain.getOrDefault(c, c);
      switch (plain) {
        case 37: builder.append("\uFF05");  break;
        case 38: builder.append("\uFF06");	break;
        case 39: builder.append("\u2019");  break;
        case 92: builder.append("\uFFE5");  break;
        case 95: builder.append("\u2010");  break;
        case 126: builder.append("\u301C");  break;
        default: builder.append(plain.charValue());
      }
    });
    return builder.toString();
  }

  public static String padToTwo(String str, String ch) {
    // Pads only up to two characters. A longer str gives a negative n and is returned unchanged.
    // padToTwo("5", "0") gives "05".
    int n = 2 - str.length();
    for (int i = 0; i < n; i++) {
      str = ch + str;
    }
    return str;
  }

  public static String zeroPad(int value, int length) {
    String str = Integer.toString(value);
    // zeroPad(7, 3) gives "007". A value that is already as long as length, or longer, is returned
    // as is: zeroPad(1234, 2) gives "1234".
    int n = length - str.length();
    for (int i = 0; i < n; i++) {
      str = "0" + str;
    }
    return str;
  }

  public static String padLeft(int totalLength, String ch) {
    // The padded value is ch itself, and the pad character is always "0": padLeft(4, "7") gives
    // "0007".
    String str = ch;
    int n = totalLength - str.length();
    for (int i = 0; i < n; i++) {
      str = "0" + str;
    }
    return str;
  }

}
