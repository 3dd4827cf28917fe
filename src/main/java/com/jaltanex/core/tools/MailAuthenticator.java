/*
 * Gives JavaMail a fixed username and password whenever a session asks for authentication,
 * returning the constructor's values unchanged on every request.
 */
package com.jaltanex.core.tools;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MailAuthenticator extends Authenticator {
	private  String username ="";
	private  String password ="";
	
	public  MailAuthenticator(String username, String password){
		 this.username = username;
		 this.password = password;
	}
	
	@Override
	protected PasswordAuthentication getPasswordAuthentication() { 
		return new PasswordAuthentication(username,password);
	}
}
