package com.solrilio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.junit.Test;

/**
 * ADConnection against the Active Directory stand-in (stubs/ad/start), server given explicitly.
 */
public class ADConnectionTest {
    static final String DOMAIN = "example.test";
    static final String ALICE_DN = "CN=alice,CN=Users,DC=example,DC=test";

    static ADConnection plain() throws Exception {
        return new ADConnection(DOMAIN, "127.0.0.1", 389);
    }

    static ADConnection ldaps() throws Exception {
        // Passes true for LDAPS and gives no port, leaving the port to ADConnection.
        return new ADConnection(DOMAIN, "127.0.0.1", true);
    }

    static String newPassword() {
        // Prefix, nanosecond clock and a trailing letter, e.g. Pw-123456789x, so values differ
        // between calls within a run.
        return "Pw-" + System.nanoTime() + "x";
    }

    /** Gives frank a new password through an admin reset and returns it. */
    static String resetFrank() throws Exception {
        String pwd = newPassword();
        ADConnection conn = ldaps();
        // Logs in with a placeholder password and ignores the result; resetPwd then sets frank's
        // password with the administrator's credentials.
        conn.login("frank", "unknown");
        assertTrue(conn.resetPwd(pwd, "Administrator", "Admin-Pass1"));
        return pwd;
    }

    @Test
    public void aliceLogsIn() throws Exception {
        ADConnection conn = plain();
        assertTrue(conn.login("alice", "Alice-Pass1"));
        assertEquals(ALICE_DN, conn.getUserDN("alice"));
        conn.close();
    }

    @Test
    public void failedBindsGiveTheirErrorData() throws Exception {
        // Columns are user, password and expected error-data code. The nonexistent user nobody
        // yields the same code as a wrong password.
        String[][] cases = {
            {"alice", "wrong", ADConnection.INVALID_CREDENTIALS},
            {"nobody", "Nobody-Pass1", ADConnection.INVALID_CREDENTIALS},
            {"bob", "Bob-Pass1", ADConnection.ACCOUNT_DISABLED},
            {"carol", "Carol-Pass1", ADConnection.ACCOUNT_EXPIRED},
            {"gina", "Gina-Pass1", ADConnection.USER_MUST_RESET_PASSWORD},
        };
        for (String[] c : cases) {
            // A new connection per case, so one case's lastErrorData cannot carry into the next.
            ADConnection conn = plain();
            assertFalse(c[0], conn.login(c[0], c[1]));
            assertTrue(c[0] + ": " + conn.lastErrorData, conn.lastErrorDataIs(c[2]));
        }
    }

    @Test
    public void emptyPasswordIsRefusedWithoutBind() throws Exception {
        // Nothing listens on port 1: a bind would fail with a connection error instead.
        ADConnection conn = new ADConnection(DOMAIN, "127.0.0.1", 1);
        assertFalse(conn.login("alice", ""));
        assertTrue(conn.lastErrorDataIs(ADConnection.INVALID_CREDENTIALS));
    }

    @Test
    public void daysToExpire() throws Exception {
        String pwd = resetFrank();
        ADConnection conn = plain();
        assertTrue(conn.login("frank", pwd));
        assertEquals(41, conn.getDaysToExpireUserPwd());

        conn = plain();
        assertTrue(conn.login("dave", "Dave-Pass1"));
        assertEquals(-1, conn.getDaysToExpireUserPwd());

        // CN=Users holds no maxPwdAge.
        conn = new ADConnection(DOMAIN, "127.0.0.1", 389, false, "CN=Users,DC=example,DC=test");
        assertTrue(conn.login("frank", pwd));
        assertEquals(-1, conn.getDaysToExpireUserPwd());
    }

    @Test
    public void resetPwd() throws Exception {
        String pwd = resetFrank();
        assertTrue(plain().login("frank", pwd));

        ADConnection conn = ldaps();
        conn.login("frank", "unknown");
        // Neither refusal may change frank's password; the login two lines below proves the reset
        // value still holds.
        assertFalse("refused by the policy", conn.resetPwd("a", "Administrator", "Admin-Pass1"));
        assertFalse("wrong admin password", conn.resetPwd(newPassword(), "Administrator", "wrong"));
        assertTrue(plain().login("frank", pwd));
    }

    @Test
    public void changePwd() throws Exception {
        String pwd = resetFrank();
        ADConnection conn = ldaps();
        assertTrue(conn.login("frank", pwd));
        // Failed changes must leave the password untouched; that is why the final change from pwd
        // can still succeed.
        assertFalse("wrong old password", conn.changePwd("Wrong-Pass1", newPassword()));
        assertFalse("refused by the policy", conn.changePwd(pwd, "a"));
        String changed = newPassword();
        assertTrue(conn.changePwd(pwd, changed));
        assertTrue(plain().login("frank", changed));
    }

    @Test
    public void searchContextMustHoldTheUser() throws Exception {
        // The fifth argument is the search base. alice lives under CN=Users, so a CN=Builtin base
        // cannot find her, and login fails despite the right password.
        ADConnection users = new ADConnection(DOMAIN, "127.0.0.1", 389, false, "CN=Users,DC=example,DC=test");
        assertTrue(users.login("alice", "Alice-Pass1"));
        ADConnection builtin = new ADConnection(DOMAIN, "127.0.0.1", 389, false, "CN=Builtin,DC=example,DC=test");
        assertFalse(builtin.login("alice", "Alice-Pass1"));
    }

    @Test
    public void userNameMatchesLiterally() throws Exception {
        ADConnection conn = plain();
        assertTrue(conn.login("alice", "Alice-Pass1"));
        // A wildcard and a filter-breaking name must both return null, so the name has to be
        // matched literally rather than as a pattern.
        assertNull(conn.getUserDN("ali*"));
        assertNull(conn.getUserDN("*)(sAMAccountName=alice"));
    }

    static LdapContext open(String url) throws Exception {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, "alice@" + DOMAIN);
        env.put(Context.SECURITY_CREDENTIALS, "Alice-Pass1");
        return new InitialLdapContext(env, null);
    }

    @Test
    public void groupMembership() throws Exception {
        LdapContext ctx = open("ldap://127.0.0.1:389");
        String staff = "CN=Staff,CN=Users,DC=example,DC=test";
        assertTrue(ADConnection.isMemberOfADGroup(ctx, staff, ALICE_DN));
        assertFalse(ADConnection.isMemberOfADGroup(ctx, staff, "CN=bob,CN=Users,DC=example,DC=test"));
        // A group with no member attribute.
        assertFalse(ADConnection.isMemberOfADGroup(ctx, "CN=Cert Publishers,CN=Users,DC=example,DC=test", ALICE_DN));
        ctx.close();
    }

    @Test
    public void ldapAttributesOfTheDomain() throws Exception {
        String base = ADConnection.dnsDomainToDN(DOMAIN);
        // Each dot-separated label of the DNS name becomes one DC component, in order.
        assertEquals("DC=example,DC=test", base);
        final LdapContext ctx = open("ldap://127.0.0.1:389/" + base);
        // ctx is final so the lambda can capture it; the printed listing is then searched.
        String out = Stdout.of(() -> ADConnection.getLDAPAttributes(ctx));
        ctx.close();
        assertTrue(out.contains("Attribute: maxPwdAge"));
    }
}
