// Stand-in for the Niagara host API: the ordinals and tags an enum value may take.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BEnumRange extends BSimple
{
  public static BEnumRange make(int[] ordinals, String[] tags)
  {
    Map<Integer, String> m = new LinkedHashMap<>();
    for (int i = 0; i < ordinals.length; i++)
      if (m.put(ordinals[i], tags[i]) != null) throw new IllegalArgumentException("Duplicate ordinal " + ordinals[i]);
    if (m.size() != m.values().stream().distinct().count()) throw new IllegalArgumentException("Duplicate tag");
    return new BEnumRange(m);
  }

  private BEnumRange(Map<Integer, String> tags) { this.tags = tags; }

  public boolean isOrdinal(int ordinal) { return tags.containsKey(ordinal); }

  public String getTag(int ordinal)
  {
    String tag = tags.get(ordinal);
    return tag == null ? String.valueOf(ordinal) : tag;
  }

  @Override
  public boolean equals(Object o) { return o instanceof BEnumRange && ((BEnumRange)o).tags.equals(tags); }

  @Override
  public int hashCode() { return tags.hashCode(); }

  @Override
  public String toString() { return tags.toString(); }

  private final Map<Integer, String> tags;
}
