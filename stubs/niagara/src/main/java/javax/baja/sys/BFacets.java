// Stand-in for the Niagara host API: immutable named values that describe another value (units,
// enum range, limits). Facets are also a context for formatting.
package javax.baja.sys;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BFacets extends BSimple implements Context
{
  public static final BFacets NULL = new BFacets(Collections.emptyMap());

  public static BFacets make(String key, BObject value) { return NULL.with(key, value); }

  public static BFacets make(String key, int value) { return NULL.with(key, BInteger.make(value)); }

  /** The two merged; the second wins on a shared key. Either may be null. */
  public static BFacets make(BFacets a, BFacets b)
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    if (a != null) m.putAll(a.map);
    if (b != null) m.putAll(b.map);
    return new BFacets(m);
  }

  public static BFacets makeEnum(BEnumRange range) { return make("range", range); }

  private BFacets(Map<String, BObject> map) { this.map = map; }

  public BObject get(String key) { return map.get(key); }

  BFacets with(String key, BObject value)
  {
    Map<String, BObject> m = new LinkedHashMap<>(map);
    m.put(key, value);
    return new BFacets(m);
  }

  @Override
  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets)o).map.equals(map); }

  @Override
  public int hashCode() { return map.hashCode(); }

  @Override
  public String toString() { return map.toString(); }

  private final Map<String, BObject> map;
}
