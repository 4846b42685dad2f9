/*
 * Extracts a zip archive into a new or empty directory, decodes a stream as UTF-8 text, and
 * computes a file's MD5 as lowercase hex. unzip checks each entry's resolved path with
 * ensureZipPathSafety before writing it. It then copies the entry with writeToStream without
 * closing, so the shared ZipInputStream stays open for the next entry. getMD5Checksum passes the
 * digest from createChecksum to bytesToHex.
 */
package com.vallenex.android.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    private static final String TAG = ZipUtil.class.getSimpleName();
    private final static char[] HEX_ARRAY = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * A destination that already holds anything is refused, and a missing one is created. Entries
     * are written in archive order, so if a later entry fails the path check, the earlier ones
     * stay on disk.
     */
    public static void unzip(final File zip, final File extractTo) throws IOException {
        if (extractTo.exists()) {
            if (extractTo.list().length > 0) {
                throw new IOException("Your destination directory is not empty!");
            }
        } else {
            extractTo.mkdirs();
        }

        try (final ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry zipEntry;
            while ((zipEntry = zis.getNextEntry()) != null) {
                final String name = zipEntry.getName();
                final File file = new File(extractTo, name);

                ensureZipPathSafety(file, extractTo);

                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    zis.closeEntry();
                    continue;
                }
                // An archive may list a file with no entry for its folder, so the parent
                // directories are made here.
                file.getParentFile().mkdirs();

                try (final OutputStream fos = new FileOutputStream(file)) {
                    // Reading zis returns -1 at the end of the current entry, so each call copies
                    // exactly one entry.
                    writeToStream(new BufferedInputStream(zis), fos, false);
                }
                zis.closeEntry();
            }
        }

    }

    /**
     * Canonical paths resolve .. and links: with destination /data/out, entry ../x/a becomes
     * /data/x/a and fails. A name that resolves to the destination itself also fails, because it
     * lacks the trailing separator.
     */
    private static void ensureZipPathSafety(final File outputFile, final File destDirectory) throws IOException {
        String destDirCanonicalPath = destDirectory.getCanonicalPath();
        String outputFilePath = outputFile.getCanonicalPath();
        // The separator keeps sibling directories sharing the same prefix from passing the check
        if (!outputFilePath.startsWith(destDirCanonicalPath + File.separator)) {
            throw new IOException(String.format("Found Zip Path Traversal Vulnerability with %s", outputFilePath));
        }
    }

    /**
     * Both streams are closed only when close is true; otherwise the caller keeps ownership of
     * them.
     */
    private static void writeToStream(InputStream is, OutputStream output, boolean close) throws IOException {
        byte[] bytes = new byte[2048];
        int size;
        while ((size = is.read(bytes)) != -1) {
            output.write(bytes, 0, size);
        }
        if (close) {
            is.close();
            output.close();
        }
    }

    /**
     * Closing the reader also closes is, so the caller must not reuse the stream afterwards.
     */
    public static String writeToString(InputStream is) throws IOException {
        int size = 1000;
        StringBuilder sb = new StringBuilder(size);
        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "utf-8"));
        char[] bytes = new char[1024];
        int read = 0;
        while ((read = rd.read(bytes)) != -1) {
            String next = String.valueOf(bytes, 0, read);
            sb.append(next);
            bytes = new char[1024];
        }
        rd.close();
        return sb.toString();
    }

    /**
     * Streams the file into MD5 in 8192-byte blocks and returns the 16-byte digest, which
     * bytesToHex turns into 32 characters.
     */
    private static byte[] createChecksum(File file) throws Exception {
        ItvLog.d(TAG, "generating MD5 for " + file.getAbsolutePath());
        ItvLog.d(TAG, "file length " + file.length());
        ItvLog.d(TAG, "file readable " + file.canRead());
        InputStream fis = new FileInputStream(file);

        ItvLog.d(TAG, "length " + fis.available());
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int numRead;
        int totalRead = 0;
        while ((numRead = fis.read(buffer)) > 0) {
            ItvLog.d(TAG, "read " + numRead + " bytes");
            totalRead += numRead;
            md.update(buffer, 0, numRead);
        }

        byte[] digest = md.digest();
        fis.close();
        ItvLog.d(TAG, "digested " + totalRead + " bytes");
        return digest;
    }

    public static String getMD5Checksum(File file) throws Exception {
        byte[] b = createChecksum(file);
        return bytesToHex(b);
    }

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask stops sign extension: byte 0xFA is -6 but becomes 250 here, giving 'f' from
            // 250 >>> 4 = 15 and 'a' from 250 & 0x0F = 10.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }
}
