import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A font drawn from a strip of glyphs. The metrics resource holds, big-endian:
// u8 ascent, u8 lineAdvance, u8 inkHeight (rows the glyphs use),
// s8 spacing (added after every glyph), u16 firstChar, u16 count, count x u8 width;
// glyph i stands in the strip image at the sum of the widths before it.
public final class BitmapFont {

    public int height;
    public int ascent;
    public int lineAdvance;
    public int inkHeight;
    public int spacing;
    private Image image;
    private int firstChar;
    private int[] offsets;

    public BitmapFont(int imageId, int dataId) {
        try {
            image = Image.createImage(CardGame.openStream(imageId));
            DataInputStream data = CardGame.openStream(dataId);
            ascent = data.readUnsignedByte();
            lineAdvance = data.readUnsignedByte();
            inkHeight = data.readUnsignedByte();
            spacing = data.readByte();
            firstChar = data.readUnsignedShort();
            // offsets has one more entry than there are glyphs: offsets[i] is the x of glyph i in
            // the strip and the last entry is the strip width, so widths 3 and 5 give 0, 3, 8.
            offsets = new int[data.readUnsignedShort() + 1];
            for (int i = 1; i < offsets.length; i++) {
                offsets[i] = offsets[i - 1] + data.readUnsignedByte();
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        // Each glyph is copied at the full strip height, so the anchors use the image height
        // rather than lineAdvance or inkHeight.
        height = image.getHeight();
    }

    // control characters such as the line breaks at the end of wrapped lines have no glyph and no width
    private int glyph(char ch) {
        int index = ch - firstChar;
        // Characters past the last glyph are drawn with the '?' glyph, so unknown text still takes
        // space.
        return index >= 0 && index < offsets.length - 1 ? index : ch < firstChar ? -1 : '?' - firstChar;
    }

    public int charWidth(char ch) {
        int index = glyph(ch);
        // Spacing follows every glyph, the last one too, so a measured string includes one
        // trailing spacing.
        return index < 0 ? 0 : offsets[index + 1] - offsets[index] + spacing;
    }

    public int charsWidth(char[] chars) {
        return charsWidth(chars, 0, CardGame.textLength(chars));
    }

    private int charsWidth(char[] chars, int offset, int length) {
        int width = 0;
        for (int i = offset; i < offset + length; i++) {
            width += charWidth(chars[i]);
        }
        return width;
    }

    public void drawChars(Graphics g, char[] chars, int x, int y, int anchor) {
        drawCharRange(g, chars, 0, CardGame.textLength(chars), x, y, anchor);
    }

    public void drawCharRange(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= charsWidth(chars, offset, length) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= charsWidth(chars, offset, length);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= ascent;
        }
        for (int i = offset; i < offset + length; i++) {
            int index = glyph(chars[i]);
            if (index >= 0) {
                int width = offsets[index + 1] - offsets[index];
                g.drawRegion(image, offsets[index], 0, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
                x += width + spacing;
            }
        }
    }
}
