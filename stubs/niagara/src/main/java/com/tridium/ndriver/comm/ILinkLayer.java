// Stand-in for the Niagara host API: the layer that carries a driver's messages. This driver talks
// HTTPS itself, so nothing here runs a link layer.
package com.tridium.ndriver.comm;

public interface ILinkLayer
{
}
