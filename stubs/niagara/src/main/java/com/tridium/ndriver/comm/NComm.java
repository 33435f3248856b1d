// Stand-in for the Niagara host API: a driver's communication stack.
package com.tridium.ndriver.comm;

public class NComm
{
}
