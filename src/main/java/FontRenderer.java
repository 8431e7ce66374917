import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text with the MIDP system font; each font is a colour, and the text is centred
 * on x.
 */
public final class FontRenderer
{
    static final int normalFont = 0xFFFFFF;
    static final int highlightFont = 0xFFCC00;
    static final int font = 0xFFFFFF;
    static final int scoreFont = 0xFFFF00;

    /**
     * Only the vertical part of anchor is used (TOP when it has none); the text is always centred
     * on x.
     */
    static void drawText(final Graphics graphics, final String text, final int x, final int y, final int anchor, final int font)
    {
        int vertical = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE);
        if (vertical == 0)
        {
            vertical = Graphics.TOP;
        }
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(font);
        graphics.drawString(text, x, y, vertical | Graphics.HCENTER);
    }
}
