/*
 * Builds an NS_HEART_BEAT message at version 38 that reports itself unsupported, returns MISC as
 * its body, and serializes as the base header followed by the payload and ';'.
 */
package obtator.jauthentication;

/**
 * NsHeartBeat.
 */
public class MiscMessage extends NsMessage
{
	private final String payload;

	public MiscMessage(String payload) {
      super(NsMessageType.NS_HEART_BEAT, 38);
		    this.payload = payload;
    }

	@Override
  protected String getBody() {
	    return "MISC";
	  }

	@Override
	public boolean isSupported() {
	  return false;
	}

    @Override
    public String serialize()
    {
        final StringBuilder sb = new StringBuilder(super.serialize());
        sb.append(payload);
        sb.append(';');
        return sb.toString();
    }

    @Override
    public String toString()
    {
        return serialize();
    }
}
