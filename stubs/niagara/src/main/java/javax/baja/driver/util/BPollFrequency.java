// Stand-in for the Niagara host API: how often a pollable is polled (the scheduler's rates).
package javax.baja.driver.util;

import javax.baja.sys.BSimple;

public final class BPollFrequency extends BSimple
{
  public static final BPollFrequency fast = new BPollFrequency("fast");
  public static final BPollFrequency normal = new BPollFrequency("normal");
  public static final BPollFrequency slow = new BPollFrequency("slow");

  private BPollFrequency(String tag) { this.tag = tag; }

  @Override
  public String toString() { return tag; }

  private final String tag;
}
