// Stand-in for the Niagara host API: slot facets that tell manager views how to show a slot.
package com.tridium.ndriver.util;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;

public final class SfUtil
{
  public static final String MGR_EDIT_READONLY = "ed.ro";
  public static final String MGR_UNSEEN = "un";

  /** Facets with each key set to true. */
  public static BFacets incl(String... keys)
  {
    BFacets f = BFacets.NULL;
    for (String k : keys) f = BFacets.make(f, BFacets.make(k, BBoolean.TRUE));
    return f;
  }

  private SfUtil() {}
}
