// Stand-in for the Niagara host API: Sys.getService found no running service of the type.
package javax.baja.sys;

public class ServiceNotFoundException extends RuntimeException
{
  public ServiceNotFoundException(String message) { super(message); }
}
