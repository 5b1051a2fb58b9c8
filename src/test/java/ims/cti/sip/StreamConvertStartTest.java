/*
 * Runs StreamConvertStart in a separate JVM on the test class path and checks its printed output
 * and exit status, for a successful a-law conversion and for two failing inputs.
 */
package ims.cti.sip;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.Scanner;
import org.junit.Test;

public class StreamConvertStartTest {

    // the start's output, then its exit status
    private static String run(String rfile, String format) throws Exception {
        Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "ims.cti.sip.StreamConvertStart",
                "rfile=" + rfile, "target=" + rfile + ".wav", "format=" + format).start();
        // The \A delimiter reads all output as one token, and the exit status is appended after
        // it.
        return new Scanner(p.getInputStream()).useDelimiter("\\A").next() + p.waitFor();
    }

    @Test
    public void convertsPcmaWithCsrcs() throws Exception {
        DataOutputStream out = new DataOutputStream(new FileOutputStream("target/call.rtps"));
        for (int i = 0; i < 2; i++) {
            out.writeInt(20 << 16 | 0x8108); // length, one CSRC, PCMA
            // Ten zero bytes finish the 12-byte header and four more fill the one CSRC, so the
            // 20-byte packet leaves 4 payload bytes.
            out.write(new byte[14]);
            out.writeInt(0xd5d5d5d5); // a-law for 8
        }
        out.close();
        assertTrue(run("target/call.rtps", "WAV_16BIT").endsWith("\n0"));
        byte[] wav = Files.readAllBytes(Paths.get("target/call.rtps.wav"));
        // A 44-byte WAV header, then 8 a-law samples widened to two bytes each.
        assertEquals(44 + 2 * 8, wav.length);
        // A-law 0xd5 decodes to 8, and its low byte comes first.
        assertEquals(8, wav[44]);
    }

    @Test
    public void printsTheMessageOfAConversionError() throws Exception {
        assertTrue(run("none", "WAV_8BIT").endsWith("\nnone (No such file or directory)\n1"));
        assertTrue(run("none", "OGG").endsWith("\nUnknown format: OGG\n1"));
    }
}
