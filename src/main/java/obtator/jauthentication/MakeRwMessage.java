/*
 * Builds an NS_NEWCOMMPORTTYPE message at version 38 whose port name field is makeRW.
 */
package obtator.jauthentication;

/**
 * @see CommPortTypeMessage
 */
public class MakeRwMessage extends CommPortTypeMessage
{
  private static final String MAKE_RW = "makeRW";

  public MakeRwMessage()
  {
    super(MAKE_RW);
  }
}
