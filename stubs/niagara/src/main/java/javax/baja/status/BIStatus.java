// Stand-in for the Niagara host API: something with a status.
package javax.baja.status;

import javax.baja.sys.BInterface;

public interface BIStatus extends BInterface
{
  BStatus getStatus();
}
