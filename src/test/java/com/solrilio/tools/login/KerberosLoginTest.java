/*
 * Runs login.Test's main and KerberosAuthHandler.authenticate on good, wrong and disabled
 * credentials. It drives KerberosCallbackHandler directly with a callback it does not support, and
 * checks KerbPrincipal validity for a positive and a negative TTL.
 */
package com.solrilio.tools.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.junit.Test;

import com.solrilio.tools.Stdout;

/**
 * login.Test and KerberosAuthHandler against the stand-in's KDC, with the shipped jaas.conf and
 * stubs/ad/krb5.conf (set in pom.xml).
 */
public class KerberosLoginTest {
    static String run(String... args) throws Exception {
        // trim strips surrounding whitespace, so the printed message can be compared whole.
        return Stdout.of(() -> com.solrilio.tools.login.Test.main(args)).trim();
    }

    @Test
    public void loginTestProgram() throws Exception {
        assertEquals("User Authenticated.", run("alice", "Alice-Pass1"));
        assertEquals("User not authenticated.", run("alice", "wrong"));
    }

    @Test
    public void disabledAccountIsRefused() {
        assertFalse(new KerberosAuthHandler().authenticate("bob", "Bob-Pass1"));
    }

    @Test
    public void callbackHandlerRefusesOtherCallbacks() throws Exception {
        KerberosCallbackHandler handler = new KerberosCallbackHandler();
        handler.setUserId("alice");
        handler.setPassword("Alice-Pass1");
        NameCallback name = new NameCallback("user");
        try {
            // The NameCallback comes first and is filled before the TextOutputCallback raises the
            // exception, as the catch block checks.
            handler.handle(new Callback[] {name, new TextOutputCallback(TextOutputCallback.INFORMATION, "hi")});
            fail("TextOutputCallback accepted");
        } catch (UnsupportedCallbackException expected) {
            assertEquals("alice", name.getName());
        }
    }

    @Test
    public void principalLivesForItsTtl() {
        assertTrue(new KerbPrincipal("EXAMPLE\\alice", 60000, false).isValid());
        // A negative TTL makes the principal invalid from the start.
        assertFalse(new KerbPrincipal("EXAMPLE\\alice", -1, false).isValid());
    }
}
