// Stand-in for the Niagara host API: an icon; make() loads the image the ord names.
package javax.baja.sys;

import javax.baja.gx.BImage;

public final class BIcon extends BSimple
{
  public static BIcon make(String ord) { return new BIcon(BImage.make(ord)); }

  private BIcon(BImage image) { this.image = image; }

  @Override
  public String toString() { return image.toString(); }

  private final BImage image;
}
