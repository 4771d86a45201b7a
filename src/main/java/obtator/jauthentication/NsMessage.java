package obtator.jauthentication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.NumberUtils;

/**
 * Base authentication message holding a type and a version; subclasses add content through
 * getBody().
 */
public class NsMessage {
    
    private static final Logger LOG = LogManager.getLogger(NsMessage.class);
    
    /*
     * Version numbers
     */
    public static final int CODE_14 = 14;
    
    /**
     * Each CODE_n equals n; versions 37, 39 and 40 have no constant.
     */
    public static final int CODE_17 = 17;
    
    public static final int CODE_19 = 19;
    
    public static final int CODE_20 = 20;
    
    public static final int CODE_21 = 21;
    
    public static final int CODE_22 = 22;
    
    public static final int CODE_23 = 23;
    
    public static final int CODE_24 = 24;
    
    public static final int CODE_25 = 25;
    
    public static final int CODE_26 = 26;
    
    public static final int CODE_27 = 27;
    
    public static final int CODE_28 = 28;
    
    public static final int CODE_29 = 29;
    
    public static final int CODE_30 = 30;
    
    public static final int CODE_31 = 31;
    
    public static final int CODE_32 = 32;
    
    public static final int CODE_33 = 33;
    
    public static final int CODE_34 = 34;
    
    public static final int CODE_35 = 35;
    
    public static final int CODE_36 = 36;
    
    public static final int CODE_38 = 38;
    
    public static final int CODE_41 = 41;
    
    public static final int CODE_42 = 42;
    
    public static final int CODE_43 = 43;
    
    public static final int CODE_44 = 44;
    
    /**
     * The highest version supported.
     */
    public static final int MAX_VERSION = 45;
    
    // Lowest expected version; messages created with an older version log a warning.
    public static final int DEFAULT_VERSION = CODE_38;
    
    public static final int CODE_45 = 45;
    
    public int getVersion() {
        return version;
    }
    
    public NsMessageType getMessageType() {
        return messageType;
    }
    
    public int getFlags() {
        return -1;
    }
    
    public boolean isSupported() {
        return true;
    }
    
    public boolean isEnabled() {
        return true;
    }
    
    public void setVersion(final int version) {
        this.version = version;
    }
    
    public static final char SEPARATOR = ';';
    
    public static final String HEADER_PREFIX = "#%#%";
    
    /**
     * Written right after HEADER_PREFIX, so every serialized message starts with "#%#%0000".
     */
    private static final String PADDING = "0000";
    
    private final NsMessageType messageType;
    
    private int version;
    
    /**
     * @param messageType the type of the message.
     * @param version the version of the message.
     */
    public NsMessage(final NsMessageType messageType, final int version) {
        this.messageType = messageType;
        this.version = version;
        
        // Only warns; a version below 38 is still kept and used.
        if(this.version < DEFAULT_VERSION)
            LOG.warn("NS Message Version is less than the Default: version={}, class={}", this.version,
                    this.getClass().getSimpleName());
    }
    
    /**
     * Generates the body section of the serialized message. If null, this field is skipped.
     */
    protected String getBody() {
        return null;
    }
    
    public String serialize() {
        // Layout is prefix, padding, body, version, ';', type value, ';'. With no body, version 45
        // and a type value of 3 the result is "#%#%000045;3;".
        final StringBuffer buffer = new StringBuffer(HEADER_PREFIX);
        buffer.append(PADDING);
        
        final String body = getBody();
        // A null body adds nothing, and no separator divides the body from the version.
        if(body != null) buffer.append(getBody());
        
        buffer.append(version);
        buffer.append(SEPARATOR);
        buffer.append(messageType.getValue());
        buffer.append(SEPARATOR);
        
        return buffer.toString();
    }
    
    @Override
    public String toString() {
        return serialize();
    }
    
    /*
     * Static helper methods
     */
    
    public static int resolveVersion(final boolean ums, final AuthMessenger messenger,
            final AuthParameters authParameters) {
        final int defaultVersion = defaultVersion(ums, messenger);
        // No parameters or an unset minimum gives 38; otherwise the larger value wins, e.g.
        // minimum 40 gives 40 and minimum 30 gives 38.
        return authParameters == null || NumberUtils.isUnset(authParameters.getMinVersion())
                ? defaultVersion : Math.max(defaultVersion, authParameters.getMinVersion());
    }
    
    /**
     * Default version used when no minimum version is given; the arguments are not used.
     */
    private static int defaultVersion(final boolean ums, final AuthMessenger messenger) {
        return DEFAULT_VERSION;
    }
    
    /** The highest supported version. */
    private static final int maxVersion() {
        return MAX_VERSION;
    }
    
    /**
     * @return Negotiates the highest common version.
     */
    public static final int negotiateVersion(final AuthParameters authParameters) {
        final int maxVersion = maxVersion();
        // Clamps the peer's maximum into 38..45: unset gives 45, 44 gives 44, 50 gives 45, 30
        // gives 38.
        return authParameters == null || NumberUtils.isUnset(authParameters.getMaxVersion()) ? Math
                .max(DEFAULT_VERSION, maxVersion) : Math.max(DEFAULT_VERSION, Math.min(maxVersion, authParameters
                .getMaxVersion()));
    }
    
    /**
     * Returns 0 when both values are equal, otherwise the first value.
     */
    static int selectIfDifferent(final int value, final int other) {
        return value == other ? 0 : value;
    }
    
    /**
     * @param version the version number to be tested.
     * @return Whether the version is at least the default version.
     */
    public static final boolean supportsVersion(final int version) {
        return version >= DEFAULT_VERSION;
    }
    
    /**
     * @param version the version number to be tested.
     * @return Whether the version is at least 43.
     */
    public static final boolean supportsSecondaryFields(final int version) {
        return version >= CODE_43;
    }
    
    /**
     * @param version the version number to be tested.
     * @return Whether the version is at least 44.
     */
    public static final boolean supportsTertiaryFields(final int version) {
        return version >= CODE_44;
    }
    
}
