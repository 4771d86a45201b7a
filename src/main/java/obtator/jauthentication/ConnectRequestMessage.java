/*
 * Builds the NS_CONNECT_REQUEST line. The constructor takes the user, the booleans and the
 * authentication parameters, and also everything the AuthMessenger reports: token info, port type,
 * ISV session, launcher flags, extra data, client tag and info, and BEE user. serialize appends
 * the user name, then the flag word from buildFlags, then optional fields. Two shared switches in
 * AuthMessageBase decide what is written: production mode gates every optional field except the
 * BEE user, and test mode makes buildFlags return the version in place of a flag word. The
 * constructor may itself change test mode, and both switches are read again at serialization time.
 * formatHexTime and describeBits are standalone helpers, one for hex time stamps and one for
 * reading a flag word back.
 */
package obtator.jauthentication;

import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.IsvSession;
import obtator.iserver.ServerBridgeLocator;
import obtator.jclient.BeeUser;
import obtator.jutils.AppLog;
import obtator.jutils.StringUtil;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.TwsLinkTarget;

/**
 * Connect request message (NS_CONNECT_REQUEST).
 */
public class ConnectRequestMessage extends NsMessage
{

    private static final Logger LOG = LogManager.getLogger(ConnectRequestMessage.class);

    //  Flags used in NsConnectRequestMessage
    private static final int OK_TO_REDIRECT     = (1 << 0);

    /** Set if using CTCI. */
    private static final int IS_CTCI            = (1 << 1);
    /**
     * Each constant here and above is one bit of the flag word written after the user name. In
     * production a field tied to a bit is appended only when that bit is set; for example,
     * okToRedirect, ctci and VERSION_PRESENT together give 1 | 2 | 8 = 11.
     */
    private static final int COMBINED_CTCI      = (1 << 2);
    private static final int VERSION_PRESENT    = (1 << 3);
    private static final int HAS_SOFT_TOKEN     = (1 << 4);
    private static final int HAS_HARDWARE_INFO  = (1 << 5);
    private static final int HAS_PERMANENT_TOKEN = (1 << 6);
    private static final int HAS_PORT_TYPE      = (1 << 7);
    private static final int HAS_API_INFO       = (1 << 8);
    private static final int HAS_RST_TOKEN      = (1 << 10);
    private static final int I_SERVER           = (1 << 11);
    private static final int HAS_EXTRA_DATA     = (1 << 12);
    private static final int PAPER_CONNECT      = (1 << 13);
    private static final int FLAG_32768         = (1 << 15);
    private static final int HAS_SECRET         = (1 << 17);
    private static final int FLAG_262144        = (1 << 18);
    private static final int CLIENT_USE_SSL     = (1 << 19);
    private static final int HAS_CLIENT_INFO    = (1 << 20);
    private static final int HAS_CLIENT_TAG     = (1 << 21);
    private static final int HAS_TST_TOKEN      = (1 << 22);
    private static final int HAS_KEEP_TOKENS    = (1 << 23);
    private static final int PIN_REQUIRED       = (1 << 24);
    private static final int HAS_BEE_USER       = (1 << 25);

    /**
     * Thresholds compared against version or effectiveVersion; launcherVersion also returns some
     * of them directly.
     */
    private static final int VERSION_7   = 7;
    private static final int VERSION_8   = 8;
    @Deprecated
    private static final int VERSION_0   = 0;
    private static final int VERSION_9   = 9;
    private static final int VERSION_12  = 12;
    private static final int VERSION_14  = 14;
    private static final int VERSION_16  = 16;
    private static final int VERSION_17  = 17;
    private static final int VERSION_18  = 18;
    private static final int VERSION_19  = 19;
    private static final int VERSION_20  = 20;
    private static final int VERSION_21  = 21;
    private static final int VERSION_22  = 22;
    private static final int VERSION_23  = 23;
    private static final int VERSION_24  = 24;
    private static final int VERSION_25  = 25;
    private static final int VERSION_26  = 26;
    private static final int VERSION_27  = 27;

