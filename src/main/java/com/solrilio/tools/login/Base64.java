package com.solrilio.tools.login;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the credentials of an HTTP Basic Authorization header.
 */
public class Base64 {
  /**
   * effect: decodes standard Base64 to UTF-8 text; bad input throws IllegalArgumentException.
   */
  public static String decode(final String encoded) {
    return new String(java.util.Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
  }
}
