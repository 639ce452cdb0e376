/*
 * Runs LDAPTest.main with domain, user and password, captures what it prints, and checks the
 * output of a good login, a wrong password and an account that must reset its password.
 */
package com.solrilio.bantotal;

import static org.junit.Assert.assertTrue;

import com.solrilio.tools.Stdout;

import org.junit.Test;

/**
 * LDAPTest as a user runs it, with -Dbt.ldap.cnf.file=stubs/ad/allowedDCs.cfg.
 */
public class LDAPTestTest {
    static {
        // Set during class initialisation, before any test method runs.
        System.setProperty("bt.ldap.cnf.file", "stubs/ad/allowedDCs.cfg");
    }

    static String run(String... args) throws Exception {
        return Stdout.of(() -> LDAPTest.main(args));
    }

    @Test
    public void logsInAndReportsFailures() throws Exception {
        String out = run("example.test", "alice", "Alice-Pass1");
        // (?s) lets .* span line breaks, so the days line may appear anywhere in the output.
        assertTrue(out, out.contains("Logged") && out.matches("(?s).*Days to expire pwd: \\d+.*"));
        out = run("example.test", "alice", "wrong");
        assertTrue(out, out.contains("Invalid credentials."));
        out = run("example.test", "gina", "Gina-Pass1");
        assertTrue(out, out.contains("User must reset password."));
    }
}
