package com.solrilio.tools.login;

import java.security.Principal;

/**
 * Principal whose validity is bounded by ttl, counted from construction time.
 */
public class KerbPrincipal implements Principal {
  private String userName;
  private int ttl;
  private long timeOfBorn;
  private boolean debug;

  /**
   * effect: constructor; creates a new time-bounded principal with given name.
   *
   * @param userName - requested
   * @param ttl      - time to live in milliseconds
   */
  public KerbPrincipal(final String userName, final int ttl, final boolean debug) {
    // get a copy; protect from possible edits of ancestor
    this.userName = new String(userName);
    this.ttl = ttl;

    // remember when we were created
    this.timeOfBorn = System.currentTimeMillis();
    this.debug = debug;
  }

  /**
   * returns true iff this principal still within TTL
   */
  public boolean isValid() {
    long now = System.currentTimeMillis();

    // ttl is compared with elapsed milliseconds, strictly: with ttl 500 and born at 1000, it is
    // valid at 1500 and invalid from 1501 on.
    if ((now - timeOfBorn) > ttl) {
      if (this.debug) {
        System.out.println("KerbPrincipal " + this.userName + " invalido. Born: " + timeOfBorn + " now: " + now + " ttl: " + ttl);
      }
      return false;
    } else {
      if (this.debug) {
        System.out.println("KerbPrincipal " + this.userName + " still valid. Born: " + timeOfBorn + " now: " + now + " ttl: " + ttl);
      }
      return true;
    }
  }

  /**
   * Retrieve name of this principal.
   *
   * @return copy of username
   */
  @Override
  public String getName() {
    // return a copy to protect from possible edits of original
    return new String(userName);
  }
}
