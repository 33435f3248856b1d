// Stand-in for the Niagara host API: an IP host by name or address.
package javax.baja.naming;

public final class BIpHost
{
  public BIpHost(String hostname) { this.hostname = hostname; }

  public String getHostname() { return hostname; }

  @Override
  public String toString() { return hostname; }

  private final String hostname;
}
