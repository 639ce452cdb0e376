/*
 * Wraps a request so that getUserPrincipal and getRemoteUser answer from the given KerbPrincipal.
 * All other calls reach the wrapped request.
 */
package com.solrilio.tools.login;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request seen behind KerbAuthFilter: it carries the principal that logged in.
 */
public class KerbHttpServletRequest extends HttpServletRequestWrapper {
  private KerbPrincipal principal;

  public KerbHttpServletRequest(final HttpServletRequest req, final KerbPrincipal principal) {
    super(req);
    this.principal = principal;
  }

  @Override
  public Principal getUserPrincipal() {
    return principal;
  }

  @Override
  public String getRemoteUser() {
    // Throws NullPointerException when the wrapper was built with a null principal.
    return principal.getName();
  }
}
