/*
 * Holds the shared Tag constants that supply user-facing text, one per translation key. They are
 * grouped loosely by screen: session conflicts, connectivity and certificate errors, second-factor
 * and security-code dialogs, paper and demo account errors, the login form, settings and runtime
 * checks. Each Tag is created once when the class loads and its key is final, so the constants can
 * be shared freely. The actual text is looked up later, through resolve or getTranslated, on each
 * use.
 */
package obtator.trader.common.tag;

public class TagKeys
{
	/**
	 * "NULL" is looked up as an ordinary translation key; the constant itself is a non-null Tag.
	 */
	public static final Tag NULL_TAG = new Tag("NULL");

	public static final Tag OK_TAG = new Tag("OK");

	/**
	 * These are session-conflict messages and the actions offered for them: hand off the login,
	 * move authentication, disconnect the other session, reconnect or exit.
	 */
	public static final Tag COMPETING_SESSION_MSG = new Tag("Competing_session_msg");
	public static final Tag COMPETING_SESSION_SWITCH_MSG = new Tag("Competing_session_switch_to_rw_msg");
	public static final Tag TRADING_LOGIN_HANDOFF = new Tag("Trading_Login_Handoff");
	public static final Tag TRANSFER_AUTH_TO_OTHER_SESSION = new Tag("Transfer_Authentication_To_Other_Session");
	public static final Tag DISCONNECT_OTHER_SESSION = new Tag("Disconnect_Other_Session");
	public static final Tag EXIT_APPLICATION	= new Tag("Exit_Application");
	public static final Tag IP_CONNECTED = new Tag("IP_connected");
	public static final Tag APPLY = new Tag("Apply");
	public static final Tag CANCEL = new Tag("Cancel");
	public static final Tag CONTINUE_LOGIN = new Tag("Continue_Login");
	public static final Tag RECONNECT_THIS_SESSION = new Tag("Reconnect_This_Session");
	public static final Tag OPEN_KEYBOARD = new Tag("Open_keyboard");
	public static final Tag CLOSE_KEYBOARD = new Tag("Close_keyboard");
	public static final Tag EXISTING_SESSION_DETECTED = new Tag("Existing_session_detected");
	public static final Tag OTHER_SESSION_CONVERTED_RW = new Tag("Your_other_session_was_converted_to_read_write");
	public static final Tag SYSTEM_STATUS = new Tag("ib_system_status");
	public static final Tag DOWNLOADING_TWS_JARS = new Tag("Downloading_tws_jars");
	public static final Tag UNKNOWN = new Tag("Unknown");
	public static final Tag ACCESSIBLE = new Tag("Accessible");
	public static final Tag NOT_ACCESSIBLE = new Tag("Not_Accessible");
	public static final Tag UNAVAILABLE = new Tag("Unavailable");
	public static final Tag LOADING = new Tag("Loading");
	public static final Tag RELOGIN = new Tag("Relogin");
	/**
	 * These are relogin prompts, including the confirmation used after a lost connection.
	 */
	public static final Tag RELOGIN_REQUIRED = new Tag("Relogin_Is_Required");
	public static final Tag CONNECTION_LOST_CONFIRM_RELOGIN_MSG = new Tag("Connection_Lost_Confirm_Relogin_Msg");
	/**
	 * These are connectivity failures; the two certificate keys separate a certificate found
	 * expired from one not yet valid.
	 */
	public static final Tag SECURE_CONNECTION_FAILED = new Tag("Unable_to_establish_secure_connection");
	public static final Tag CERT_EXPIRED_CLOCK_OFF = new Tag("certificate_expired_system_time_possibly_off");
	public static final Tag CERT_NOT_YET_VALID_CLOCK_OFF = new Tag("certificate_not_yet_valid_system_time_possibly_off");
	public static final Tag NO_HTTPS_CONNECTIVITY = new Tag("No_HTTPS_Connectivity");
	public static final Tag NO_INTERNET_CONNECTIVITY = new Tag("No_Internet_Connectivity");
	/**
	 * Keys ending in HTML and their plain counterparts are separate entries, and each resolves on
	 * its own.
	 */
	public static final Tag ENTER_READ_ONLY = new Tag("Enter_Read_Only");
    public static final Tag ENTER_READ_ONLY_INFO = new Tag("Enter_Read_Only_Info");
	public static final Tag WAITING_NOTE = new Tag("Waiting_Note");
	public static final Tag WAITING_NOTE_HTML = new Tag("Waiting_Note_HTML");
	public static final Tag SSL_CONNECTION_UNAVAILABLE = new Tag("SSL_connection_not_available");
	/**
	 * These are second-factor and security-code dialog texts, including the choice of delivery by
	 * text or voice.
	 */
	public static final Tag PASSCODE_CARD_TITLE = new Tag("Passcode_Card_Title");
	public static final Tag PASSCODE_TEXT = new Tag("Passcode_Text");
	public static final Tag SECOND_FACTOR_AUTH = new Tag("Second_Factor_Auth");
	public static final Tag SMS_DIALOG_PHONE_INFO = new Tag("SMS_Dialog_Phone_Text_Info");
	public static final Tag SMS_DIALOG_ENTER_CODE_INFO_APP_NAME = new Tag("SMS_Dialog_Enter_Code_Info_with_app_name");
	public static final Tag PICK_DELIVERY_METHOD = new Tag("Pick_your_delivery_method");
	public static final Tag REQUEST_NEW_SECURITY_CODE = new Tag("Request_new_Security_Code");
	public static final Tag SECURITY_CODE_DIALOG_TITLE = new Tag("Security_code_dialog_title");
	public static final Tag TEXT = new Tag("Text");
	public static final Tag VOICE = new Tag("Voice");
    /**
     * Modern_ keys are distinct entries from their older counterparts and are not variants picked
     * by resolve; only the __WB suffix is chosen automatically.
     */
    public static final Tag MODERN_SMS_DIALOG_PHONE_TEXT = new Tag("Modern_SMS_Dialog_Phone_Text");        
    public static final Tag SMS_DIALOG_PHONE_DETAILED_INFO = new Tag("SMS_Dialog_Phone_Text_Detailed_Info");
    public static final Tag MODERN_ENTER_READ_ONLY_TEXT_HTML = new Tag("Modern_Enter_Read_Only_Text_HTML");

