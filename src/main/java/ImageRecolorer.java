/**
 * Rewrites the palette (PLTE chunk) of a PNG so one image can be drawn in several colours.
 */
public final class ImageRecolorer
{
    /**
     * Returns a copy of png whose PLTE entries are replaced by the 0xRRGGBB colours of palette, as
     * many as both hold, with the chunk's CRC recomputed. Data without a PLTE chunk comes back
     * unchanged.
     */
    static byte[] recolor(final byte[] png, final int[] palette)
    {
        final byte[] data = new byte[png.length];
        System.arraycopy(png, 0, data, 0, png.length);
        // Chunks follow the 8-byte signature: 4-byte length, 4-byte type, data, 4-byte CRC.
        int pos = 8;
        while (pos + 12 <= data.length)
        {
            final int length = ((data[pos] & 255) << 24) | ((data[pos + 1] & 255) << 16) | ((data[pos + 2] & 255) << 8) | (data[pos + 3] & 255);
            if (length < 0 || pos + 12 + length > data.length)
            {
                break;
            }
            if (data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E')
            {
                final int count = Math.min(length / 3, palette.length);
                for (int i = 0; i < count; ++i)
                {
                    data[pos + 8 + i * 3] = (byte)(palette[i] >> 16);
                    data[pos + 9 + i * 3] = (byte)(palette[i] >> 8);
                    data[pos + 10 + i * 3] = (byte)palette[i];
                }
                final int crc = crc32(data, pos + 4, length + 4);
                data[pos + 8 + length] = (byte)(crc >> 24);
                data[pos + 9 + length] = (byte)(crc >> 16);
                data[pos + 10 + length] = (byte)(crc >> 8);
                data[pos + 11 + length] = (byte)crc;
                return data;
            }
            pos += 12 + length;
        }
        return png;
    }

    // The CRC-32 that PNG chunks carry, over the chunk type and data
    private static int crc32(final byte[] data, final int offset, final int length)
    {
        int crc = 0xFFFFFFFF;
        for (int i = offset; i < offset + length; ++i)
        {
            crc ^= data[i] & 255;
            for (int bit = 0; bit < 8; ++bit)
            {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
            }
        }
        return ~crc;
    }
}
