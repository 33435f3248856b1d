// Stand-in for the Niagara host API: a unit of measure, looked up by name or symbol in the units
// library (tech.units:indriya).
package javax.baja.units;

import javax.baja.sys.BSimple;
import javax.measure.Unit;

import tech.units.indriya.format.SimpleUnitFormat;

public final class BUnit extends BSimple
{
  /** The unit of that name; an unknown name throws. */
  public static BUnit getUnit(String name)
  {
    return new BUnit(SimpleUnitFormat.getInstance().parse(name));
  }

  private BUnit(Unit<?> unit) { this.unit = unit; }

  @Override
  public boolean equals(Object o) { return o instanceof BUnit && ((BUnit)o).unit.equals(unit); }

  @Override
  public int hashCode() { return unit.hashCode(); }

  @Override
  public String toString() { return SimpleUnitFormat.getInstance().format(unit); }

  private final Unit<?> unit;
}
