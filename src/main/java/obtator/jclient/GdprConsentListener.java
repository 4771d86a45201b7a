package obtator.jclient;

/**
 * Listener for GDPR consent responses from the dialog.
 * Passes the response on, stores it and clears the pending GDPR question.
 * 
 */
class GdprConsentListener implements obtator.jtscomponents.ConsentAnswerListener {

    final LoginWindow owner;

    GdprConsentListener(final LoginWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onAnswer(final obtator.jtscomponents.ConsentAnswer response) {
        // The handler sees the answer before it is stored. The pending question is blanked only
        // after both steps.
        owner.controller.getGdprHandler().handle(response);
        obtator.jclient.login.LoginSettings.setGdprConsent(response.getValue());

        // clear the pending GDPR question
        obtator.jsetting.IniFile.setSingleValue("Logon", "GDPRQuestion", "");

        // Runs last, after the answer is stored and the question cleared.
        owner.updateGdprState(false);
    }
}