    /**
     * Exposes 20, the lowest value launcherVersion returns in production.
     */
    public static final int PUBLIC_VERSION_20 = VERSION_20;

    //      The user name.
    private final String userName;

    /** Sent as OK_TO_REDIRECT. */
    private final boolean okToRedirect;

    /** Sent as IS_CTCI. */
    private final boolean ctci;

    /** Authentication parameters. */
    private final AuthParameters authParams;

    /** A reference to a
     * {@link TokenInfo} object. */
    private final TokenInfo tokenInfo;

    private final String portType;

    /** Requests launcher version 26. */
    private final boolean launcher26;

    /** Sent as I_SERVER. */
    private final boolean iServer;

    /** Requests launcher version 21. */
    private boolean launcher21;

    /** Sent as FLAG_32768. */
    private final boolean flag32768;
    /**
     * Chosen by selectIfDifferent from the negotiated and requested versions. It is returned by
     * getFlags, written when COMBINED_CTCI is set, and in test mode returned whole as the flag
     * word.
     */
    private final int  version;
    /**
     * Equals version in production when version is non-zero, otherwise getVersion(). It gates
     * HAS_EXTRA_DATA, HAS_SECRET and CLIENT_USE_SSL.
     */
    private final int  effectiveVersion;
    /**
     * Example: outside production, version 27 is odd and sets the flag while 26 does not; in
     * production 26 sets it as well.
     */
    private final boolean combinedCtci;
    /**
     * Adds PAPER_CONNECT to the flags when true.
     */
    private final boolean mapProdToPaper;

    /**
     * Flagged only when non-null and effectiveVersion is at least 17, and written as it is.
     */
    private final String extraData;

    /**
     * Written as Base64 of its default-charset bytes, only when it is non-empty and the version
     * and bridge or link-target checks in buildFlags pass.
     */
    private final String secret;
    /**
     * Adds FLAG_262144 only when ctci is false.
     */
    private final boolean flag262144;

    /** Requests launcher version 24. */
    private final boolean launcher24;

    /** Sent as CLIENT_USE_SSL. */
    private final boolean clientUseSsl;

    /** BEE tag. */
    private final String clientTag;
    /** BEE info. */
    private final String clientInfo;

    /**
     * Copied from authParams at construction, so later changes to the parameters do not alter
     * PIN_REQUIRED.
     */
    private final boolean pinRequired;

    /** BEE user. */
    private final BeeUser beeUser;

    /** ISVSession token */
    private final IsvSession isvSession;


    /**
     * Returns the selected version, not a mask of the flag constants; buildFlags builds that mask
     * separately.
     */
    @Override
    public int getFlags() {
        return version;
    }

