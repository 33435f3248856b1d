// Stand-in for the Niagara host API: raw bytes as the link layer carries them.
package com.tridium.ndriver.comm;

public class LinkMessage
{
}
