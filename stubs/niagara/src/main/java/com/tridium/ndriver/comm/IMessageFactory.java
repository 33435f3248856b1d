// Stand-in for the Niagara host API: turns what the link layer received into driver messages.
package com.tridium.ndriver.comm;

public interface IMessageFactory
{
  NMessage makeMessage(LinkMessage lm) throws Exception;
}
