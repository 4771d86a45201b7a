/*
 * Holds the settings for an authentication dialog in a mutable object whose setters each return
 * this, so calls can be chained. The constructor fills in defaults for the attempt, retry and
 * timeout counts and derives the white-label flag from the installer type. findAcceptableCandidate
 * chooses a protocol version from the candidate list, keeping only versions that
 * TokenProtocolVersion.isSecondFactor accepts. Getters and setters pass the stored references
 * through as they are, so a caller that changes the candidates list after setting it changes what
 * findAcceptableCandidate sees.
 */
package obtator.jauthentication;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.List;

import obtator.autoupdate.InstallerType;
import obtator.jutils.CollectionUtils;
import obtator.trader.common.tag.Tag;

/**
 * Builder-style holder of authentication dialog parameters.
 */
public class AuthConfig3 {
   private Tag tag;
   private String challenge;
   private boolean allowRetry;
   private boolean allowCancel;
   private boolean autoSubmit;
   private String message;
   private BufferedImage image;
   /**
    * Protocol versions offered for selection. When isProduction() is true, a null or empty list
    * makes findAcceptableCandidate return null.
    */
   private List<TokenProtocolVersion> candidates;
   private TokenProtocolVersion defaultCandidate;
   private boolean readOnly;
   private boolean skipVerify;
   private boolean whiteLabel;
   private boolean debugMode;
   /**
    * Defaults to 5 in the constructor, as does retryLimit.
    */
   private int maxAttempts;
   private int retryLimit;
   /**
    * Defaults to 3 in the constructor.
    */
   private int timeoutSeconds;

   public Tag getTag() {
      return this.tag;
   }

   public boolean isAllowRetry() {
      return this.allowRetry;
   }

   public boolean isAllowCancel() {
      return this.allowCancel;
   }

   public boolean isAutoSubmit() {
      return this.autoSubmit;
   }

   public String getMessage() {
      return this.message;
   }

   public BufferedImage getImage() {
      return this.image;
   }

   public List<TokenProtocolVersion> getCandidates() {
      return this.candidates;
   }

   public TokenProtocolVersion getDefaultCandidate() {
      return this.defaultCandidate;
   }

   public boolean isReadOnly() {
      return this.readOnly;
   }

   public boolean isSkipVerify() {
      return this.skipVerify;
   }

   public boolean isWhiteLabel() {
      return this.whiteLabel;
   }

   public boolean isDebugMode() {
      return this.debugMode;
   }

   public int getMaxAttempts() {
      return this.maxAttempts;
   }

   public int getRetryLimit() {
      return this.retryLimit;
   }

   public int getTimeoutSeconds() {
      return this.timeoutSeconds;
   }

   public String getChallenge() {
      return this.challenge;
   }

   public AuthConfig3 setChallenge(String challenge) {
      this.challenge = challenge;
      return this;
   }

   public AuthConfig3 setTag(Tag tag) {
      this.tag = tag;
      return this;
   }

   public AuthConfig3 setAllowRetry(boolean b) {
      this.allowRetry = b;
      return this;
   }

    public AuthConfig3 setAllowCancel(boolean b) {
        this.allowCancel = b;
        return this;
    }

    public AuthConfig3 setAutoSubmit(boolean b) {
        this.autoSubmit = b;
        return this;
    }

    public AuthConfig3 setReadOnly(boolean b) {
        this.readOnly = b;
        return this;
    }

    public AuthConfig3 setSkipVerify(boolean b) {
        this.skipVerify = b;
        return this;
    }

    public AuthConfig3 setWhiteLabel(boolean b) {
        this.whiteLabel = b;
        return this;
    }

    public AuthConfig3 setDebugMode(boolean b) {
        this.debugMode = b;
        return this;
    }

   public AuthConfig3 setMessage(String message) {
      this.message = message;
      return this;
   }

   public AuthConfig3 setImage(BufferedImage image) {
      this.image = image;
      return this;
   }

   /**
    * Stores the caller's list itself, not a copy, so later changes to that list are visible here.
    */
   public AuthConfig3 setCandidates(List<TokenProtocolVersion> candidates) {
      this.candidates = candidates;
      return this;
   }

   public AuthConfig3 setDefaultCandidate(TokenProtocolVersion defaultCandidate) {
      this.defaultCandidate = defaultCandidate;
      return this;
   }

   public AuthConfig3 setMaxAttempts(int maxAttempts) {
      this.maxAttempts = maxAttempts;
      return this;
   }

   public AuthConfig3 setRetryLimit(int retryLimit) {
      this.retryLimit = retryLimit;
      return this;
   }

   public AuthConfig3 setTimeoutSeconds(int timeoutSeconds) {
      this.timeoutSeconds = timeoutSeconds;
      return this;
   }

   /**
    * Constructor, sets default values.
    */
    public AuthConfig3() {
        // Fixed defaults are five attempts, five retries and a timeout of 3. Every other boolean
        // starts false and every object field starts null until a setter runs.
        boolean production = ObfuscationFlags.isProduction();
        this.maxAttempts = 5;
        this.retryLimit = 5;
        this.timeoutSeconds = 3;
        // When isProduction() is true, the installer's white-label answer is negated before it is
        // stored.
        boolean whiteLabeled = InstallerType.getInstance().isInstall4jWhiteLabeled();
        if (production) {
            whiteLabeled = !whiteLabeled;
        }

        this.whiteLabel = whiteLabeled;
    }

   /**
    * @return TokenProtocolVersion potential candidate, null if none found
    */
    public TokenProtocolVersion findAcceptableCandidate() {
        // When isProduction() is true, a null or empty list gives null. Otherwise the stream
        // returns any version that passes isValidCandidate, or null if none does. For example, [A,
        // B] where only B is second-factor gives B. With several matches, findAny does not promise
        // the first one in list order.
        boolean production = ObfuscationFlags.isProduction();
        Object candidate = this.candidates;
        if (production) {
            if (CollectionUtils.isEmpty((Collection) candidate)) {
                return null;
            }

            candidate = this.candidates.stream().filter(AuthConfig3::isValidCandidate).findAny().orElse(null);
        }

        return (TokenProtocolVersion) candidate;
    }

   /**
    * Accepts a version only if TokenProtocolVersion.isSecondFactor reports it as a second-factor
    * version.
    */
   private static boolean isValidCandidate(TokenProtocolVersion candidate) {
      return TokenProtocolVersion.isSecondFactor(candidate);
   }
}
