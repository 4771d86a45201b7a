package obtator.jauthentication;

import java.awt.Window;

import obtator.jclient.readonly.ReadOnlyLaunchUtils;
import obtator.jutils.AppLog;
import obtator.trader.common.tag.TagKeys;
import obtator.trader.common.url.LinkTarget;

/**
 * The SMS second factor on the event thread. Without a server message it asks how the code is to
 * be delivered (SMS or voice) and requests it; with the server's SMS step it asks for the code
 * that was sent and returns it.
 */
class SmsRequestTask implements Runnable {

    private final int channelId;
    private final AuthListener listener;
    private final AuthChannel channel;
    private final AuthClient client;
    private final AuthenticationProtocol protocol;
    private final SmsSecurityCodeMessage message;

    SmsRequestTask(int channelId, AuthListener listener, AuthChannel channel, AuthClient client,
            AuthenticationProtocol protocol, SmsSecurityCodeMessage message) {
        this.channelId = channelId;
        this.listener = listener;
        this.channel = channel;
        this.client = client;
        this.protocol = protocol;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            Window window = DialogUtil.getCurrentWindow();
            SmsSecurityCodeMessage reply;
            if (message == null) {
                int methods = DeliveryMethod.SMS.code() | DeliveryMethod.VOICE.code();
                AuthResult choice = DialogUtil.showModalDialog(window, TagKeys.SECOND_FACTOR_AUTH.getTranslated(), methods);
                if (choice == null || choice.isCanceled()) {
                    listener.onCanceled();
                    return;
                }
                reply = new SmsSecurityCodeMessage(4, Integer.toString(protocol.getTokenSubType()));
                reply.setDeliveryMethod(choice.getAnswer());
            } else {
                AppLog.v("Code sent, valid for " + SmsSecurityCodeMessage.getTokenTimeout(message) + " s");
                AuthConfig3 config = new AuthConfig3().setReadOnly(ReadOnlyLaunchUtils.canLoginReadOnly(client));
                AuthResult code = DialogUtil.showDialog(window, TagKeys.SMS_DIALOG_PHONE_INFO.getTranslated(),
                        LinkTarget.SECOND_FACTOR_HELP, config);
                if (code == null || code.isCanceled()) {
                    listener.onCanceled();
                    return;
                }
                if (code.isReadOnlyRequested()) {
                    ReadOnlyLaunchUtils.completeReadOnlyLogin(client, protocol, listener, channel, channelId);
                    return;
                }
                reply = new SmsSecurityCodeMessage(4, code.getAnswer());
                reply.setDeliveryMethod(message.getDeliveryMethod());
                SmsSecurityCodeMessage.applyVersion(reply, SmsSecurityCodeMessage.getVersion2(message));
            }
            channel.prepareResponse();
            listener.sendMessage(channelId, reply);
        } catch (Exception e) {
            AppLog.error(e);
            listener.onCanceled();
        }
    }
}
