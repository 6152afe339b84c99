/*
 * Checks that ZipExtensions.getCommentSize reports the byte length of a zip's archive comment, and
 * 0 for a 64-byte file of zeros that holds no zip structure.
 */
package com.evrobex.sdk.billing.oemid;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipExtensionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commentSizeOfAZipOrZeroWithoutOne() throws Exception {
        File zip = tmp.newFile("a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("hello".getBytes());
            // Ten ASCII characters, so ten bytes of comment, matching the expected 10.
            out.setComment("channel=gp");
        }
        try (RandomAccessFile raf = new RandomAccessFile(zip, "r")) {
            assertEquals(10, new ZipExtensions().getCommentSize(raf));
        }
        File plain = tmp.newFile("b.bin");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write(new byte[64]);
        }
        try (RandomAccessFile raf = new RandomAccessFile(plain, "r")) {
            assertEquals(0, new ZipExtensions().getCommentSize(raf));
        }
    }
}
