/*
 * Command-line check of an Active Directory login. It takes the domain, user id and password from
 * the first three arguments and connects over plain LDAP, letting the connection pick the server
 * itself. On failure it turns the stored error code into a readable message. On success it prints
 * the days left until the password expires.
 */
package com.solrilio.bantotal;

import com.solrilio.tools.ADConnection;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;

public class LDAPTest {
    public static void main (String args[]) {
        ADConnection con = null;
        // All three arguments must be present; with fewer, an ArrayIndexOutOfBoundsException is
        // thrown before any connection is made.
        String domain = args[0];
        // Use false for testing
        boolean useLDAPS = false;
        // Optional
        String server = "";
        // The port is not passed on; the constructor gets 0, which falls back to 389 because
        // useLDAPS is false.
        int port = 0;

        // Domain, user and password come from args, in that order.
        String userid = args[1];
        String userpassword = args[2];

        
        try {
            con = new ADConnection(domain, server, useLDAPS);

            // login reports bind failures by returning false rather than throwing; the reason is
            // the three characters after ", data " in the server's message.
            if (!con.login(userid, userpassword)) {

                if ( con.lastErrorDataIs(ADConnection.ACCOUNT_DISABLED) ) {
                    System.out.println("Account disabled.");
                }
                else if ( con.lastErrorDataIs(ADConnection.ACCOUNT_EXPIRED) ) {
                    System.out.println("Account expired.");
                }
                else if ( con.lastErrorDataIs(ADConnection.INVALID_CREDENTIALS) ) {
                    System.out.println("Invalid credentials.");
                }
                else if ( con.lastErrorDataIs(ADConnection.NOT_PERMITTED_TO_LOGON_AT_THIS_TIME) ) {
                    System.out.println("Not permitted to logon at this time.");
                }
                else if ( con.lastErrorDataIs(ADConnection.NOT_PERMITTED_TO_LOGON_AT_THIS_WORKSTATION) ) {
                    System.out.println("Not permitted to logon at this workstation.");
                }
                else if ( con.lastErrorDataIs(ADConnection.PASSWORD_EXPIRED) ) {
                    System.out.println("Password expired.");
                }
                else if ( con.lastErrorDataIs(ADConnection.USER_MUST_RESET_PASSWORD) ) {
                    System.out.println("User must reset password.");
                }
                else if ( con.lastErrorDataIs(ADConnection.USER_ACCOUNT_LOCKED) ) {
                    System.out.println("User is locked.");
                }
                else if ( con.lastErrorDataIs(ADConnection.USER_NOT_FOUND) ) {
                    System.out.println("User not found.");
                }
                else {
                    // For debug
                    System.out.println("User can not log.");
                    // This may be null when the message has no ", data " part, or an exception
                    // message for other failures.
                    System.out.println(con.lastErrorData);
                }

            }
            else {
                // A result of -1 means the password never expires, pwdLastSet is missing or 0, or
                // the domain gives no maxPwdAge.
                System.out.println("Logged");
                // 0 for password expired today
                System.out.println("Days to expire pwd: " + con.getDaysToExpireUserPwd());
            }
        }

        catch (AuthenticationException ae) {
            System.out.println("Error de autenticaci\u00f3n");
            ae.printStackTrace();
        }

        catch(NamingException ex){
            System.out.println("Error de autenticaci\u00f3n (2)");
            ex.printStackTrace();
        }

    }
}
