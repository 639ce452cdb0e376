package com.solrilio.tools.login;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Basic-auth filter: a request passes only with an unexpired principal in its session or with
 * credentials the Kerberos login accepts; otherwise it is answered with a 401.
 */
public class KerbAuthFilter implements Filter {
  private FilterConfig filterConfig;
  private String realm;
  private boolean debug;
  private int principalTTL;
  private List<String> blackList;
  private String errorFileName;

  /**
   * effect: initializes filter configuration; fails if invalid.
   *
   * @exception javax.servlet.ServletException - if cannot init
   */
  public void init(final FilterConfig filterConfig) throws ServletException {
    this.filterConfig = filterConfig;

    String serverName = filterConfig.getInitParameter("server");

    String debugParm = filterConfig.getInitParameter("debug");

    if (debugParm == null) {
      debugParm = "false";
    }

    if (debugParm.compareTo("true") == 0) {
      debug = true;
    } else {
      debug = false;
    }

    String realmParm = filterConfig.getInitParameter("realm");

    if (realmParm == null) {
      realmParm = serverName;
    }

    realm = realmParm;

    String principalTTLParm = filterConfig.getInitParameter("principalTTL");

    if (principalTTLParm == null) {
      principalTTLParm = "3600000";
    }

    // A non-numeric value throws NumberFormatException out of init. The number goes unchanged to
    // KerbPrincipal as its ttl, in milliseconds; the default is an hour.
    principalTTL = Integer.parseInt(principalTTLParm);

    String blackListParm = filterConfig.getInitParameter("blackList");

    if (blackListParm == null) {
      blackListParm = "";
    }

    // Upper-cased and split at commas and spaces once here, so each request only has to
    // upper-case the user name before the lookup.
    blackList = Arrays.asList(blackListParm.toUpperCase().split("[,\\s]+"));

    String errorFileParm = filterConfig.getInitParameter("errorFile");

    if (errorFileParm == null) {
      errorFileParm = "";
    }

    errorFileName = errorFileParm;
  }

  /**
   * effect: destroys filter configuration.
   */
  public void destroy() {
    filterConfig = null;
  }

  /**
   * effect: authenticates an incoming request.
   *
   * @param req  - rq to authenticate
   * @param resp - rsp to send on problem
   * @return KerbPrincipal if success; else null
   */
  private KerbPrincipal authenticate(final HttpServletRequest req,
                                     final HttpServletResponse resp, final FilterChain chain) {
    KerbPrincipal principal = null;

    // retrieve header || so if a user needs to authenticate, return null
    String msg = req.getHeader("Authorization");

    // Without the header the caller answers 401, which prompts the browser to resend with
    // credentials.
    if (msg == null) {
      return null;
    }

    // get authentication from header && create a KerberosHandler
    String auth;
    String user;
    String password;
    int index;

    try {
      // Skips the six characters of the "Basic " prefix; a shorter header throws and the catch
      // treats it as failure.
      auth = Base64.decode(msg.substring(6));

      index = auth.indexOf(':');

      // Without a colon the whole decoded value is the user name and the password is empty.
      if (index == -1) {
        user = auth;
      } else {
        user = auth.substring(0, index);
      }
      // If user is in black list, don't allow to authenticate
      if (blackList.contains(user.toUpperCase())) {
        return null;
      }
    } catch (Exception e) {
      return null;
    }
    // Splits at the first colon only, so the password may itself contain colons.
    password = (index == -1) ? "" : auth.substring(index + 1);

    KerberosAuthHandler kah = new KerberosAuthHandler();
    // Kerberos gets the lower-cased name, while the principal keeps the name as typed, prefixed
    // with the realm and a backslash.
    boolean usrValidated = kah.authenticate(user.toLowerCase(), password);

    if (usrValidated) {
      if (debug) {
        System.out.println("KerbAuthFilter: Usuario " + user + " validado.");
      }
      // create a kerbprincipal and store into user session
      principal = new KerbPrincipal((realm + "\\" + user), principalTTL, debug);
      // Creates the session if none exists, so later requests reuse the principal until it
      // expires.
      HttpSession ssn = req.getSession();

      ssn.setAttribute("kerb.http.principal", principal);
      return principal;
    } else {
      return null;
    }
  }

  /**
   * effect:       returns 401 => client will retry with "authorization" header.
   *
   * @param req  - current request
   * @param resp - to return with header
   * @throws ServletException - no idea why
   * @throws IOException      - trouble writing to print writer
   */
  private void fail(final boolean clearSession,
                    final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
          IOException {
    // Dropping the stale principal means the next request is checked against its credentials
    // again.
    if (clearSession) {
      // Clear old principal
      HttpSession ssn = req.getSession(false);

      if (ssn != null) {
        ssn.removeAttribute("kerb.http.principal");
      }
    }

    // Headers and status must be set before the body is written and the response committed.
    resp.addHeader("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
    resp.setHeader("Connection", "close");
    resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    // copy the configured error page into the response body, if readable
    try (BufferedReader d = new BufferedReader(new InputStreamReader(new FileInputStream(errorFileName)))) {
      PrintWriter pw = resp.getWriter();
      // readLine drops line terminators and print adds none, so the file's lines end up joined
      // into one.
      String line = d.readLine();

      while (line != null) {
        pw.print(line);
        line = d.readLine();
      }
      pw.flush();
    } catch (Exception ex) {
    }
    // A missing or unreadable file is ignored; the 401 still goes out with whatever body was
    // written.
    resp.flushBuffer();
  }

  /**
   * effect: Applies Kerberos authentication to given request/response pair;
   * filter failure if authentication fails.
   *
   * @param request  - the servlet request to process
   * @param response - the servlet response to generate
   * @param chain    - next filter in chain
   * @exception java.io.IOException      - on problem
   * @exception javax.servlet.ServletException - on problem
   */
  public void doFilter(final ServletRequest request, final ServletResponse response,
                       final FilterChain chain) throws IOException, ServletException {
    // Safe to presume http since that is all that can cause us to be
    // registered in web.xml
    HttpServletRequest req = (HttpServletRequest) request;
    HttpServletResponse resp = (HttpServletResponse) response;
    KerbPrincipal principal = null;

    // retrieve session (ok if noone) and examine for existing principal
    HttpSession ssn = req.getSession(false);

    // Every branch that lacks a usable principal falls back to the Authorization header, so a
    // client that keeps sending credentials is re-authenticated once its principal expires.
    if (ssn != null) {
      if (ssn.getAttribute("kerb.http.principal") != null) {
        // principal exists; check if valid
        principal = (KerbPrincipal) ssn.getAttribute("kerb.http.principal");

        if ((principal == null) || (principal.isValid() == false)) {
          // principal no longer exists || no longer valid
          // ==> try to authenticate
          principal = authenticate(req, resp, chain);
        }
      } else {
        // no principal exists
        // ==> try to authenticate
        principal = authenticate(req, resp, chain);
      }
    } else {
      // no session exists
      // ==> try to authenticate
      principal = authenticate(req, resp, chain);
    }

    if (principal == null) {
      // Unable to authenticate or something wrong
      fail(true, req, resp);
    } else {
      // Downstream code sees the request wrapped together with the authenticated principal.
      chain.doFilter(new KerbHttpServletRequest(req, principal), resp);
    }
  }
}
