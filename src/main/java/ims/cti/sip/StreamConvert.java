/*
 * Converts a file of length-prefixed RTP packets into audio in a named format. Payloads go first
 * into a temporary .au file, then a JMF processor transcodes it to the file type, encoding and
 * sample size from formats.properties while a data sink writes the target; the constructor blocks
 * until both finish.
 */
package ims.cti.sip;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;

import javax.media.*;
import javax.media.datasink.*;
import javax.media.format.*;
import javax.media.protocol.*;

public class StreamConvert {

    public StreamConvert(File rfile, File target, String format) throws Exception {
        Properties formats = new Properties();
        formats.load(getClass().getResourceAsStream("formats.properties"));
        // A property value holds the file type, encoding and sample size in bits, separated by
        // spaces.
        String[] f = Optional.ofNullable(formats.getProperty(format))
                .orElseThrow(() -> new IllegalArgumentException("Unknown format: " + format)).split(" ");

        // the payloads as .au, a-law for payload type 8, else u-law
        File au = File.createTempFile("rtps", ".au");
        au.deleteOnExit();
        int type = 0;
        try (DataInputStream in = new DataInputStream(new FileInputStream(rfile));
                RandomAccessFile out = new RandomAccessFile(au, "rw")) {
            // Skips the 24-byte header, which is written once the data length is known.
            out.seek(24);
            while (in.available() > 0) {
                byte[] p = new byte[in.readUnsignedShort()];
                in.readFully(p);
                // The payload starts after the 12-byte fixed header plus four bytes per CSRC
                // counted in the low nibble, so a first byte of 0x81 gives 16.
                int start = 12 + 4 * (p[0] & 15);
                // Masks off the marker bit; the header uses the last packet's type.
                type = p[1] & 127;
                out.write(p, start, p.length - start);
            }
            out.seek(0);
            for (int v : new int[] {0x2e736e64, 24, (int) out.length() - 24, type == 8 ? 27 : 1, 8000, 1}) {
                out.writeInt(v);
            }
        }

        // the toolkit fails with no display, so JMF opens no debug window
        System.setProperty("java.awt.headless", "false");
        Processor p = Manager.createRealizedProcessor(new ProcessorModel(new MediaLocator("file:" + au),
                new Format[] {new AudioFormat(f[1], -1, Integer.parseInt(f[2]), -1)}, new FileTypeDescriptor(f[0])));
        DataSink sink = Manager.createDataSink(p.getDataOutput(), new MediaLocator("file:" + target));
        // Both listeners feed one queue, so the waits below block this thread on take().
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        p.addControllerListener(events::add);
        sink.addDataSinkListener(events::add);
        sink.open();
        sink.start();
        p.start();
        // the multiplexer ends on close, the sink at its end of stream
        while (!(events.take() instanceof EndOfMediaEvent)) {
        }
        p.close();
        while (!(events.take() instanceof EndOfStreamEvent)) {
        }
        sink.close();
    }
}
