// Stand-in for the Niagara host API: the result of work posted for later.
package javax.baja.util;

public interface IFuture
{
}