    /**
     *  Constructor.
     * @param okToRedirect   Sent as OK_TO_REDIRECT.
     * @param ctci   Sent as IS_CTCI.
     * @param authParams   The authentication parameters.
     * @param secret   The client secret.
     */
    public ConnectRequestMessage(int requestedVersion, int negotiatedVersion, String userName, boolean okToRedirect, boolean ctci, AuthParameters authParams,
            boolean iServer, boolean flag32768, AuthMessenger authMessenger, boolean flag262144, String secret) {
        // The requested version goes to the superclass; negotiatedVersion is used only to pick
        // version.
        super(NsMessageType.NS_CONNECT_REQUEST,
                requestedVersion);
        // Production mode is read once here and fixes the tokenInfo default, effectiveVersion and
        // combinedCtci for the life of the message.
        final boolean prod = AuthMessageBase.isProduction();

        // The messenger's getters are called once here, so the booleans and strings taken from it
        // stay fixed afterwards.
        final TokenInfo tokenInfo = authMessenger.getTokenInfo();
        final String portType = authMessenger.getPortType();


        this.userName = userName;
        this.flag32768 = flag32768;
        this.okToRedirect = okToRedirect;
        this.ctci     = ctci;
        this.authParams = authParams;
        // In production a null token info becomes TokenInfo.EMPTY, so buildFlags can call isValid
        // on it.
        this.tokenInfo = prod && tokenInfo == null ? TokenInfo.EMPTY : tokenInfo;
        this.portType = portType;
        this.isvSession = authMessenger.getSession();

        launcher26 = authMessenger.isLauncher26();
        launcher21 = authMessenger.isLauncher21();
        this.iServer = iServer;

        this.version   = selectIfDifferent(negotiatedVersion, requestedVersion);
        this.effectiveVersion = prod && this.version != 0 ? this.version : getVersion();
        // In production any non-zero version sets the combined CTCI flag, otherwise only odd versions do.
        this.combinedCtci = prod ? this.version != 0 : (this.version & 1) != 0;
        this.mapProdToPaper = authMessenger.isMapProdToPaper();

        this.extraData = authMessenger.getExtraData();
        this.secret = secret;

        this.flag262144 = flag262144;

        this.launcher24 = authMessenger.isLauncher24();
        this.clientUseSsl = authMessenger.isClientUseSsl();

        this.clientTag = authMessenger.getClientTag();
        this.clientInfo = authMessenger.getClientInfo();

        this.pinRequired = this.authParams.isPinRequired();

        this.beeUser = authMessenger.getUser();
        if (beeUser != null) {
            LOG.debug("BEE User sent in NSConnectRequest: {}", beeUser);
        }

        // When a test context exists, test mode is switched on outside production and off in
        // production. buildFlags and hasBits read that setting later.
        if ( StringUtils.getTestContext() != null ) {
            AuthMessageBase.setTestMode(!prod);
        }

    }

    /**
     * Computes the value written after VERSION_PRESENT. Outside production it is 1 with an active
     * server bridge and 0 without. In production each Math.max yields its second argument, since
     * all are at least 20: 27 without a bridge, otherwise 26, 24 or 21 from the first launcher
     * flag set in that order, else 20.
     */
    private int launcherVersion() {
        final boolean prod = AuthMessageBase.isProduction();
        final boolean bridge = ServerBridgeLocator.getBridge().isActive();
        if (!prod) return bridge ? 1 : 0;
        if (!bridge) return Math.max(VERSION_20, VERSION_27);
        if (launcher26) return Math.max(VERSION_20, VERSION_26);
        if (launcher24) return Math.max(VERSION_20, VERSION_24);
        if (launcher21) return Math.max(VERSION_20, VERSION_21);
        return VERSION_20;
    }

