// Stand-in for the Niagara host API: an enum value by ordinal; its tag comes from a range facet.
package javax.baja.sys;

public final class BDynamicEnum extends BSimple implements BEnum
{
  public static BDynamicEnum make(int ordinal) { return new BDynamicEnum(ordinal, null); }

  /** An enum value that carries its own range. */
  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range); }

  private BDynamicEnum(int ordinal, BEnumRange range)
  {
    this.ordinal = ordinal;
    this.range = range;
  }

  @Override
  public int getOrdinal() { return ordinal; }

  /** The tag from the context's range facet, else from its own range, else the ordinal. */
  @Override
  public String toString(Context cx)
  {
    BObject range = cx instanceof BFacets ? ((BFacets)cx).get("range") : this.range;
    return range instanceof BEnumRange ? ((BEnumRange)range).getTag(ordinal) : toString();
  }

  @Override
  public boolean equals(Object o) { return o instanceof BDynamicEnum && ((BDynamicEnum)o).ordinal == ordinal; }

  @Override
  public int hashCode() { return ordinal; }

  @Override
  public String toString() { return String.valueOf(ordinal); }

  private final int ordinal;
  private final BEnumRange range;
}
