/*
 * Computes MD5 or SHA-1 digests of byte arrays, strings, files and streams, with one private
 * helper per input kind; each public method only names the algorithm. Strings are encoded as UTF-8
 * before hashing. Every result except the byte-array form is turned into hex text by
 * StringUtils.bytes2HexString. File and stream failures are printed and yield an empty string,
 * while an unknown algorithm on the byte or string path throws IllegalStateException.
 */
package com.pelvilix.crypto;

import com.pelvilix.utls.IOUtils;
import com.pelvilix.utls.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {
    public static byte[] md5(byte[] bytes)
    {
        return messageDigest(bytes, "MD5");
    }

    private static byte[] messageDigest(byte[] bytes, String algorithm)
    {
        // Null input yields an empty array instead of a digest.
        if (bytes == null) {
            return new byte[0];
        }

        MessageDigest msgDigest = null;

        try {
            msgDigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException("System doesn't support MD5 algorithm.");
        }

        msgDigest.update(bytes);

        return msgDigest.digest();
    }

    public static String md5(String text)
    {
        return messageDigest(text, "MD5");
    }

    public static String sha1(String text)
    {
        return messageDigest(text, "SHA-1");
    }

    private static String messageDigest(String text, String algorithm)
    {
        String digestStr = StringUtils.bytes2HexString(messageDigest(text.getBytes(StandardCharsets.UTF_8), algorithm));
        // Maps a null hex result to an empty string, so this method never returns null.
        return digestStr == null ? "" :  digestStr;
    }

    public static String md5(File file)
    {
        return messageDigest(file, "MD5");
    }

    private static String messageDigest(File file, String algorithm)
    {
        FileInputStream fis = null;

        try
        {
            fis = new FileInputStream(file);
            return messageDigest(fis, algorithm);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Runs on both success and failure; fis is still null if opening the file failed.
            IOUtils.closeSilently(fis);
        }

        return "";
    }

    public static String md5(InputStream inputStream)
    {
        return messageDigest(inputStream, "MD5");
    }

    private static String messageDigest(InputStream inputStream, String algorithm)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance(algorithm);

            // Hashes the stream in 2048-byte chunks so a large file is never held whole in memory;
            // the stream is not closed here, so the caller owns it.
            byte[] buffer = new byte[2048];
            int length;

            while((length = inputStream.read(buffer)) != -1)
            {
                md.update(buffer, 0, length);
            }

            byte[] b = md.digest();

            return StringUtils.bytes2HexString(b);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return "";
    }
}
