// Stand-in for the Niagara host API: the address a driver message goes to.
package com.tridium.ndriver.datatypes;

import javax.baja.sys.BSimple;

public abstract class BAddress extends BSimple
{
}
