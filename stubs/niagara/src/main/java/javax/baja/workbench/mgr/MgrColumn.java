// Stand-in for the Niagara host API: a column of a manager table, which renders a row's cell as
// text. The flags (editable, unseen, ...) only matter to Workbench's editors.
package javax.baja.workbench.mgr;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

public abstract class MgrColumn
{
  protected MgrColumn(String displayName) { this.displayName = displayName; }

  public String getDisplayName() { return displayName; }

  public abstract String toText(BComponent row);

  /** Gives a new row the value of this column's cell. */
  void save(BComponent row, BValue value) { throw new UnsupportedOperationException(displayName + " is not editable"); }

  static String text(BObject v) { return v == null ? "" : v.toString(null); }

  private final String displayName;

  public static class Name extends MgrColumn
  {
    public Name() { super("Name"); }

    @Override
    public String toText(BComponent row) { return SlotPath.unescape(row.getName()); }
  }

  public static class Type extends MgrColumn
  {
    public Type() { super("Type"); }

    @Override
    public String toText(BComponent row) { return row.getType().toString(); }
  }

  /** The slot path of the row from the station root. */
  public static class Path extends MgrColumn
  {
    public Path(int flags) { super("Path"); }

    @Override
    public String toText(BComponent row)
    {
      String path = "";
      for (BComplex c = row; c.getParent() != null; c = c.getParent()) path = "/" + c.getName() + path;
      return SlotPath.unescape(path);
    }
  }

  public static class ToString extends MgrColumn
  {
    public ToString(String displayName, int flags) { super(displayName); }

    @Override
    public String toText(BComponent row) { return row.toString(null); }
  }

  public static class Prop extends PropPath
  {
    public Prop(Property prop) { this(prop, 0); }

    public Prop(Property prop, int flags) { super(new Property[] { prop }, flags); }
  }

  /** The value at the end of a chain of properties. */
  public static class PropPath extends MgrColumn
  {
    public PropPath(Property[] props, int flags)
    {
      super(props[props.length - 1].getName());
      this.props = props;
    }

    @Override
    public String toText(BComponent row)
    {
      BObject v = row;
      for (Property p : props) v = v instanceof BComplex ? ((BComplex)v).get(p.getName()) : null;
      return text(v);
    }

    @Override
    void save(BComponent row, BValue value)
    {
      BComplex c = row;
      for (int i = 0; i < props.length - 1; i++) c = (BComplex)c.get(props[i].getName());
      c.set(props[props.length - 1], value);
    }

    private final Property[] props;
  }
}
