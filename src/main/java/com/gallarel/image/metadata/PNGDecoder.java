package com.gallarel.image.metadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;

/**
 * Reads the keywords of a PNG file: the text of its tEXt, zTXt and iTXt chunks whose key is
 * "Keywords".
 */
public class PNGDecoder
{
    private static final byte[] SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' };

    /**
     * Whether one of the words (given in lower case) is found in the image's keywords. The stream
     * is read up to the image end; the caller closes it.
     */
    public static boolean readKeywords(InputStream in, String[] words) throws IOException
    {
        DataInputStream data = new DataInputStream(in);
        byte[] signature = new byte[8];
        data.readFully(signature);
        if (!java.util.Arrays.equals(signature, SIGNATURE))
            return false;
        while (true)
        {
            int length = data.readInt();
            byte[] typeBytes = new byte[4];
            data.readFully(typeBytes);
            String type = new String(typeBytes, StandardCharsets.ISO_8859_1);
            byte[] chunk = new byte[length];
            data.readFully(chunk);
            data.readInt(); // CRC
            if (type.equals("IEND"))
                return false;
            String text = keywordText(type, chunk);
            if (text != null && containsAny(text, words))
                return true;
        }
    }

    /**
     * The text of a text chunk whose key is "Keywords", else null.
     */
    private static String keywordText(String type, byte[] chunk) throws IOException
    {
        if (!type.equals("tEXt") && !type.equals("zTXt") && !type.equals("iTXt"))
            return null;
        int keyEnd = indexOf(chunk, 0);
        if (keyEnd < 0 || !new String(chunk, 0, keyEnd, StandardCharsets.ISO_8859_1).equalsIgnoreCase("Keywords"))
            return null;
        if (type.equals("tEXt"))
            return new String(chunk, keyEnd + 1, chunk.length - keyEnd - 1, StandardCharsets.ISO_8859_1);
        if (type.equals("zTXt"))
            return new String(inflate(chunk, keyEnd + 2), StandardCharsets.ISO_8859_1);
        // iTXt: key, 0, compression flag, method, language tag, 0, translated key, 0, text
        boolean compressed = chunk[keyEnd + 1] != 0;
        int languageEnd = indexOf(chunk, keyEnd + 3);
        int translatedEnd = languageEnd < 0 ? -1 : indexOf(chunk, languageEnd + 1);
        if (translatedEnd < 0)
            return null;
        int start = translatedEnd + 1;
        byte[] text = compressed ? inflate(chunk, start) : java.util.Arrays.copyOfRange(chunk, start, chunk.length);
        return new String(text, StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] b, int from)
    {
        for (int i = from; i < b.length; i++)
        {
            if (b[i] == 0)
                return i;
        }
        return -1;
    }

    private static byte[] inflate(byte[] b, int start) throws IOException
    {
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(b, start, b.length - start)))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
            return out.toByteArray();
        }
    }

    /**
     * Whether the text, in lower case, holds one of the words.
     */
    static boolean containsAny(String text, String[] words)
    {
        String lower = text.toLowerCase();
        for (String word : words)
        {
            if (lower.contains(word))
                return true;
        }
        return false;
    }
}
