package com.solrilio.tools.login;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class KerberosAuthHandler {
  /**
   * effect: authenticates passed credentials against Kerberos DC.
   *
   * @param username - username to check
   * @param password - password to check
   * @return true iff username/password exist, else false
   */
  public boolean authenticate(final String username, final String password) {
    LoginContext lc = null;

    try {
      KerberosCallbackHandler ch = new KerberosCallbackHandler();
      ch.setUserId(username);
      ch.setPassword(password);
      // The login configuration needs an entry named com.solrilio.tools.login.KerberosAuthHandler. Any
      // LoginException, from building the context or from login, yields false.
      lc = new LoginContext(KerberosAuthHandler.class.getName(), ch);
      lc.login();
      return true;
    } catch (LoginException le) {
      return false;
    }
  }
}
