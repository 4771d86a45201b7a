package obtator.jauthentication;

/**
 * NS_NEWCOMMPORTTYPE message carrying a com port name.
 */
public class CommPortTypeMessage extends NsMessage
{
  /**
   * The default name for the port.
   */
  protected static final String DEFAULT_NAME = "0";

    /** The command name to indicate the Soft token tag. */
    public static final String TST_TAG = "TST";
    /** The command name to indicate the second factor is a Soft token. */
    public static final String SOFT_TAG = "ST";

  /**
   * The PIN flag is written as 1 or 0.
   */
  private static final int BIT_ONE = 1 ;
  private static final int BIT_ZERO = 0 ;

    /** The com port. */
    private final String commName;

    /** The Authorization parameters object. */
		private final AuthParameters params;

		/**
		 * Construct a message with the default port name and default parameters.
		 */
		public CommPortTypeMessage()
		{
			this(DEFAULT_NAME, new AuthParameters());
		}

		/**
		 * Construct a message with the default port name.
		 *
		 * @param params
		 *          The AuthParameters passed from the user interface.
		 */
		public CommPortTypeMessage(AuthParameters params)
		{
			this(DEFAULT_NAME, params);
		}

		/**
		 * Construct a message with a specific port name and default parameters.
		 *
		 * @param commName
		 *          The com port name.
		 */
		protected CommPortTypeMessage(String commName)
		{
			// Constructors without a version use 38.
			this(commName, 38, new AuthParameters());
		}

		/**
		 * Construct a message with a specific port name.
		 *
		 * @param commName
		 *          The com port name.
		 * @param params
		 *          The AuthParameters passed from the user interface.
		 */
		protected CommPortTypeMessage(String commName, AuthParameters params)
		{
			this(commName, 38, params);
		}

  /**
   * A convenience constructor for subclasses.
   * @param version
   * @param params
   */
  protected CommPortTypeMessage(int version, AuthParameters params)
  {
      this(DEFAULT_NAME, version, params);
    }

    /**
     * A convenience constructor for subclasses.
     * @param commName
     * @param version
     * @param params
     */
    protected CommPortTypeMessage(String commName, int version, AuthParameters params)
    {
      // params is read only from version 31 in production, or from version 27 outside it.
      super(NsMessageType.NS_NEWCOMMPORTTYPE, version);

        this.commName = commName;

        this.params=params;
}


  /**
   * Example: default name at version 38 in production gives "0;;<expiry>;<pin>;" after the header.
   * Outside production, the same gives "0;<pin>;".
   */
  @Override
  public String serialize()
  {
      StringBuffer sb = new StringBuffer(super.serialize());

      final boolean prod = AuthMessageBase.isProduction();

      sb.append(commName);
      sb.append(';');

      final int version = this.getVersion();

if (prod && version >= 27) {
    // An empty field still adds its ';', so later fields keep their slots.
    sb.append("");
    sb.append(';');
}

if (prod && version >= 31) {
    // Send the expiry.
    sb.append(this.params.getExpiry());
    sb.append(';');
}

// Outside production the PIN flag follows directly from version 27.
if (version >= (prod ? 35 : 27)) {

    final boolean tst = this.params.hasPinTst();
    sb.append(tst ? BIT_ONE : BIT_ZERO);
    sb.append(';');
}
      return sb.toString();
  }

  @Override
  public String toString()
  {
      return serialize();
  }

}
