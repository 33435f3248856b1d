// Stand-in for the Niagara host API: whether a proxy ext only reads or also writes.
package javax.baja.driver.point;

import javax.baja.sys.BSimple;

public final class BReadWriteMode extends BSimple
{
  public static final BReadWriteMode readonly = new BReadWriteMode("readonly");
  public static final BReadWriteMode readWrite = new BReadWriteMode("readWrite");

  private BReadWriteMode(String tag) { this.tag = tag; }

  @Override
  public String toString() { return tag; }

  private final String tag;
}
