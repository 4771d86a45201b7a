/*
 * Builds a version 38 NS_NEWCOMMPORTTYPE message. It serializes as the header, the publishISVST
 * tag and, outside test mode, the ISV session's user id, session token and issue time, each ended
 * by ';'.
 */
package obtator.jauthentication;

import obtator.iserver.IsvSession;

/**
 * Publish Integration ISVST message to NS
 */
@Deprecated
public class PublishIsvStMessage extends NsMessage {

    private static final String PUBLISH_TAG = "publishISVST";

    /** ISVSession token */
    private IsvSession isvSession;

    /**
     * Constructor.
     * 
     * @param isvSession
     *            ISV session
     */
    public PublishIsvStMessage(IsvSession isvSession) {

        super(NsMessageType.NS_NEWCOMMPORTTYPE, 38);
        this.isvSession = isvSession;

    }

    @Override
    public String serialize() {
      final boolean test = AuthMessageBase.isTestMode();
      StringBuffer sb = new StringBuffer(super.serialize());
      sb.append(PUBLISH_TAG);
      sb.append(';');
      // In test mode, or when there is no session, only the tag is written, so a null session
      // serializes to just the tag.
      if (!test && isvSession != null) {
        sb.append(isvSession.getUserId());
        sb.append(';');
        sb.append(isvSession.getSessionToken());
        sb.append(';');
        sb.append(isvSession.getIssuedAt());
        sb.append(';');

      }
      return sb.toString();
    }

    @Override
    public String toString() {
        return serialize();
    }
}
