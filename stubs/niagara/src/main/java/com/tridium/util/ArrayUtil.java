// Stand-in for the Niagara host API: array helpers.
package com.tridium.util;

import java.util.Arrays;

public final class ArrayUtil
{
  /** A copy of the array, of the same component class, with the item appended. */
  public static Object[] addOne(Object[] array, Object item)
  {
    Object[] result = Arrays.copyOf(array, array.length + 1);
    result[array.length] = item;
    return result;
  }

  private ArrayUtil() {}
}
