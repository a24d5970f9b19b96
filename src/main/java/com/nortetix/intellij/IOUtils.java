package com.nortetix.intellij;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class IOUtils {
   public static void writeInputToOutput(InputStream in, OutputStream out, int bufferSize) throws IOException {
      byte[] buffer = new byte[bufferSize];
      int count;
      while ((count = in.read(buffer)) != -1) {
         out.write(buffer, 0, count);
      }
   }

   /**
    * Copies up to and including the first delimiter, reading one byte at a time so that nothing
    * after it is taken from the stream.
    */
   public static void writeInputToOutput(InputStream in, OutputStream out, byte[] delimiter) throws IOException {
      byte[] tail = new byte[delimiter.length];
      int count = 0;
      int read;
      while ((read = in.read()) != -1) {
         out.write(read);
         System.arraycopy(tail, 1, tail, 0, tail.length - 1);
         tail[tail.length - 1] = (byte) read;
         if (++count >= tail.length && Arrays.equals(tail, delimiter)) {
            return;
         }
      }
   }

   public static String decode(String encoded) {
      return URLDecoder.decode(encoded, StandardCharsets.UTF_8);
   }
}
