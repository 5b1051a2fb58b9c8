/*
 * Command-line entry point that reads three key=value arguments, prints usage and exits if any is
 * missing, then runs a conversion by reflectively constructing StreamConvert loaded through a
 * JCLCl class loader. Success exits with status 0 and every failure with status 1.
 */
package ims.cti.sip;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import jcl.loader.JCLCl;

public class StreamConvertStart {

    public static void main(String[] args) {
        try {
            String rfile = null;
            String target = null;
            String format = null;

            System.out.println("ACME rtp stream conversion utility");
            System.out.println("Copyright ACME Corp 2009");
            System.out.println("");

            // get params
            for (int i = 0; i < args.length; i++) {
                // Matching is by prefix, and the value is whatever follows the "=" position, so
                // "rfile=call.rtps" gives "call.rtps". A repeated key keeps its last value.
                if (args[i].startsWith("rfile")) {
                    rfile = args[i].substring("rfile=".length());
                }

                if (args[i].startsWith("target")) {
                    target = args[i].substring("target=".length());
                }

                if (args[i].startsWith("format")) {
                    format = args[i].substring("format=".length());
                }
            }

            // Validate
            if ((rfile == null) || (target == null) || (format == null)) {
                System.out.println("Usage:");
                System.out.println("streamconv rfile=file1.rtps(r) target=file3.gsm format=GSM_8BIT");
                System.out.println("Available formats: ");
                System.out.println("AU_8BIT, AU_16BIT, AU_G711, GSM_8BIT, AIFF_8BIT, AIFF_16BIT, AIFF_G711, MP2_16BIT, MP3_16BIT, WAV_8BIT, WAV_16BIT, WAV_G711, WAV_GSM, WAV_IMA4, MOV_8BIT, MOV_G711");
                System.exit(1);
            }


            JCLCl cl = new JCLCl(ClassLoader.getSystemClassLoader());

            // load converter
            Class streamClass = cl.loadClass("ims.cti.sip.StreamConvert");
            
            Constructor constructor = streamClass.getConstructor(File.class, File.class, String.class);
            try {
                // Constructing the object performs the conversion, and the instance is discarded.
                constructor.newInstance(new File(rfile), new File(target), format);
            } catch (InvocationTargetException e) {
                // Unwrapping the cause lets the handlers below act on the converter's own
                // exception type.
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }

            System.exit(0);
            
        } catch (IllegalArgumentException e1) {
            System.out.println(e1.getMessage());
            System.exit(1);
        } catch (Exception e1) {
            // A missing file prints just its message, and any other failure prints a full stack
            // trace to standard output.
            if (e1 instanceof FileNotFoundException) {
                System.out.println(e1.getMessage());
            } else {
                e1.printStackTrace(System.out);
            }
            System.exit(1);
        }

    }
}
