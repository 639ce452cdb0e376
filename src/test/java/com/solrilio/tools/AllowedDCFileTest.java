package com.solrilio.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * The domain controller taken from the allowed-DC file. Runs in a JVM of its own (see pom.xml),
 * so the file named here is the one ADConnection loads.
 */
public class AllowedDCFileTest {
    static final File FILE = new File("target/allowedDCs-test.cfg");
    static long modified = System.currentTimeMillis();

    static {
        System.setProperty("bt.ldap.cnf.file", FILE.getPath());
    }

    /** Writes the file with a newer modification time, as an edit would. */
    static void write(String lines) throws Exception {
        FileWriter writer = new FileWriter(FILE);
        writer.write(lines);
        writer.close();
        modified += 2000;
        FILE.setLastModified(modified);
    }

    static boolean aliceLogsIn() throws Exception {
        return new ADConnection("example.test").login("alice", "Alice-Pass1");
    }

    @Test
    public void ldapsDetectionAndDefaultPorts() throws Exception {
        for (String line : new String[] {"ldaps://127.0.0.1", "127.0.0.1:636", "ldap://127.0.0.1", "127.0.0.1"}) {
            write(line + "\n");
            assertTrue(line, aliceLogsIn());
        }
    }

    @Test
    public void fileIsReadAgainWhenItChanges() throws Exception {
        write("127.0.0.1:1\n");
        assertFalse(aliceLogsIn());
        write("\n127.0.0.1:389\n");
        assertTrue(aliceLogsIn());
    }
}