    /*
     * Fields are written separated by ';'. In production the optional fields
     * follow the flags; otherwise only the BEE user may follow them.
     */
    @Override
    public String serialize()
    {

        // Starts from the header written by the superclass; every field after it ends in ';'.
        final StringBuilder sb = new StringBuilder(super.serialize());
        sb.append(this.userName);
        sb.append(';');

        // Read here rather than stored, so production mode at serialization time decides which
        // optional fields appear.
        final boolean prod = AuthMessageBase.isProduction();
        // Send the flags.
        final int flags = buildFlags();
        // In test mode this number is the version itself, so the bit tests below then test bits of
        // the version number.
        sb.append(flags);
        sb.append(';');

        // The field order is fixed: version, launcher version, token info, port type, ISV session,
        // extra data, secret, client info, client tag, keep tokens, then BEE user.
        if ( prod && (flags & COMBINED_CTCI) > 0 ) {
            // Append the client version.
            sb.append(this.version);
            sb.append(';');
        }

        if ( prod && (flags & VERSION_PRESENT) > 0 ) {
            // Append launcher version.
            final int launcherVersion = launcherVersion();
            LOG.debug("Launcher version: {}", launcherVersion);
            sb.append(launcherVersion);
            sb.append(';');
        }

        // Token info and port type pass through StringUtils.toSafeString; extra data, client info
        // and client tag are appended as they are.
        if ( prod && (flags & HAS_HARDWARE_INFO) > 0 ) {
            // Append the token info.
            sb.append(StringUtils.toSafeString(this.tokenInfo));
            sb.append(';');
        }

        if ( prod && (flags & HAS_PORT_TYPE) > 0 ) {
            // Append the portType
            sb.append(StringUtils.toSafeString(this.portType));
            sb.append(';');
        }

        // The three session fields are written together. With no session they become two empty
        // fields and 0, although buildFlags sets this bit only when a session exists.
        if ( prod && (flags & HAS_API_INFO) > 0 ) {
            // ISV session: user id, session token and issue time
            sb.append(isvSession == null ? "" : StringUtils.toSafeString(isvSession.getUserId()));
            sb.append(';');

            sb.append(isvSession == null ? "" : StringUtils.toSafeString(isvSession.getSessionToken()));
            sb.append(';');

            sb.append(Long.toString(isvSession == null ? 0L : isvSession.getIssuedAt()));
            sb.append(';');
        }

        if ( prod && (flags & HAS_EXTRA_DATA) > 0 ) {
            sb.append(extraData);
            sb.append(';');
        }

        if ( prod && (flags & HAS_SECRET) > 0 ) {
            sb.append(CipherUtil.toBase64(secret.getBytes()));
            sb.append(';');
        }

        if ( prod && (flags & HAS_CLIENT_INFO) > 0 ) {
            sb.append(clientInfo);
            sb.append(';');
        }

        if ( prod && (flags & HAS_CLIENT_TAG) > 0 ) {
            sb.append(clientTag);
            sb.append(';');
        }

        // Written as the long from authParams; buildFlags sets this bit only when that value is
        // not Long.MAX_VALUE.
        if ( prod && (flags & HAS_KEEP_TOKENS) > 0 ) {
            sb.append(authParams.getKeepTokens());
            sb.append(';');
        }

        // Outside production the BEE user is sent when COMBINED_CTCI is set.
        if ( (flags & (prod ? HAS_BEE_USER : COMBINED_CTCI)) > 0 ) {
            // Example outside production in test mode with version 4: the flag word is 4, bit 2
            // (COMBINED_CTCI) is set, so the server and user are written.
            sb.append(beeUser.getServer());
            sb.append(';');
            sb.append(beeUser.getUser());
            sb.append(';');
        }

        return sb.toString();
    }

