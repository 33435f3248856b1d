// Stand-in for the Niagara host API: the context of a get, set or toString.
package javax.baja.sys;

public interface Context
{
  /** Marks values being restored rather than set by a user. */
  Context decoding = new Context() {};
}
