/*
 * Checks that ImageRecolorer.recolor replaces the colours of a PNG palette and that the result
 * still decodes. Each test builds a tiny one-row PNG, running png, which frames each part with
 * chunk, and then decodes it through Image with pixels. The tests also require that data with no
 * palette, or that is not PNG at all, comes back byte for byte, and that the input array is left
 * untouched.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The palette rewrite behind the three recoloured bikes. */
public class RecolorTest
{
    @Test
    public void paletteEntriesAreReplacedAndTheImageStillDecodes() throws IOException
    {
        // Called first in each test, before any Image is created or decoded.
        GameDriver.start();
        // Three pixels using palette entries 0, 1 and 2.
        final byte[] png = png(3, new byte[] { 0, 0, 1, 2 }, new int[] { 0x112233, 0x445566, 0x778899 });
        final byte[] original = png.clone();
        assertArrayEquals(new int[] { 0x112233, 0x445566, 0x778899 }, pixels(png));

        assertArrayEquals(new int[] { 0xFF0000, 0x00FF00, 0x0000FF }, pixels(ImageRecolorer.recolor(png, new int[] { 0xFF0000, 0x00FF00, 0x0000FF })));
        // Fewer colours than entries: the rest stay; more: the extra ones are left out.
        assertArrayEquals(new int[] { 0xFFFFFF, 0x445566, 0x778899 }, pixels(ImageRecolorer.recolor(png, new int[] { 0xFFFFFF })));
        // Twenty-one colours against a three-entry palette: only the first three are used.
        final byte[] longer = ImageRecolorer.recolor(png, new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21 });
        // An equal length shows the palette chunk is rewritten in place and never grown to fit the
        // extra colours.
        assertEquals(png.length, longer.length);
        assertArrayEquals(new int[] { 1, 2, 3 }, pixels(longer));
        // The result is compared with a copy taken before any call, so recolor must leave its
        // input array unchanged.
        assertArrayEquals(original, png);
    }

    @Test
    public void dataWithoutPaletteComesBackUnchanged() throws IOException
    {
        GameDriver.start();
        // With width 2 only the filter byte and the next two bytes are compressed, so the trailing
        // 3 never reaches the image.
        final byte[] png = png(2, new byte[] { 0, 1, 2, 3 }, null);
        assertArrayEquals(png, ImageRecolorer.recolor(png, new int[] { 0xFFFFFF }));
        final byte[] notPng = { 1, 2, 3 };
        assertArrayEquals(notPng, ImageRecolorer.recolor(notPng, new int[] { 0xFFFFFF }));
    }

    private static int[] pixels(final byte[] png)
    {
        final Image image = Image.createImage(png, 0, png.length);
        final int[] rgb = new int[image.getWidth()];
        image.getRGB(rgb, 0, rgb.length, 0, 0, rgb.length, 1);
        for (int i = 0; i < rgb.length; ++i)
        {
            // getRGB returns ARGB with alpha FF for these opaque pixels, so alpha is masked off to
            // compare RGB only.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    // A one-row 8-bit PNG: indexed with the palette, else (palette null) greyscale, one byte of row per pixel
    private static byte[] png(final int width, final byte[] row, final int[] palette) throws IOException
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
        final ByteArrayOutputStream header = new ByteArrayOutputStream();
        // Width and then height 1, as big-endian ints.
        new DataOutputStream(header).writeInt(width);
        new DataOutputStream(header).writeInt(1);
        // Bit depth 8; colour type 3 for indexed or 0 for greyscale; then compression, filter and
        // interlace all 0.
        header.write(new byte[] { 8, (byte) (palette == null ? 0 : 3), 0, 0, 0 });
        chunk(out, "IHDR", header.toByteArray());
        if (palette != null)
        {
            final byte[] entries = new byte[palette.length * 3];
            for (int i = 0; i < palette.length; ++i)
            {
                entries[i * 3] = (byte) (palette[i] >> 16);
                entries[i * 3 + 1] = (byte) (palette[i] >> 8);
                entries[i * 3 + 2] = (byte) palette[i];
            }
            chunk(out, "PLTE", entries);
        }
        final Deflater deflater = new Deflater();
        // The filter byte plus one byte per pixel.
        deflater.setInput(row, 0, width + 1);
        deflater.finish();
        final byte[] compressed = new byte[64];
        // deflate returns how many bytes it wrote, and copyOf trims the 64-byte buffer to that
        // count.
        chunk(out, "IDAT", java.util.Arrays.copyOf(compressed, deflater.deflate(compressed)));
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(final DataOutputStream out, final String type, final byte[] data) throws IOException
    {
        final CRC32 crc = new CRC32();
        // The CRC covers the type and the data but not the length field.
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        // Only the low 32 bits of the CRC value are written.
        out.writeInt((int) crc.getValue());
    }
}
