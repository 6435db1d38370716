/*
 * Robolectric tests, with native graphics, of the image encoders and converters, all fed from
 * halfBlack, a 10 by 2 bitmap that printer job tests also use. The first test encodes the bitmap
 * without a printer: as dithered bits, as a size header plus inverted rows, through a PNG and
 * back, as a ZPL download command, and as a CISDF-wrapped PCX. The second test checks both
 * run-length schemes, and the third converts GRF bytes to a PNG and back.
 */
package com.b.b.image.encoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.b.b.d.render.PcxImageWriter;
import com.b.b.d.render.RunLengthEncoder;
import com.b.b.d.render.ZplConverter;
import com.b.b.files.transfer.stream.GrfToPngStream;
import com.b.b.files.transfer.stream.PngToGrfStream;
import com.b.b.image.ImageFactory;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEncodingTest {

    /** 10 x 2 pixels: the first five of each row black, the rest white. */
    public static EncodableImage halfBlack() {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 10; x++) {
                // x below 5 is black, so each row is five black pixels followed by five white
                // ones. A 10-pixel row fills one byte and two bits of the next, and the encoders
                // pad it to 16.
                bitmap.setPixel(x, y, x < 5 ? Color.BLACK : Color.WHITE);
            }
        }
        // The cast expects ImageFactory to return an EncodableImage for a bitmap; any other result
        // throws ClassCastException here.
        return (EncodableImage) ImageFactory.fromBitmap(bitmap);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void imagesAreEncodedWithoutAPrinter() throws Exception {
        ByteArrayOutputStream dither = new ByteArrayOutputStream();
        // Row trace with white as 1: five zeros, five ones, then six padding ones give 00000111
        // 11111111, which is 0x07 0xFF for each row.
        DitherEncoder.encode(halfBlack(), dither);
        // set bits are white, rows padded to whole bytes with set bits
        assertArrayEquals(bytes(0x07, 0xFF, 0x07, 0xFF), dither.toByteArray());

        // header (width padded to 16, height 2), then the inverted rows
        assertArrayEquals(bytes(0, 16, 0, 2, 0xF8, 0x00, 0xF8, 0x00),
                IOUtils.toByteArray(new EncodedImageInputStream(halfBlack())));

        // Inverted, a row is 11111000 00000000, which is F8 00. The PNG from writeTo must come
        // back through ImageStreamWriter with the same header and rows, so the PNG step loses no
        // pixel.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        halfBlack().writeTo(png);
        ByteArrayOutputStream fromPng = new ByteArrayOutputStream();
        ImageStreamWriter.writeImage(new ByteArrayInputStream(png.toByteArray()), fromPng);
        assertArrayEquals(bytes(0, 16, 0, 2, 0xF8, 0x00, 0xF8, 0x00), fromPng.toByteArray());

        ByteArrayOutputStream grf = new ByteArrayOutputStream();
        // The name is given without a drive and comes out with E:. The 4 is the total byte count
        // (2 rows of 2 bytes), and the 2 is the bytes per row.
        new ZplConverter().writeImage("LOGO.GRF", halfBlack(), 0, 0, grf);
        assertEquals("~DGE:LOGO.GRF,4,2,F8H0F8H0", grf.toString());

        ByteArrayOutputStream pcx = new ByteArrayOutputStream();
        // The name includes the drive, but the header's name line holds only LOGO.PCX.
        new PcxImageWriter().writeImage("E:LOGO.PCX", halfBlack(), 10, 2, pcx);
        String[] lines = pcx.toString("ISO-8859-1").split("\r\n");
        assertEquals("! CISDFCRC16", lines[0]);
        assertEquals("LOGO.PCX", lines[2]);
        byte[] body = new PcxImageWriter().renderImage(10, 2, halfBlack());
        // The length line is the body length as eight uppercase hex digits. It is checked against
        // renderImage's output, not against a fixed number.
        assertEquals(String.format("%08X", body.length), lines[3]);
        assertTrue(lines[1].startsWith("0A050101"));
    }

    @Test
    public void runLengthCodesCountRepeatedNibbles() throws Exception {
        ByteArrayOutputStream hex = new ByteArrayOutputStream();
        RunLengthOutputStream out = new RunLengthOutputStream(hex);
        byte[] run = new byte[212];
        Arrays.fill(run, (byte) 0xCC);
        out.write(run); // 424 nibbles of 3 once inverted: 400 + 20 + 4
        // 0x0F inverts to 0xF0, which differs from the 3s before it and ends the output as F0.
        out.write(bytes(0x0F));
        out.close();
        assertEquals("zgJ3F0", hex.toString());

        // PCX runs: a count byte with the two high bits set; such a byte alone is escaped the same way
        assertArrayEquals(bytes(0xC4, 5), new RunLengthEncoder().compress(bytes(5, 5, 5, 5), 4));
        // Four repeated 5s become 0xC0 + 4 = 0xC4 followed by 5. Here the lone 0xFF is written as
        // 0xC1, a run of one, followed by 0xFF.
        assertArrayEquals(bytes(7, 0, 0xC1, 0xFF, 0), new RunLengthEncoder().compress(bytes(7, 0xFF), 1));
    }

    @Test
    public void grfAndPngConvertIntoEachOther() throws Exception {
        // These are the same bytes EncodedImageInputStream gives for halfBlack, so this test
        // starts where the encoding test ends.
        byte[] grf = bytes(0, 16, 0, 2, 0xF8, 0x00, 0xF8, 0x00);
        // the size header passes through, the rows become a PNG and back
        byte[] png = IOUtils.toByteArray(new GrfToPngStream(new ByteArrayInputStream(grf)));
        // The decode starts at offset 4 because the 4-byte size header passes through ahead of the
        // PNG data.
        Bitmap image = android.graphics.BitmapFactory.decodeByteArray(png, 4, png.length - 4);
        // The width is the padded 16 from the header, not the bitmap's original 10.
        assertEquals(16, image.getWidth());
        // In the row byte F8, pixel 4 is the last set bit and pixel 5 the first clear one, so they
        // decode as black and white.
        assertEquals(Color.BLACK, image.getPixel(4, 1));
        assertEquals(Color.WHITE, image.getPixel(5, 1));
        // PngToGrfStream must reproduce the original bytes exactly, header included.
        assertArrayEquals(grf, IOUtils.toByteArray(new PngToGrfStream(new ByteArrayInputStream(png))));
    }
}
