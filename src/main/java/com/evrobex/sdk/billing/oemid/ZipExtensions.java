/*
 * Scans the end of a file backwards for the four-byte EOCD_SIG marker and derives a size from
 * where the match nearest the end sits; one readFully into a single buffer feeds the search, and 0
 * comes back when nothing matches.
 */
package com.evrobex.sdk.billing.oemid;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ZipExtensions {

  public static final byte[] EOCD_SIG = {0x50, 0x4b, 0x05, 0x06};
  private static final int BUFFER_SIZE = 0xfe17;

  public int getCommentSize(RandomAccessFile raf)
      throws IOException {

    int commentSize = (BUFFER_SIZE > raf.length()) ? (int) raf.length() : BUFFER_SIZE;
    long seekStart = Math.max(raf.length() - commentSize, 0);
    raf.seek(seekStart);

    int toRead = (commentSize > 0) ? commentSize : (int) raf.length();
    byte[] buf = new byte[toRead];

    raf.readFully(buf);

    for (int i = (buf.length - 4); i >= 0; i--) {
      if ((buf[i] == EOCD_SIG[0]) &&
          (buf[(i + 1)] == EOCD_SIG[1]) &&
          (buf[(i + 2)] == EOCD_SIG[2]) &&
          (buf[(i + 3)] == EOCD_SIG[3])) {

        // Example: a 100-byte buffer matching at i = 70 returns 100 - 70 - 22 = 8.
        return buf.length - i - 22;
      }
    }

    return 0;
  }
}
