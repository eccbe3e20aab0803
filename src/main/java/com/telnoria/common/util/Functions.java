package com.telnoria.common.util;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Static helpers shared by the library: emptiness, parsing of request and argument text, dates,
 * byte lengths and codes. Parsers return null for blank or unparsable text.
 */
public final class Functions
{
  /**
   * Date and timestamp formats as Java, jQuery-UI and JS-calendar patterns, and for display.
   */
  public enum DateTimeFormat
  {
    dateDay("yyyy-MM-dd", "yy-mm-dd", "%Y-%m-%d", "yyyy-MM-dd", "yyyy-MM-dd z"),
    timestampMinute("yyyy-MM-dd HH:mm", "yy-mm-dd", "%Y-%m-%d %H:%M", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm z"),
    timestampSecond("yyyy-MM-dd HH:mm:ss", "yy-mm-dd", "%Y-%m-%d %H:%M:%S", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss z");

    public final String format;
    public final String jqFormat;
    public final String jsFormat;
    public final String displayFormat;
    public final String displayFormatTz;

    DateTimeFormat(String format, String jqFormat, String jsFormat, String displayFormat, String displayFormatTz)
    {
      this.format = format;
      this.jqFormat = jqFormat;
      this.jsFormat = jsFormat;
      this.displayFormat = displayFormat;
      this.displayFormatTz = displayFormatTz;
    }
  }

  private static final byte[] PASSWORD_SALT = "com.telnoria.common.util.Functions".getBytes(StandardCharsets.UTF_8);
  private static final int PASSWORD_ROUNDS = 100000;
  private static final Pattern EMAIL = Pattern.compile("^[\\w.%+'-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

  private Functions()
  {
  }

  /**
   * True for null, blank text, and empty arrays, collections and maps.
   */
  public static boolean empty(Object o)
  {
    if (o == null) return true;
    if (o instanceof CharSequence) return o.toString().trim().length() == 0;
    if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
    if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
    if (o.getClass().isArray()) return Array.getLength(o) == 0;
    return false;
  }

  public static String trim(String s)
  {
    return s == null ? null : s.trim();
  }

  public static String removeSpaces(String s)
  {
    return s == null ? null : s.replaceAll("\\s+", "");
  }

  public static int countOccurrences(String s, char c)
  {
    int n = 0;
    for (int i = 0; s != null && i < s.length(); i++)
      if (s.charAt(i) == c) n++;
    return n;
  }

  public static String join(Collection<?> items, String sep)
  {
    StringBuilder sb = new StringBuilder();
    for (Iterator<?> it = items.iterator(); it.hasNext();)
    {
      sb.append(it.next());
      if (it.hasNext()) sb.append(sep);
    }
    return sb.toString();
  }

  /**
   * A duration such as "1 min 2.345 s".
   */
  public static String formatTime(long ms)
  {
    long min = ms / 60000;
    String sec = String.format(Locale.US, "%.3f s", (ms % 60000) / 1000.0);
    return min > 0 ? min + " min " + sec : sec;
  }

  public static Integer getInteger(String s)
  {
    try { return empty(s) ? null : Integer.valueOf(removeSpaces(s)); }
    catch (NumberFormatException e) { return null; }
  }

  public static Long getLong(String s)
  {
    try { return empty(s) ? null : Long.valueOf(removeSpaces(s)); }
    catch (NumberFormatException e) { return null; }
  }

  public static Float getFloat(String s)
  {
    try { return empty(s) ? null : Float.valueOf(removeSpaces(s)); }
    catch (NumberFormatException e) { return null; }
  }

  public static Double getDouble(String s)
  {
    try { return empty(s) ? null : Double.valueOf(removeSpaces(s)); }
    catch (NumberFormatException e) { return null; }
  }

  public static BigDecimal getBigDecimal(String s)
  {
    try { return empty(s) ? null : new BigDecimal(removeSpaces(s)); }
    catch (NumberFormatException e) { return null; }
  }

  /**
   * true, 1, yes, y and on (any case) give TRUE, other text FALSE, blank null.
   */
  public static Boolean getBoolean(String s)
  {
    if (empty(s)) return null;
    String v = s.trim().toLowerCase(Locale.ROOT);
    return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("y") || v.equals("on");
  }

  /**
   * Parses the whole text with the pattern, leniency off; null when blank or unparsable. A null
   * zone is the default zone.
   */
  public static Date getDate(String s, String fmt, TimeZone tz)
  {
    if (empty(s) || fmt == null) return null;
    SimpleDateFormat df = new SimpleDateFormat(fmt);
    return parse(df, s, tz);
  }

  public static Date parseDate(String s, String fmt, TimeZone tz)
  {
    return getDate(s, fmt, tz);
  }

  /**
   * Accepts the timestampSecond, timestampMinute and dateDay formats.
   */
  public static Timestamp getTimestamp(String s, TimeZone tz) throws IOException
  {
    if (empty(s)) return null;
    for (DateTimeFormat f : new DateTimeFormat[] {DateTimeFormat.timestampSecond, DateTimeFormat.timestampMinute, DateTimeFormat.dateDay})
    {
      Date d = getDate(s, f.format, tz);
      if (d != null) return new Timestamp(d.getTime());
    }
    throw new IOException("Invalid timestamp: " + s);
  }

  public static Timestamp getTimestamp(String s, String fmt, TimeZone tz) throws IOException
  {
    if (empty(s)) return null;
    if (fmt == null) return getTimestamp(s, tz);
    Date d = getDate(s, fmt, tz);
    if (d == null) throw new IOException("Invalid timestamp (" + fmt + "): " + s);
    return new Timestamp(d.getTime());
  }

  /**
   * highEnd moves a value given as a day only to the last millisecond of that day; shortForm
   * reads the text as getTimestampShort does.
   */
  public static Timestamp getTimestamp(String s, boolean highEnd, boolean shortForm, TimeZone tz) throws IOException
  {
    if (shortForm) return getTimestampShort(s, Locale.getDefault(), highEnd, tz);
    Timestamp t = getTimestamp(s, tz);
    if (t != null && highEnd && getDate(s, DateTimeFormat.dateDay.format, tz) != null) return endOfDay(t, tz);
    return t;
  }

  /**
   * A date in the locale's short form, or a time relative to now: a number with a unit m, h, d
   * or w ("3d" is three days ago). upperLimit moves a short date to the end of its day.
   */
  public static Timestamp getTimestampShort(String s, Locale locale, boolean upperLimit, TimeZone tz) throws IOException
  {
    if (empty(s)) return null;
    String v = removeSpaces(s).toLowerCase(Locale.ROOT);
    if (v.matches("\\d+[mhdw]"))
    {
      long n = Long.parseLong(v.substring(0, v.length() - 1));
      long unit = new long[] {60000L, 3600000L, 86400000L, 604800000L}["mhdw".indexOf(v.charAt(v.length() - 1))];
      return new Timestamp(System.currentTimeMillis() - n * unit);
    }
    Date d = parse(DateFormat.getDateInstance(DateFormat.SHORT, locale == null ? Locale.getDefault() : locale), s.trim(), tz);
    if (d == null) throw new IOException("Invalid date: " + s);
    Timestamp t = new Timestamp(d.getTime());
    return upperLimit ? endOfDay(t, tz) : t;
  }

  public static int getByteLength(String s)
  {
    return s == null ? 0 : s.getBytes(StandardCharsets.UTF_8).length;
  }

  /**
   * -1 when empty or shorter than min bytes, 1 when longer than max, else 0.
   */
  public static int validateByteLength(String s, int min, int max)
  {
    if (empty(s)) return -1;
    int length = getByteLength(s);
    return length < min ? -1 : length > max ? 1 : 0;
  }

  /**
   * Cuts the text to at most maxBytes UTF-8 bytes without splitting a character.
   */
  public static String truncateBytes(String s, int maxBytes)
  {
    if (s == null || getByteLength(s) <= maxBytes) return s;
    int bytes = 0;
    int i = 0;
    while (i < s.length())
    {
      int cp = s.codePointAt(i);
      int n = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
      if (bytes + n > maxBytes) break;
      bytes += n;
      i += Character.charCount(cp);
    }
    return s.substring(0, i);
  }

  public static boolean isEmail(String s)
  {
    return s != null && EMAIL.matcher(s.trim()).matches();
  }

  /**
   * One-way encoding of a password: PBKDF2 with HMAC-SHA-256 over many rounds, as lower-case hex;
   * null stays null. The salt is this library's own and the same for every password, since
   * callers compare stored forms as they are, in SQL.
   */
  public static String encrypt(String s)
  {
    if (s == null) return null;
    try
    {
      PBEKeySpec spec = new PBEKeySpec(s.toCharArray(), PASSWORD_SALT, PASSWORD_ROUNDS, 256);
      StringBuilder sb = new StringBuilder();
      for (byte b : SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded())
        sb.append(String.format("%02x", b));
      return sb.toString();
    }
    catch (GeneralSecurityException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The three-character language code of master.languages; English when unknown.
   */
  public static String getLcode3(Locale locale)
  {
    if (locale == null) return "ENG";
    String lang = locale.getLanguage();
    String country = locale.getCountry();
    switch (lang)
    {
      case "fr": return "FRN";
      case "de": return "GER";
      case "it": return "ITN";
      case "ja": return "JPN";
      case "ko": return "KKN";
      case "pt": return "BR".equals(country) ? "*BP" : "POR";
      case "es": return "SPN";
      case "ru": return "RUS";
      case "ar": return "*AR";
      case "zh": return ("TW".equals(country) || "HK".equals(country) || "Hant".equals(locale.getScript())) ? "*CT" : "*CS";
      default: return "ENG";
    }
  }

  private static Date parse(DateFormat df, String s, TimeZone tz)
  {
    df.setLenient(false);
    if (tz != null) df.setTimeZone(tz);
    ParsePosition pos = new ParsePosition(0);
    Date d = df.parse(s.trim(), pos);
    return (d == null || pos.getIndex() != s.trim().length()) ? null : d;
  }

  private static Timestamp endOfDay(Timestamp t, TimeZone tz)
  {
    Calendar c = tz == null ? Calendar.getInstance() : Calendar.getInstance(tz);
    c.setTime(t);
    c.set(Calendar.HOUR_OF_DAY, 23);
    c.set(Calendar.MINUTE, 59);
    c.set(Calendar.SECOND, 59);
    c.set(Calendar.MILLISECOND, 999);
    return new Timestamp(c.getTimeInMillis());
  }
}
