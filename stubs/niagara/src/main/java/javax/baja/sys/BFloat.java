// Stand-in for the Niagara host API: a float value.
package javax.baja.sys;

public final class BFloat extends BSimple
{
  public static BFloat make(float f) { return new BFloat(f); }

  private BFloat(float f) { this.f = f; }

  @Override
  public String toString() { return String.valueOf(f); }

  private final float f;
}
