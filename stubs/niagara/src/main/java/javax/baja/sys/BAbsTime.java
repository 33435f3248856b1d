// Stand-in for the Niagara host API: a point in time, in the station's time zone. It encodes as
// ISO 8601 with offset (2026-12-17T10:00:00.000+01:00) and reads the cloud's ISO timestamps.
package javax.baja.sys;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public final class BAbsTime extends BSimple
{
  public static final BAbsTime NULL = new BAbsTime(0);

  public static BAbsTime make() { return now(); }

  public static BAbsTime now() { return new BAbsTime(System.currentTimeMillis()); }

  public static BAbsTime make(long millis) { return new BAbsTime(millis); }

  /** Reads ISO 8601 text with an offset or Z; text that is no time throws. */
  public static BAbsTime make(String iso) throws IOException
  {
    try { return new BAbsTime(ZonedDateTime.parse(iso).toInstant().toEpochMilli()); }
    catch (DateTimeParseException e) { throw new IOException("Invalid time: " + iso, e); }
  }

  private BAbsTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  public boolean isNull() { return millis == 0; }

  public boolean isAfter(BAbsTime t) { return millis > t.millis; }

  /** The time from the given time to this one. */
  public BRelTime delta(BAbsTime t) { return BRelTime.make(millis - t.millis); }

  public String encodeToString()
  {
    return ISO.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
  }

  @Override
  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis; }

  @Override
  public int hashCode() { return Long.hashCode(millis); }

  @Override
  public String toString() { return isNull() ? "null" : encodeToString(); }

  private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
  private final long millis;
}
