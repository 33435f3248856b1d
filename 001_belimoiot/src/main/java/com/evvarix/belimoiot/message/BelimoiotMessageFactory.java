/*
 * Message factory for the driver; makeMessage ignores the received LinkMessage and returns null
 * for it.
 */
package com.evvarix.belimoiot.message;

import com.tridium.ndriver.comm.IMessageFactory;
import com.tridium.ndriver.comm.LinkMessage;
import com.tridium.ndriver.comm.NMessage;

public class BelimoiotMessageFactory implements IMessageFactory
{
    @Override
    public NMessage makeMessage(LinkMessage lm) throws Exception
    {
        return null;
    }
}