    /**
     * Builds the flag word from the fields captured in the constructor. Outside test mode each
     * condition adds its own bit independently, so several token bits can be set together. In test
     * mode no bit is added, and the version is returned before HAS_BEE_USER is considered.
     */
    private int buildFlags() {
        final boolean test = AuthMessageBase.isTestMode();
        int flags = 0;

        if ( !test &&
                combinedCtci ) {
            flags |= COMBINED_CTCI;
        }

        if ( !test &&
                okToRedirect ) {
            flags |= OK_TO_REDIRECT;
        }

        if ( !test &&
                ctci ) {
            flags |= IS_CTCI;
        }

        // When authParams reports any token, each token check below adds its own bit. Otherwise
        // the single token type picks at most one bit in the else branch.
        if ( !test &&
                authParams.hasAnyToken() ) {
            if ( authParams.hasSoftToken() )
                flags |= HAS_SOFT_TOKEN;

            if ( authParams.hasPermSoftToken() )
                flags |= HAS_PERMANENT_TOKEN;

            if ( authParams.hasTwsRoToken() )
                flags |= HAS_RST_TOKEN;

            // API info needs both the token and an ISV session, since serialize writes the
            // session's fields under this bit.
            if ( authParams.hasApiInfoToken() ) {
                if ( isvSession != null ) {
                    flags |= HAS_API_INFO;
                }
            }

            if ( authParams.hasTouchSoftToken() )
                flags |= HAS_TST_TOKEN;
        } else if ( !test ) {
            // Without tokens the flag follows the token type.
            final TokenType type = authParams.getTokenType();
            if ( type == TokenType.SOFT )
                flags |= HAS_SOFT_TOKEN;
            else if ( type == TokenType.PERMANENT )
                flags |= HAS_PERMANENT_TOKEN;
            else if ( type == TokenType.TWSRO )
                flags |= HAS_RST_TOKEN;
            else if ( type == TokenType.TST )
                flags |= HAS_TST_TOKEN;

            // ISV is checked apart from the chain above and, as in the token branch, also needs a
            // session.
            if ( type == TokenType.ISV ) {
                if ( isvSession != null ) {
                    flags |= HAS_API_INFO;
                }
            }
        }

        // The token info's own validity decides HAS_HARDWARE_INFO, which in production adds the
        // token info field.
        if ( !test &&
                tokenInfo.isValid() ) {
            flags |= HAS_HARDWARE_INFO;
        }

        // Set whenever test mode is off, so production output always carries the launcher version.
        if ( !test ) {
            flags |= VERSION_PRESENT;
        }

        if ( !test &&
                StringUtils.isNotEmpty(portType) ) {
            flags |= HAS_PORT_TYPE;
        }

        if ( !test &&
                iServer ) {
            flags |= I_SERVER;
        }

        // Send extra data string.
        if ( !test && extraData != null && effectiveVersion >= VERSION_17 ) {
            flags |= HAS_EXTRA_DATA;
        }

        if ( !test && mapProdToPaper ) {
            flags |= PAPER_CONNECT;
            // PAPER_CONNECT is 1 << 13 and is logged as 2000.
            AppLog.debug("mapProdToPaper: In NSConnectRequest: sending PAPER_CONNECT=0x%s",
                    new Object[]{Integer.toHexString(PAPER_CONNECT)});
        }

        if ( !test &&
                flag32768 ) {
            flags |= FLAG_32768;
        }

        if ( !test && flag262144 && !ctci ) {
            flags |= FLAG_262144;
        }

        // The secret is sent only when it is present.
        if ( !test && StringUtils.isNotEmpty(secret) && effectiveVersion >= VERSION_26 ) {
            // A secret with a high enough version still needs an active server bridge, or
            // TwsLinkTarget allowing the secret or its fallback.
            if ( ServerBridgeLocator.getBridge().isActive()
                    || TwsLinkTarget.allowsSecret()
                    || TwsLinkTarget.allowsSecretFallback() ) {
                flags |= HAS_SECRET;
            }
        }

        // Compared against CODE_28 using effectiveVersion; when set, the bit value is logged in
        // hex.
        if ( !test &&
                clientUseSsl && effectiveVersion >= CODE_28 ) {
            flags |= CLIENT_USE_SSL;
            AppLog.debug("NSConnectRequest: sending CLIENT_USE_SSL=0x%s",
                    new Object[]{Integer.toHexString(CLIENT_USE_SSL)});
        }

        // Here and below, the thresholds use version rather than effectiveVersion.
        if ( !test &&
                version >= CODE_32 ) {
            // Client info and client tag are checked separately, so either one can be sent alone.
            if ( StringUtils.isNotEmpty(clientInfo) ) {
                flags |= HAS_CLIENT_INFO;
            }

            if ( StringUtils.isNotEmpty(clientTag) ) {
                flags |= HAS_CLIENT_TAG;
            }
        }

        if ( !test ) {
            final long keepTokens = authParams.getKeepTokens();
            // A keep-tokens value of Long.MAX_VALUE leaves the bit clear. The bit also needs
            // iServer and a version of at least CODE_34.
            if ( keepTokens != Long.MAX_VALUE && iServer && version >= CODE_34 ) {
                flags |= HAS_KEEP_TOKENS;
            }
        }

        if ( !test && pinRequired ) {
            flags |= PIN_REQUIRED;
        }

        // In test mode the version is sent instead of the flags.
        if ( test ) {
            return version;
        }

        // The last bit added; it uses version, not effectiveVersion, and needs a BEE user, which
        // serialize then writes.
        if ( beeUser != null && version >= CODE_41 ) {
            flags |= HAS_BEE_USER;
        }

        return flags;
    }