	public static final Tag HANDY_TRADER = new Tag("Handy_Trader");

	/**
	 * This key is an upper-case abbreviation rather than a phrase; it resolves like any other key.
	 */
	public static final Tag BRAND_NAME = new Tag("IBKR");
	public static final Tag TRY_AGAIN = new Tag("Try_Again");
	public static final Tag DEMO_USER_NOT_ALLOCATED = new Tag("Demo_user_is_not_allocated");
	public static final Tag DEMO_USER_NOT_ALLOCATED_RECONNECT = new Tag("Demo_user_is_not_allocated_reconnect");
	public static final Tag DEMO_USER_NOT_ALLOCATED_DIALOG_HEADER = new Tag("Demo_user_is_not_allocated_dialog_header");
	/**
	 * These account-choice and login error keys are upper-case, and lookup uses them exactly as
	 * written.
	 */
	public static final Tag PROD_PAPER_INVALID_CHOICE = new Tag("PROD_PAPER_INVALID_CHOICE");
	public static final Tag NO_PAPER_MAPPING = new Tag("NO_PAPER_MAPPING");
	public static final Tag MULTIPLE_PAPER_ERROR = new Tag("MULTIPLE_PAPER_ERROR");
	public static final Tag PAPER_TRADING_NOT_ALLOWED = new Tag("PAPER_TRADING_NOT_ALLOWED");
	/**
	 * Both of these constants reuse the PAPER_TRADING_NOT_ALLOWED key, so all three names resolve
	 * to the same text.
	 */
	public static final Tag PAPER_TRADING_NOT_ALLOWED_ALT = new Tag("PAPER_TRADING_NOT_ALLOWED");
	public static final Tag PAPER_TRADING_NOT_ALLOWED_SECOND = new Tag("PAPER_TRADING_NOT_ALLOWED");
	public static final Tag UNCONFIRMED_EMAIL = new Tag("UNCONFIRMED_EMAIL");
	public static final Tag UNEXPECTED_PASSWORD = new Tag("UNEXPECTED_PASSWORD");
	public static final Tag PROD_INVALID_FOR_PREVIEW = new Tag("PROD_INVALID_FOR_PREVIEW");
	public static final Tag HELP = new Tag("Help");
	public static final Tag NEED_LONG_USER_NAMES_SUPPORT = new Tag("Need_support_of_long_user_names");
	public static final Tag SERVER_NO_LONG_USER_NAMES = new Tag("Server_does_not_support_long_user_names");

