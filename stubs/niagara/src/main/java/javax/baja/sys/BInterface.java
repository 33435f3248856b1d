// Stand-in for the Niagara host API: marker of the framework's interfaces.
package javax.baja.sys;

public interface BInterface
{
}
