// Stand-in for the Niagara host API: a value with an ordinal.
package javax.baja.sys;

public interface BEnum
{
  int getOrdinal();
}
