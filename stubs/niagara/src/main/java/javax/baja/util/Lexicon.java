// Stand-in for the Niagara host API: the text resources of a module (none ship with this project).
package javax.baja.util;

public final class Lexicon
{
  public static Lexicon make(Class<?> cls) { return new Lexicon(); }

  private Lexicon() {}
}
