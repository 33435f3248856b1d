// Stand-in for the Niagara host API: a duration in milliseconds.
package javax.baja.sys;

public final class BRelTime extends BSimple
{
  public static BRelTime make(long millis) { return new BRelTime(millis); }

  public static BRelTime makeMinutes(int minutes) { return new BRelTime(minutes * 60_000L); }

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  public int getSeconds() { return (int)(millis / 1000); }

  @Override
  public String toString() { return millis + "ms"; }

  private final long millis;
}
