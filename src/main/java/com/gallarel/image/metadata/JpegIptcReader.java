package com.gallarel.image.metadata;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the IPTC keywords (dataset 2:25) of a JPEG file: they sit in the Photoshop resource block
 * 0x0404 of the APP13 segment.
 */
public class JpegIptcReader
{
    private static final int APP13 = 0xED;
    private static final int SOS = 0xDA;
    private static final int EOI = 0xD9;

    private final List<String> keywords = new ArrayList<String>();

    /**
     * Reads the stream up to the image data; the caller closes it.
     */
    public JpegIptcReader(InputStream in) throws IOException
    {
        DataInputStream data = new DataInputStream(in);
        if (data.readUnsignedByte() != 0xFF || data.readUnsignedByte() != 0xD8)
            return; // not a JPEG file
        while (true)
        {
            int marker = data.readUnsignedByte();
            if (marker != 0xFF)
                return;
            while (marker == 0xFF)
                marker = data.readUnsignedByte();
            if (marker == SOS || marker == EOI)
                return;
            // standalone markers carry no length
            if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7))
                continue;
            byte[] segment = new byte[data.readUnsignedShort() - 2];
            data.readFully(segment);
            if (marker == APP13)
                readPhotoshopBlocks(segment);
        }
    }

    /**
     * Whether one of the words (given in lower case) is found in the image's keywords.
     */
    public boolean readKeywords(String[] words)
    {
        for (String keyword : keywords)
        {
            if (PNGDecoder.containsAny(keyword, words))
                return true;
        }
        return false;
    }

    private void readPhotoshopBlocks(byte[] segment)
    {
        String header = "Photoshop 3.0\0";
        if (segment.length < header.length()
                || !new String(segment, 0, header.length(), StandardCharsets.ISO_8859_1).equals(header))
            return;
        int pos = header.length();
        // each block: "8BIM", 2-byte id, even-padded Pascal name, 4-byte size, even-padded data
        while (pos + 12 <= segment.length && new String(segment, pos, 4, StandardCharsets.ISO_8859_1).equals("8BIM"))
        {
            int id = ((segment[pos + 4] & 0xFF) << 8) | (segment[pos + 5] & 0xFF);
            pos += 6;
            int nameLength = segment[pos] & 0xFF;
            pos += (nameLength + 2) & ~1;
            if (pos + 4 > segment.length)
                return;
            int size = ((segment[pos] & 0xFF) << 24) | ((segment[pos + 1] & 0xFF) << 16)
                    | ((segment[pos + 2] & 0xFF) << 8) | (segment[pos + 3] & 0xFF);
            pos += 4;
            if (size < 0 || pos + size > segment.length)
                return;
            if (id == 0x0404)
                readIptc(segment, pos, size);
            pos += (size + 1) & ~1;
        }
    }

    private void readIptc(byte[] b, int start, int length)
    {
        int pos = start;
        int end = start + length;
        // each dataset: 0x1C, record, dataset number, 2-byte size, data
        while (pos + 5 <= end && b[pos] == 0x1C)
        {
            int record = b[pos + 1] & 0xFF;
            int dataset = b[pos + 2] & 0xFF;
            int size = ((b[pos + 3] & 0xFF) << 8) | (b[pos + 4] & 0xFF);
            pos += 5;
            if (pos + size > end)
                return;
            if (record == 2 && dataset == 25)
                keywords.add(new String(b, pos, size, StandardCharsets.UTF_8));
            pos += size;
        }
    }
}
