// Stand-in for the Niagara host API: something the poll scheduler polls.
package com.tridium.ndriver.poll;

import javax.baja.driver.util.BPollFrequency;

public interface BINPollable
{
  void doPoll();

  BPollFrequency getPollFrequency();
}
