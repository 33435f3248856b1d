// Stand-in for the Niagara host API: the status bits of a value (DISABLED 1, FAULT 2, DOWN 4,
// ALARM 8, STALE 16, null 64). Statuses without facets are shared, so they compare by identity.
package javax.baja.status;

import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BFacets;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BStatus extends BSimple
{
  public static final int DISABLED = 1;
  public static final int FAULT = 2;
  public static final int DOWN = 4;
  public static final int ALARM = 8;
  public static final int STALE = 16;
  /**
   * Private here, unlike Niagara, where BStatus.NULL is public.
   */
  private static final int NULL = 64;
  /**
   * Niagara also defines overridden (32) and unackedAlarm (128); this stub has no constants for
   * them, and toString never prints either.
   */
  private static final String[] NAMES = { "disabled", "fault", "down", "alarm", "stale", null, "null" };
  private static final Map<Integer, BStatus> SHARED = new ConcurrentHashMap<>();

  public static BStatus make(int bits, BFacets facets)
  {
    if (facets == null || facets.equals(BFacets.NULL)) return SHARED.computeIfAbsent(bits, b -> new BStatus(b, BFacets.NULL));
    return new BStatus(bits, facets);
  }

  public static BStatus make(int bits) { return make(bits, null); }

  public static final BStatus ok = make(0);
  public static final BStatus disabled = make(DISABLED);
  public static final BStatus fault = make(FAULT);
  public static final BStatus down = make(DOWN);
  public static final BStatus stale = make(STALE);
  public static final BStatus nullStatus = make(NULL);

  private BStatus(int bits, BFacets facets)
  {
    this.bits = bits;
    this.facets = facets;
  }

  public int getBits() { return bits; }

  public BFacets getFacets() { return facets; }

  public boolean isOk() { return (bits & (DISABLED | FAULT | DOWN | STALE | NULL)) == 0; }

  public boolean isDisabled() { return (bits & DISABLED) != 0; }

  public boolean isFault() { return (bits & FAULT) != 0; }

  public boolean isDown() { return (bits & DOWN) != 0; }

  public boolean isNull() { return (bits & NULL) != 0; }

  @Override
  public String toString(Context cx) { return toString(); }

  /** {ok} or the set bits, e.g. {down,stale}. */
  @Override
  public String toString()
  {
    StringJoiner j = new StringJoiner(",", "{", "}");
    for (int i = 0; i < NAMES.length; i++)
      if ((bits & (1 << i)) != 0 && NAMES[i] != null) j.add(NAMES[i]);
    return bits == 0 ? "{ok}" : j.toString();
  }

  public static final Type TYPE = Sys.loadType(BStatus.class);
  private final int bits;
  private final BFacets facets;
}
