/*
 * Driver message that only hands its address to NMessage and adds no fields.
 */
package com.evvarix.belimoiot.message;

import com.tridium.ndriver.comm.NMessage;
import com.tridium.ndriver.datatypes.BAddress;

public class BelimoiotMessage extends NMessage
{
    public BelimoiotMessage(BAddress address)
    {
        super(address);
    }
}
