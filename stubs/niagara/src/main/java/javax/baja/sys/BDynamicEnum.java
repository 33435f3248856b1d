// Stand-in for the Niagara host API: an enum value by ordinal; its tag comes from a range facet.
package javax.baja.sys;

public final class BDynamicEnum extends BSimple implements BEnum
{
  public static BDynamicEnum make(int ordinal) { return new BDynamicEnum(ordinal); }

  private BDynamicEnum(int ordinal) { this.ordinal = ordinal; }

  @Override
  public int getOrdinal() { return ordinal; }

  /** The tag from the context's range facet, else the ordinal. */
  @Override
  public String toString(Context cx)
  {
    BObject range = cx instanceof BFacets ? ((BFacets)cx).get("range") : null;
    return range instanceof BEnumRange ? ((BEnumRange)range).getTag(ordinal) : toString();
  }

  @Override
  public boolean equals(Object o) { return o instanceof BDynamicEnum && ((BDynamicEnum)o).ordinal == ordinal; }

  @Override
  public int hashCode() { return ordinal; }

  @Override
  public String toString() { return String.valueOf(ordinal); }

  private final int ordinal;
}
