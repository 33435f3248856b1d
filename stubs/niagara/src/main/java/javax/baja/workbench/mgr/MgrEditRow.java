// Stand-in for the Niagara host API: the row of a new component being made from a learned entry.
package javax.baja.workbench.mgr;

public class MgrEditRow
{
}
