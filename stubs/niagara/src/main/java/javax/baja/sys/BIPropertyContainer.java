// Stand-in for the Niagara host API: something that holds properties.
package javax.baja.sys;

public interface BIPropertyContainer
{
  SlotCursor<Property> getProperties();
}
