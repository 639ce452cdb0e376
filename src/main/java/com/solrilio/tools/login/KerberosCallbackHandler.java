/*
 * Hands a stored user id and password to a JAAS login module that asks for them through name and
 * password callbacks. Both setters must run before login, since handle only copies the fields out.
 */
package com.solrilio.tools.login;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class KerberosCallbackHandler implements CallbackHandler {
  private String userId;
  private char[] password;

  @Override
  public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
    for (int i = 0; i < callbacks.length; i++) {
      if (callbacks[i] instanceof NameCallback) {
        NameCallback nameCallback = (NameCallback) callbacks[i];
        nameCallback.setName(userId);
      } else if (callbacks[i] instanceof PasswordCallback) {
        PasswordCallback passwordCallback = (PasswordCallback) callbacks[i];
        passwordCallback.setPassword(password);
      } else {
        // Any other callback type stops handling at once, leaving later callbacks in the array
        // unfilled.
        throw new UnsupportedCallbackException(callbacks[i]);
      }
    }
  }

  public void setUserId(String userid) {
    this.userId = userid;
  }

  public void setPassword(String password) {
    // Copies the characters into a fresh array sized to the string's length.
    this.password = new char[password.length()];
    password.getChars(0, this.password.length, this.password, 0);

  }
}
