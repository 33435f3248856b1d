// Stand-in for the Niagara host API: the rows and columns a manager shows, and its selection;
// toString gives the table as text, one line per row.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javax.baja.sys.BComponent;

public final class MgrTable
{
  MgrTable(MgrColumn[] columns, BComponent[] rows)
  {
    this.columns = columns;
    this.rows = rows;
  }

  public String getCellText(int row, int column) { return columns[column].toText(rows[row]); }

  public void select(int... indexes)
  {
    selection.clear();
    for (int i : indexes) selection.add(rows[i]);
  }

  public BComponent[] getSelectedComponents() { return selection.toArray(new BComponent[0]); }

  @Override
  public String toString()
  {
    StringJoiner text = new StringJoiner("\n");
    StringJoiner head = new StringJoiner(" | ");
    for (MgrColumn c : columns) head.add(c.getDisplayName());
    text.add(head.toString());
    for (int r = 0; r < rows.length; r++)
    {
      StringJoiner line = new StringJoiner(" | ");
      for (int c = 0; c < columns.length; c++) line.add(getCellText(r, c));
      text.add(line.toString());
    }
    return text.toString();
  }

  private final MgrColumn[] columns;
  final BComponent[] rows;
  private final List<BComponent> selection = new ArrayList<>();
}
