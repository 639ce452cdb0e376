package com.solrilio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The domain controller found by the _ldap._tcp SRV record, with no allowed-DC file; run under
 * stubs/ad/with-dns. A JVM of its own (see pom.xml) keeps other tests' allowed DCs away.
 */
public class DnsLookupTest {
    @Test
    public void domainControllerFromDns() throws Exception {
        assertEquals("dc1.example.test:389", ADConnection.getADServer("example.test"));
        assertTrue(new ADConnection("example.test").login("alice", "Alice-Pass1"));
    }
}