    /**
     * Converts a time item to a hex format. The format is seconds in hex,
     * a decimal point, followed by milliseconds in hex.
     *
     * @param tim
     *          The time value, in ms.
     * @return A string of the hex times.
     */
    public static String formatHexTime(long tim){
        // Example in production: tim 12345 gives seconds 12 as c and fraction 345 as 159, padded
        // to four hex digits, so the result is c.0159.
        StringBuffer buf = new StringBuffer();
        boolean prod = AuthMessageBase.isProduction();
        long seconds = tim/1000;						// First seconds in hex.
        buf.append(Long.toHexString(seconds));
        buf.append(".");						// seperator
        long fracs = tim%1000;						// Fractions.
        String frc = Long.toHexString(fracs);

        // A fraction of 0 to 999 has at most three hex digits, so for non-negative tim this loop
        // runs at least once. Outside production the result is therefore the seconds, a point and
        // a single 0, such as c.0.
        for (int i=0, lim=4-frc.length(); i<lim; i++) {
            buf.append("0");

            // Outside production a single pad digit ends the string.
            if (!prod) {
                return new String(buf);
            }
        }

        buf.append(frc);
        return new String(buf);
    }

    /**
     * Returns true if the given flags include the specified bits.
     */
    private static boolean hasBits(int bits, int mask) {
        final boolean test = AuthMessageBase.isTestMode();
        int bit = bits;
        bit &= mask;

        // Outside test mode the result is true only when every bit of mask is set in bits. In test
        // mode the lowest bit of the masked value decides, so only a mask containing bit 0
        // (OK_TO_REDIRECT) can give true.
        if (!test) {
            bit = (bit == mask) ? 1:0;
        }

        return (bit & 1) != 0;
    }

    /**
     * Builds a readable description of a flag word, decoding ten of the flags through hasBits, so
     * the result follows test mode too.
     */
    static String describeBits(int bits) {
        final boolean test = AuthMessageBase.isTestMode();
        final boolean okToRedirect    = hasBits(bits, OK_TO_REDIRECT);
        final boolean isCTCI          = hasBits(bits, IS_CTCI);
        final boolean hasSoft         = hasBits(bits, HAS_SOFT_TOKEN);
        final boolean hasTst          = hasBits(bits, HAS_TST_TOKEN);

        final boolean hasPerm         = hasBits(bits, HAS_PERMANENT_TOKEN);
        final boolean hasHardware     = hasBits(bits, HAS_HARDWARE_INFO);
        final boolean hasVersion      = hasBits(bits, VERSION_PRESENT);
        final boolean hasApiInfo      = hasBits(bits, HAS_API_INFO);
        final boolean hasTwsRo        = hasBits(bits, HAS_RST_TOKEN);
        final boolean iServer         = hasBits(bits, I_SERVER);


        // The text starts with a newline and the raw number, followed by name=value pairs in the
        // order the flags were decoded above.
        final String description = StringUtil.concat(new Serializable[]{"\n bits : ", Integer.valueOf(bits), " okToRedirect=", Boolean.valueOf(okToRedirect),
                " isCTCI=", Boolean.valueOf(isCTCI), " hasSoftToken=", Boolean.valueOf(hasSoft),
                " hasTstToken=", Boolean.valueOf(hasTst), " hasPermanentToken=", Boolean.valueOf(hasPerm),
                " hasRstToken=", Boolean.valueOf(hasTwsRo), " hasHardwareInfo=", Boolean.valueOf(hasHardware),
                " versionPresent=", Boolean.valueOf(hasVersion), " hasApiInfo=",
                Boolean.valueOf(hasApiInfo), " iServer=",
                Boolean.valueOf(iServer)});
        if (test) {
            StringUtils.checkValues(new int[4]);
        }
        return description;
    }

    /**
     * Returns the wire string, so printing the message runs serialize and buildFlags, including
     * their debug logging.
     */
    @Override
    public String toString()
    {
        return serialize();
    }
}
