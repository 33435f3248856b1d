// Stand-in for the Niagara host API: an image loaded from a module ord such as
// module://belimoiot/rc/icons/device_t.png, read here from the class path (rc/icons/device_t.png).
// No GUI toolkit: the image is kept as its bytes.
package javax.baja.gx;

import java.io.IOException;
import java.io.InputStream;

import javax.baja.sys.BSimple;

public final class BImage extends BSimple
{
  /** Loads the image; a name that no module holds throws. */
  public static BImage make(String ord)
  {
    String path = ord.replaceFirst("^module://[^/]+/", "");
    try (InputStream in = BImage.class.getClassLoader().getResourceAsStream(path))
    {
      if (in == null) throw new IllegalArgumentException("Image not found: " + ord);
      return new BImage(ord, in.readAllBytes());
    }
    catch (IOException e)
    {
      throw new IllegalArgumentException("Image not readable: " + ord, e);
    }
  }

  private BImage(String ord, byte[] bytes)
  {
    this.ord = ord;
    this.bytes = bytes;
  }

  @Override
  public String toString() { return ord + " (" + bytes.length + " bytes)"; }

  private final String ord;
  private final byte[] bytes;
}
