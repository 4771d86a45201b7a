/*
 * Interface a login screen implements so login logic can read its mode and fields, switch its busy
 * and enabled states, run work later, and be told of success or closing, without depending on a
 * concrete window class.
 */
package obtator.jclient;

import java.awt.Window;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import obtator.jclient.login.LoginMode;

public interface LoginView {
	
	public LoginMode getLoginMode();

	public void clearFields();
	
	public void setBusy(boolean isBusy);
	
	public void setEnabled(boolean b);
	
	public JPasswordField getPasswordField();
	
	public Window getParentWindow();
	
	public JTextField getUserField();
	
	public boolean isLoggingIn();

	public void resetLogin();
	
	public void setUser(String user);
	
	public void runLater(Runnable r);
	
	public void onLoginSuccess();
	
	public void closeView();
}
