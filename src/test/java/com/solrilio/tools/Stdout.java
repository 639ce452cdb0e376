package com.solrilio.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * What a piece of code prints on System.out, for the tests of the programs that report there.
 */
public class Stdout {
    public interface Job {
        void run() throws Exception;
    }

    public static String of(Job job) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            job.run();
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }
}
