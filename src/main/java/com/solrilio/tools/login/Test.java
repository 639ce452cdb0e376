/*
 * Command-line check that authenticates the first argument as user and the second as password,
 * then prints the outcome.
 */
package com.solrilio.tools.login;

public class Test {
  public static void main(String arg[]) {
    KerberosAuthHandler kah = new KerberosAuthHandler();
    if (kah.authenticate(arg[0], arg[1]))
      System.out.println("User Authenticated.");
    else
      System.out.println("User not authenticated.");
  }
}
