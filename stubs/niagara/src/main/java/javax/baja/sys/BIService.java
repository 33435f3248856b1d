// Stand-in for the Niagara host API: a component the station registers as a service while it runs.
package javax.baja.sys;

public interface BIService
{
  Type[] getServiceTypes();

  default void serviceStarted() throws Exception {}

  default void serviceStopped() throws Exception {}
}
