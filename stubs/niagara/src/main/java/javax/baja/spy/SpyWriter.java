// Stand-in for the Niagara host API: writes diagnostic pages.
package javax.baja.spy;

public class SpyWriter
{
}