	// Second-factor device
	public static final Tag SELECT_SECOND_FACTOR_DEVICE = new Tag("Select_second_factor_device");
	/**
	 * These cover second-factor device selection and the mobile authenticator prompts.
	 */
	public static final Tag CHANGE_DEVICE = new Tag("Change_Device");
	public static final Tag START_USING_AUTH_APP = new Tag("Start_Using_IB_Key");
	public static final Tag MOBILE_APP = new Tag("IBKR_Mobile_App");
	public static final Tag AUTH_APP_TWO_FACTOR_INFO = new Tag("IB_Key_provides_two_factor_Authentication");
	public static final Tag WHITE_LABEL_BRAND = new Tag("White_Label_Brand");
	public static final Tag INFO_LINK = new Tag("Info_Link");
	public static final Tag SECURITY_CODE_HELP_HTML = new Tag("Security_Code_Help_HTML");
	/**
	 * Four ordered levels share the Disaster_ prefix; each is a separate key.
	 */
	public static final Tag DISASTER_PRIMARY = new Tag("Disaster_Primary");
	public static final Tag DISASTER_SECONDARY = new Tag("Disaster_Secondary");
	public static final Tag DISASTER_TERTIARY = new Tag("Disaster_Tertiary");
	public static final Tag DISASTER_QUATERNARY = new Tag("Disaster_Quaternary");



	
	/**
	 * These are login form labels, plus the toggle between more and fewer options.
	 */
	public static final Tag USERNAME = new Tag("Username");
	public static final Tag PASSWORD = new Tag("Password");
	public static final Tag LIVE_TRADING = new Tag("Live_Trading");
	public static final Tag PAPER_TRADING = new Tag("Paper_Trading");
	public static final Tag NO_USER_NAME = new Tag("No_user_name");
	public static final Tag MORE_OPTIONS = new Tag("More_Options");
	public static final Tag FEWER_OPTIONS = new Tag("Fewer_Options");
    /**
     * These are settings fields: channel, colour theme, language, proxy host and port, and SSL on
     * or off.
     */
    public static final Tag PREFERRED_CHANNEL = new Tag("Preferred_Channel");
    public static final Tag APPLY_RESTART = new Tag("Apply_Restart");
    public static final Tag COLOR_THEME = new Tag("Color_Theme");
    public static final Tag LANGUAGE = new Tag("Language");
    public static final Tag HTTP_PROXY_HOST = new Tag("HTTP_Proxy_Host");
    public static final Tag HTTP_PROXY_PORT = new Tag("HTTP_Proxy_Port");
    public static final Tag BROWSE = new Tag("Browse");
    public static final Tag SSL = new Tag("SSL");
    public static final Tag ON_ = new Tag("On_");
    public static final Tag OFF_ = new Tag("Off_");
    public static final Tag APPLE_SILICON_INCOMPATIBLE_JDK = new Tag("Apple_Silicon_Incompatible_jdk");
    public static final Tag INCOMPATIBLE_JDK_ERROR = new Tag("Incompatible_JDK_Error");
    /**
     * This key ends in _WB with one underscore, so it is its own entry. resolve on a non-standard
     * connection would look for Incompatible_JDK_Error_WB__WB and fall back to this key.
     */
    public static final Tag INCOMPATIBLE_JDK_ERROR_WB = new Tag("Incompatible_JDK_Error_WB");
    public static final Tag INCOMPATIBLE_JDK_ERROR_MULTILINE = new Tag("Incompatible_JDK_Error_Multiline");
    public static final Tag INCOMPATIBLE_JDK_ERROR_WB_MULTILINE = new Tag("Incompatible_JDK_Error_WB_Multiline");
    public static final Tag TRADER_WORKSTATION = new Tag("Trader_workstation");
    public static final Tag NEED_HELP = new Tag("Need_help");
    

    public static final Tag CHALLENGE_CODE = new Tag("Challenge_code");
    public static final Tag GO_TO_AUTHENTICATE = new Tag("Go_to_authenticate");
    /**
     * Its key differs from that of SMS_DIALOG_ENTER_CODE_INFO_APP_NAME, so the two constants name
     * separate entries.
     */
    public static final Tag SMS_DIALOG_ENTER_CODE_APP_NAME_INFO = new Tag("SMS_Dialog_Enter_Code_Info_app_name");

    private TagKeys() { } // Can't instantiate 
}
