/*
 * Draws a small-screen MIDP user interface and reads text over HTTP, all through static methods.
 * The UI parts include beveled frames, gradient round buttons, title strips, shadowed and outlined
 * text, progress bars, sliders, soft-key bars, checkboxes and scrolling lists. Layout reads the
 * shared screenWidth and screenHeight, which callers must set before drawing, and getRowHeight,
 * which comes from the small bold monospace font. Menu and list state sits in caller-owned
 * MenuModel, SelectionList and FrameSet objects: setter methods fill them, key handlers move them
 * and draw methods render them. A download runs openConnection, then prepareResponse, then
 * readLine or readChar repeatedly, then closeDownload; once done is set, the later steps skip
 * their I/O and error holds a message.
 */
package minf;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ui {

    // --- Key codes ---
    static int keyFire = -26, keyUp = -59, keyDown = -60,
               keyLeft = -61, keyRight = -62,
               keySoftRight = -12, keySoftLeft = -11;

    /**
     * Table selector in charFromTable terms, where 2 picks koi8Chars. The download path passes
     * HttpDownload.charTable instead of this field.
     */
    static int charTable = 2;
    static int modeCase = 2;
    static int currentMode;
    static String statusText;
    /**
     * Last value read by readLine: -1 at end of stream, 10 at a line feed. Callers can check it to
     * tell an empty line from end of input.
     */
    static int lastByte;
    /**
     * Last value read by readChar, with the same meaning of -1 and 10 as lastByte.
     */
    static int charByte;
    /**
     * Side results of drawProgressBar, kept after the call. Progress 1234 of 10000 leaves percent
     * 12 and tenths 3.
     */
    static int percent, tenths;
    /**
     * Every layout computation reads this size, so it must match the canvas before anything is
     * drawn.
     */
    static int screenWidth;
    static int screenHeight;

    // --- Character tables ---
    // Indexed by byte value: 32 padding spaces, ASCII from code 32, then the upper half of the code page
    static String spaces = "                                ";
    /**
     * The trailing space fills position 127, so the upper table that follows starts exactly at
     * byte 128.
     */
    static String asciiChars = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ ";
    /**
     * Supplies characters for bytes 128 to 255 when charFromTable is given table 1.
     */
    static String windows1251Chars = "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0456\u0491\u2561\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
    /**
     * Supplies characters for bytes 128 to 255 when charFromTable is given table 2.
     */
    static String koi8Chars = "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0451\u00a4\u0490\u00a6\u00a7-\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407\u00b0\u00b1\u0406\u0401\u0491\u2561\u00b6\u00b7-\u2116\u0454\u00bb\u0458\u0405\u0455\u0457\u044e\u0430\u0431\u0446\u0434\u0435\u0444\u0433\u0445\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u044f\u0440\u0441\u0442\u0443\u0436\u0432\u044c\u044b\u0437\u0448\u044d\u0449\u0447\u044a\u042e\u0410\u0411\u0426\u0414\u0415\u0424\u0413\u0425\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u042f\u0420\u0421\u0422\u0423\u0416\u0412\u042c\u042b\u0417\u0428\u042d\u0429\u0427\u042a";
    /**
     * Global switch for smooth shading. When it is false, drawRoundButton paints 4 bands instead
     * of 40 and drawBall fills a single circle.
     */
    static boolean gradientEnabled = true;
    /**
     * Holds the most recent download made by openConnection. Each call replaces it with a new
     * object.
     */
    static HttpDownload fetch;
    /**
     * Font height plus 2 pixels. It is the vertical unit for title strips, list rows, soft-key
     * bars and checkbox balls.
     */
    static int getRowHeight() {
        return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight() + 2;
    }

    /**
     * Measures in the same small bold monospace font that the bold text helpers select.
     */
    static int getTextWidth(String text) {
        return Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(text);
    }

    /**
     * Below 100 the percent scales the channel down proportionally; from 100 up it adds 4 per
     * point above 100; the result is clamped to 0..255. Examples: channel 200 at 50 gives 100, 48
     * at 120 gives 128, and 200 at 120 gives 280, clamped to 255.
     */
    static int scaleChannel(int value, int percent) {
        if (percent < 100) {
            value = value * percent / 100;
        } else {
            value = value + (percent - 100) * 4;
        }
        if (value < 0) {
            return 0;
        }
        if (value > 255) {
            return 255;
        }
        return value;
    }

    /**
     * Copies the labels into a new array and resets the selection to the first item.
     */
    static void setMenuItems(MenuModel menu, String[] items) {
        menu.count = items.length;
        menu.index = 0;
        menu.items = new String[menu.count];
        for (int i = 0; i < menu.count; i++) {
            menu.items[i] = items[i];
        }
    }

    /**
     * Draws the current menu item as a rounded gradient button between two wedge shapes, each
     * pointing outward from the bar's vertical middle, and writes the label centred on top. The
     * bar is one row plus 2 pixels tall, and the wedges are as wide as the bar is tall.
     */
    static void drawMenuItemBar(Graphics g, MenuModel state, int startY) {
        int width = screenWidth - 10;
        int height = getRowHeight() + 2;
        int slant = height;
        int y;
        // Fans lines from the wedge tip to each inner row; the colour goes from near white at the
        // top to red toward the bottom because green and blue shrink as y grows.
        for (y = 1; y < height - 1; y++) {
            g.setColor(255, 255 * (height - y) / height, 255 * (height - y) / height);
            g.drawLine(5, startY + height / 2, 5 + slant, startY + y);
            g.drawLine(5 + width, startY + height / 2, 5 + width - slant, startY + y);
        }
        // Places the button so it overlaps each wedge by 2 pixels, covering the space between the
        // two slants.
        drawRoundButton(g, 5 + slant - 2, startY, width - slant * 2 + 5, height, false, 48, 111, 160, true);
        g.setColor(48, 111, 160);
        g.drawRoundRect(5 + slant - 2, startY, width - slant * 2 + 5 - 1, height - 1, 10, 10);
        y = 0;
        // Red lines along the top and bottom edges of both wedges outline them, because the loop
        // above skips rows 0 and height-1.
        g.setColor(255, 0, 0);
        g.drawLine(5, startY + height / 2, 5 + slant, startY + y);
        g.drawLine(5 + width, startY + height / 2, 5 + width - slant, startY + y);
        y = height - 1;
        g.drawLine(5, startY + height / 2, 5 + slant, startY + y);
        g.drawLine(5 + width, startY + height / 2, 5 + width - slant, startY + y);
        // Anchor 17 is HCENTER|TOP, so the label is centred on screenWidth/2 and drawn white with
        // a black outline.
        drawOutlinedBold(g, state.items[state.index], screenWidth / 2, startY + 2, 17, 255, 255, 255, 0, 0, 0);
    }

    /**
     * Steps forward and wraps from the last item to index 0.
     */
    static void moveNext(MenuModel state) {
        state.index++;
        if (state.index > state.count - 1) {
            state.index = 0;
        }
    }

    /**
     * Steps back and wraps from index 0 to the last item; with count 0 the index ends at -1.
     */
    static void movePrevious(MenuModel state) {
        state.index--;
        if (state.index < 0) {
            state.index = state.count - 1;
        }
    }

    /**
     * Returns true only when the key moved the selection, so the caller knows to repaint.
     */
    static boolean handleMenuKey(MenuModel state, int keyCode) {
        boolean ok = false;
        // 2 and 5 are the LEFT and RIGHT game actions
        if (keyCode == 2) {
            movePrevious(state);
            ok = true;
        }
        if (keyCode == 5) {
            moveNext(state);
            ok = true;
        }
        return ok;
    }

    /**
     * A pressed button is three offset flat layers: a lighter shadow, a dark base and the true
     * colour. An unpressed button stacks rounded rectangles anchored at the same top; each one is
     * shorter and lighter than the last, so the top ends brightest. With gradient shading, i runs
     * from 100 to 61: the heights go from the full height down to 21/60 of it, and the scale goes
     * from 80 to 119 percent. For a channel of 196 that means 156 at the bottom and 255, clamped,
     * at the top.
     */
    static void drawRoundButton(Graphics g, int x, int y, int width, int height, boolean pressed, int red, int green, int blue, boolean gradient) {
        if (pressed) {
            int offset = 3;
            // --- Shadow layer (slightly offset, lighter) ---
            g.setColor(scaleChannel(red, 120), scaleChannel(green, 120), scaleChannel(blue, 120));
            g.fillRoundRect(x + offset, y + offset + 1, width - 2, height - 1 - offset, 10, 10);
            // --- Dark base layer ---
            g.setColor(scaleChannel(red, 50), scaleChannel(green, 50), scaleChannel(blue, 50));
            g.fillRoundRect(x, y, width - 1 - offset, height - 1 - offset, 10, 10);
            // --- Mid layer ---
            g.setColor(red, green, blue);
            g.fillRoundRect(x + 1, y + 2, width - 2, height - 1 - offset, 10, 10);
        }
        if (!pressed) {
            int start = 100;
            int end = 60;
            int base = 20;
            if (gradient & gradientEnabled) {
                for (int i = start; i > end; i--) {
                    g.setColor(scaleChannel(red, 80 + (start - i)),scaleChannel(green, 80 + (start - i)),scaleChannel(blue, 80 + (start - i)));
                    g.fillRoundRect(x,y,width,(height * base + height * (i - end)) / end,10,10);
                }
            }
            else {
                // Shading is off, either by the argument or by gradientEnabled, so only 4 bands
                // are drawn: full, 5/6, 4/6 and 3/6 of the height, at 80, 90, 100 and 110 percent.
                for (int i = start; i > end; i -= 10) {
                    g.setColor(scaleChannel(red, 80 + (start - i)),scaleChannel(green, 80 + (start - i)),scaleChannel(blue, 80 + (start - i)));
                    g.fillRoundRect(x,y,width,(height * base + height * (i - end)) / end,10,10);
                }
            }
        }
    }

    /**
     * Fills the rectangle and then draws light top and left edges with dark bottom and right
     * edges, which looks raised; inverse swaps the shades so it looks sunken. The fill stops one
     * pixel short of right and bottom, and the edge lines cover that pixel.
     */
    static void drawBevelFrame(Graphics g, int left, int top, int right, int bottom, boolean inverse, int red, int green, int blue) {
        int frameWidth = 1;
        if (inverse) {
            g.setColor(red, green, blue);
            g.fillRect(left, top, right - left - frameWidth, bottom - top - frameWidth);
            g.setColor(0, 0, 0);
            g.drawLine(left, top, right - frameWidth, top);
            g.drawLine(left, top, left, bottom - frameWidth);
            g.setColor(64, 64, 64);
            g.drawLine(left + frameWidth, top + frameWidth, right - frameWidth, top + frameWidth);
            g.drawLine(left + frameWidth, top + frameWidth, left + frameWidth, bottom - frameWidth);
            g.setColor(255, 255, 255);
            g.drawLine(right - frameWidth, bottom - frameWidth, left + frameWidth, bottom - frameWidth);
            g.drawLine(right - frameWidth, bottom - frameWidth, right - frameWidth, top + frameWidth);
        }
        if (!inverse) {
            g.setColor(red, green, blue);
            g.fillRect(left, top, right - left - frameWidth, bottom - top - frameWidth);

            g.setColor(255, 255, 255);
            g.drawLine(left + frameWidth, top + frameWidth, right - frameWidth, top + frameWidth);
            g.drawLine(left + frameWidth, top + frameWidth, left + frameWidth, bottom - frameWidth);
            g.setColor(64, 64, 64);
            g.drawLine(right, bottom - frameWidth, left + frameWidth, bottom - frameWidth);
            g.drawLine(right - frameWidth, bottom, right - frameWidth, top + frameWidth);
            g.setColor(0, 0, 0);
            g.drawLine(right, bottom, left, bottom);
            g.drawLine(right, bottom, right, top);
        }
    }

    /**
     * Applies the fixed light-grey face used by buttons, panels, sliders and checkboxes.
     */
    static void drawFrame(Graphics g, int left, int top, int right, int bottom, boolean inverse) {
        drawBevelFrame(g, left, top, right, bottom, inverse, 196, 196, 196);
    }

    /**
     * Most text in this class goes through here. drawOutlinedDirect and drawCharSpaced call
     * Graphics themselves.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    /**
     * Paints a raised frame over the whole screen, then a blue gradient strip in the top row, then
     * the title centred with a grey copy one pixel right and down as a shadow. Order matters: each
     * layer overdraws the previous one.
     */
    static void drawTitleBar(Graphics g, String title) {
        int left = 0;
        int top = 0;
        int right = screenWidth;
        int bottom = screenHeight;
        drawFrame(g, left, top, right, bottom, false);
        g.setColor(0, 0, 196);
        g.fillRoundRect(left + 3, top + 3, right - left - 6, getRowHeight() - 1, 10, 10);
        drawRoundButton(g, left + 3, top + 3, right - left - 5, getRowHeight(), false, 0, 0, 196, true);
        g.setColor(0, 0, 196);
        g.drawRoundRect(left + 3, top + 3, right - left - 6, getRowHeight() - 1, 10, 10);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(96, 96, 96);
        // clipRect intersects with the current clip so a long title cannot spill below the strip.
        // setClip then resets it to the full screen, which also drops any clip the caller had set.
        g.clipRect(left, top + 4, screenWidth - left - 4, getRowHeight() + 1);
        drawText(g, title, left + (right - left) / 2 + 1, top + 5, 17);
        g.setColor(255, 255, 255);
        drawText(g, title, left + (right - left) / 2, top + 4, 17);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Same strip and title as drawTitleBar without the full-screen frame, so it draws over
     * whatever is already on screen.
     */
    static void drawHeaderBar(Graphics g, String title) {
        int left = 0;
        int top = 0;
        int right = screenWidth;
        int bottom = screenHeight;
        g.setColor(0, 0, 196);
        g.fillRoundRect(left + 3, top + 3, right - left - 6, getRowHeight() - 1, 10, 10);
        drawRoundButton(g, left + 3, top + 3, right - left - 5, getRowHeight(), false, 0, 0, 196, true);
        g.setColor(0, 0, 196);
        g.drawRoundRect(left + 3, top + 3, right - left - 6, getRowHeight() - 1, 10, 10);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(96, 96, 96);
        g.clipRect(left, top + 4, screenWidth - left - 4, getRowHeight() + 1);
        drawText(g, title, left + (right - left) / 2 + 1, top + 5, 17);
        g.setColor(255, 255, 255);
        drawText(g, title, left + (right - left) / 2, top + 4, 17);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * The title is left-aligned (anchor 20, LEFT|TOP) and starts 5 pixels past the icon's width.
     * The icon is drawn after the clip is reset, with anchor 6 (LEFT|VCENTER) at the vertical
     * middle of the strip.
     */
    static void drawTitleWithIcon(Graphics g, String title, Image icon) {
        int left = 0;
        int top = 0;
        int right = screenWidth;
        drawFrame(g, left, top, right, screenHeight, false);
        g.setColor(0, 0, 196);
        g.fillRoundRect(left + 3, top + 3, right - left - 6, getRowHeight() - 1, 10, 10);
        drawRoundButton(g, left + 3, top + 3, right - left - 5, getRowHeight(), false, 0, 0, 196, true);
        g.setColor(0, 0, 196);
        g.drawRoundRect(left + 3, top + 3, right - left - 6, getRowHeight() - 1, 10, 10);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(96, 96, 96);
        g.clipRect(left, top + 3, screenWidth - left - 6, getRowHeight() + 1);
        drawText(g, title, left + icon.getWidth() + 6, top + 5, 20);
        g.setColor(255, 255, 255);
        drawText(g, title, left + icon.getWidth() + 5, top + 4, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(icon, left + 4, top + getRowHeight() / 2 + 3, 6);
    }

    /**
     * Same as drawTitleWithIcon without the full-screen frame behind it.
     */
    static void drawHeaderWithIcon(Graphics g, String title, Image icon) {
        int left = 0;
        int top = 0;
        int right = screenWidth;
        int bottom = screenHeight;
        g.setColor(0, 0, 196);
        g.fillRoundRect(left + 3, top + 3, right - left - 6, getRowHeight() - 1, 10, 10);
        drawRoundButton(g, left + 3, top + 3, right - left - 5, getRowHeight(), false, 0, 0, 196, true);
        g.setColor(0, 0, 196);
        g.drawRoundRect(left + 3, top + 3, right - left - 6, getRowHeight() - 1, 10, 10);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.clipRect(left, top + 3, screenWidth - left - 6, getRowHeight() + 1);
        g.setColor(96, 96, 96);
        drawText(g, title, left + icon.getWidth() + 6, top + 5, 20);
        g.setColor(255, 255, 255);
        drawText(g, title, left + icon.getWidth() + 5, top + 4, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(icon, left + 4, top + getRowHeight() / 2 + 3, 6);
    }

    /**
     * Frames the given rectangle and puts the title strip in its top row, centred on the panel.
     * The clip limits the title to the strip's height, with the width running from left to
     * screenWidth-6.
     */
    static void drawTitledPanel(Graphics g, String title, int left, int top, int right, int bottom) {
        drawFrame(g, left, top, right, bottom, false);
        g.setColor(0, 0, 196);
        g.fillRoundRect(left + 3, top + 3, right - left - 6, getRowHeight() - 1, 10, 10);
        drawRoundButton(g, left + 3, top + 3, right - left - 5, getRowHeight(), false, 0, 0, 196, true);
        g.setColor(0, 0, 196);
        g.drawRoundRect(left + 3, top + 3, right - left - 6, getRowHeight() - 1, 10, 10);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.clipRect(left, top + 3, screenWidth - left - 6, getRowHeight() + 1);
        g.setColor(96, 96, 96);
        drawText(g, title, left + (right - left) / 2 + 1, top + 5, 17);
        g.setColor(255, 255, 255);
        drawText(g, title, left + (right - left) / 2, top + 4, 17);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Same layout as drawTitledPanel but with the title left-aligned after the icon; no clip is
     * set, so the title text is not trimmed.
     */
    static void drawTitledPanelWithIcon(Graphics g, String title, int left, int top, int right, int bottom, Image icon) {
        drawFrame(g, left, top, right, bottom, false);
        g.setColor(0, 0, 196);
        g.fillRoundRect(left + 3, top + 3, right - left - 6, getRowHeight() - 1, 10, 10);
        drawRoundButton(g, left + 3, top + 3, right - left - 5, getRowHeight(), false, 0, 0, 196, true);
        g.setColor(0, 0, 196);
        g.drawRoundRect(left + 3, top + 3, right - left - 6, getRowHeight() - 1, 10, 10);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(96, 96, 96);
        drawText(g, title, left + icon.getWidth() + 6, top + 5, 20);
        g.setColor(255, 255, 255);
        drawText(g, title, left + icon.getWidth() + 5, top + 4, 20);
        g.drawImage(icon, left + 4, top + getRowHeight() / 2 + 3, 6);
    }

    /**
     * pressed draws a sunken frame and moves the label 1 pixel right and down, so it looks pushed
     * in. Subtracting 5 from the vertical middle, with a TOP anchor, roughly centres one
     * small-font line.
     */
    static void drawButtonLabel(Graphics g, String label, int left, int top, int right, int bottom, boolean pressed, boolean selected) {
        int offset;
        if (pressed) {
            offset = 1;
        } else {
            offset = 0;
        }
        drawFrame(g, left, top, right, bottom, pressed);
        g.setColor(0, 0, 0);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0, 0, 0);
        drawText(g, label, left + (right - left) / 2 + offset, top - 5 + (bottom - top) / 2 + offset, 17);
        // Stroke style 1 is DOTTED: a dotted inner rectangle 3 pixels in from each edge marks
        // focus, and style 0 (SOLID) is restored afterwards for later drawing.
        if (selected) {
            g.setStrokeStyle(1);
            g.drawRect(left + 3, top + 3, right - left - 6, bottom - top - 6);
            g.setStrokeStyle(0);
        }
    }

    static void drawPlainText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0, 0, 0);
        drawText(g, text, x, y, anchor);
    }

    /**
     * Places each character at a fixed step of spacing pixels, whatever the glyph widths are. With
     * spacing 8, the fourth character goes at x+24. The optional grey shadow sits 1 pixel right
     * and down.
     */
    static void drawCharSpaced(Graphics g, String text, int x, int y, int anchor, int spacing, boolean bold, boolean shadow) {
        if (bold) {
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        } else {
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        }
        for (int i = 0; i < text.length(); i++) {
            if (shadow) {
                g.setColor(180, 180, 180);
                g.drawChar(text.charAt(i), x + i * spacing + 1, y + 1, anchor);
            }
            g.setColor(0, 0, 0);
            g.drawChar(text.charAt(i), x + i * spacing, y, anchor);
        }
    }

    /**
     * The four font wrappers only choose a face, style and size before handing off to
     * drawShadowedText.
     */
    static void drawPlainShadowText(Graphics g, String text, int x, int y, int anchor, int red, int green, int blue, boolean shadow) {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawShadowedText(g, text, x, y, anchor, red, green, blue, shadow);
    }

    static void drawBoldShadowText(Graphics g, String text, int x, int y, int anchor, int red, int green, int blue, boolean shadow) {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        drawShadowedText(g, text, x, y, anchor, red, green, blue, shadow);
    }

    static void drawLargeShadowText(Graphics g, String text, int x, int y, int anchor, int red, int green, int blue, boolean shadow) {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
        drawShadowedText(g, text, x, y, anchor, red, green, blue, shadow);
    }

    static void drawLargeBoldShadowText(Graphics g, String text, int x, int y, int anchor, int red, int green, int blue, boolean shadow) {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        drawShadowedText(g, text, x, y, anchor, red, green, blue, shadow);
    }

    /**
     * The shadow is drawn first so the coloured text covers its overlap, leaving a grey edge down
     * and to the right.
     */
    static void drawShadowedText(Graphics g, String text, int x, int y, int anchor, int red, int green, int blue, boolean shadow) {
        if (shadow) {
            g.setColor(180, 180, 180);
            drawText(g, text, x + 1, y + 1, anchor);
        }
        g.setColor(red, green, blue);
        drawText(g, text, x, y, anchor);
    }

    /**
     * The outlined variants draw the text four times, shifted one pixel left, right, up and down,
     * in the outline colour. The main colour then goes on top, which leaves a one-pixel outline.
     */
    static void drawOutlinedSmall(Graphics g, String text, int x, int y, int anchor, int red, int green, int blue, int outlineRed, int outlineGreen, int outlineBlue) {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        drawOutlinedCore(g, text, x, y, anchor, red, green, blue, outlineRed, outlineGreen, outlineBlue);
    }

    static void drawOutlinedBold(Graphics g, String text, int x, int y, int anchor, int red, int green, int blue, int outlineRed, int outlineGreen, int outlineBlue) {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        drawOutlinedCore(g, text, x, y, anchor, red, green, blue, outlineRed, outlineGreen, outlineBlue);
    }

    /**
     * Large sizes use drawOutlinedDirect, which gives the same pixels as drawOutlinedCore but
     * calls drawString directly.
     */
    static void drawOutlinedLarge(Graphics g, String text, int x, int y, int anchor, int red, int green, int blue, int outlineRed, int outlineGreen, int outlineBlue) {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE));
        drawOutlinedDirect(g, text, x, y, anchor, red, green, blue, outlineRed, outlineGreen, outlineBlue);
    }

    static void drawOutlinedLargeBold(Graphics g, String text, int x, int y, int anchor, int red, int green, int blue, int outlineRed, int outlineGreen, int outlineBlue) {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        drawOutlinedDirect(g, text, x, y, anchor, red, green, blue, outlineRed, outlineGreen, outlineBlue);
    }

    static void drawOutlinedCore(Graphics g, String text, int x, int y, int anchor, int red, int green, int blue, int outlineRed, int outlineGreen, int outlineBlue) {
        g.setColor(outlineRed, outlineGreen, outlineBlue);
        drawText(g, text, x + 1, y, anchor);
        drawText(g, text, x - 1, y, anchor);
        drawText(g, text, x, y - 1, anchor);
        drawText(g, text, x, y + 1, anchor);
        g.setColor(red, green, blue);
        drawText(g, text, x, y, anchor);
    }

    static void drawOutlinedDirect(Graphics g, String text, int x, int y, int anchor, int red, int green, int blue, int outlineRed, int outlineGreen, int outlineBlue) {
        g.setColor(outlineRed, outlineGreen, outlineBlue);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(red, green, blue);
        g.drawString(text, x, y, anchor);
    }

    /**
     * The box width assumes about 6 pixels per character and is centred on x, starting 25 pixels
     * below y. For 4 characters it spans x-13 to x+13 with width 27. When visible is false the box
     * is white with black text; otherwise it is dark blue with white text and a dotted light-grey
     * border.
     */
    static void drawTooltip(Graphics g, String text, int x, int y, boolean visible) {
        if (!visible) {
            g.setColor(255, 255, 255);
            g.fillRect(x - text.length() * 3 - 1, y + 25, 3 + text.length() * 6, 12);
            drawPlainText(g, text, x, y + 27, 17);
        } else {
            g.setColor(0, 0, 128);
            int w = 3 + text.length() * 6;
            int left = x - text.length() * 3 - 1;
            g.fillRect(left, y + 25, w, 12);
            drawPlainShadowText(g, text, x, y + 27, 17, 255, 255, 255, false);
            g.setColor(196, 196, 196);
            g.setStrokeStyle(1);
            g.drawRect(left, y + 25, w - 1, 11);
            g.setStrokeStyle(0);
        }
    }

    /**
     * The icon is anchored HCENTER|TOP at the same point, so the label box begins 25 pixels under
     * the icon's top edge.
     */
    static void drawIconTooltip(Graphics g, Image icon, String text, int x, int y, boolean visible) {
        g.drawImage(icon, x, y, 17);
        drawTooltip(g, text, x, y, visible);
    }

    /**
     * The filled length is the inner width times progress/total, and the label shows the
     * percentage with one decimal. Example: with an inner width of 100 and 1234 of 10000, the fill
     * is 12 pixels wide and the label reads 12.3%. progress*1000 must fit in an int, which caps
     * progress at about 2,147,483.
     */
    static void drawProgressBar(Graphics g, int left, int top, int right, int bottom, int total, int progress, int current) {
        g.setColor(196, 196, 196);
        g.fillRoundRect(left, top, right - left, bottom - top, 10, 10);
        g.setColor(64, 64, 64);
        g.drawRoundRect(left, top, right - left, bottom - top, 10, 10);
        g.setColor(0, 0, 255);
        // A zero total skips the fill and later gives 0.0%, avoiding division by zero.
        if (total != 0) {
            drawRoundButton(g, left + 2, top + 2, (right - left - 4) * progress / total, bottom - top - 3, false, 0, 0, 230, true);
        }
        g.setColor(60, 60, 60);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if (total != 0) {
            percent = progress * 100 / total;
            tenths = progress * 1000 / total;
            // Removing percent*10 leaves only the first decimal digit: 123 - 120 = 3.
            tenths -= percent * 10;
        } else {
            percent = 0;
            tenths = 0;
        }
        drawOutlinedBold(g, Integer.toString(percent) + "." + Integer.toString(tenths) + "%", left + (right - left) / 2, top + 3, 17, 60, 60, 60, 255, 255, 255);
    }

    /**
     * A zero total is replaced by 1 before dividing, so progress 0 gives an empty bar and 0%.
     */
    static void drawPercentBar(Graphics g, int left, int top, int right, int bottom, int total, int progress) {
        g.setColor(196, 196, 196);
        g.fillRoundRect(left, top, right - left, bottom - top, 10, 10);
        g.setColor(64, 64, 64);
        g.drawRoundRect(left, top, right - left, bottom - top, 10, 10);
        g.setColor(0, 0, 255);
        if (total == 0) {
            total = 1;
        }
        drawRoundButton(g, left + 2, top + 2, (right - left - 4) * progress / total, bottom - top - 3, false, 0, 0, 230, true);
        g.setColor(60, 60, 60);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        drawOutlinedBold(g, Integer.toString(progress * 100 / total) + "%", left + (right - left) / 2, top + 3, 17, 60, 60, 60, 255, 255, 255);
    }

    /**
     * The label is the distance from the midpoint of total, with a plus sign only above it. With
     * total 100, progress 70 shows +20, 30 shows -20 and 50 shows 0. The text is centred
     * vertically in the bar.
     */
    static void drawDeltaBar(Graphics g, int left, int top, int right, int bottom, int total, int progress) {
        g.setColor(196, 196, 196);
        g.fillRoundRect(left, top, right - left, bottom - top, 10, 10);
        g.setColor(64, 64, 64);
        g.drawRoundRect(left, top, right - left, bottom - top, 10, 10);
        g.setColor(0, 0, 255);
        if (total == 0) {
            total = 1;
        }
        drawRoundButton(g, left + 2, top + 2, (right - left - 4) * progress / total, bottom - top - 3, false, 0, 0, 230, true);
        g.setColor(60, 60, 60);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        String valueText = Integer.toString(progress - total / 2);
        if (progress - total / 2 > 0) {
            valueText = "+" + valueText;
        }
        drawOutlinedBold(g, valueText, left + (right - left) / 2, top + (bottom - top) / 2 - getRowHeight() / 2, 17, 60, 60, 60, 255, 255, 255);
    }

    /**
     * Same bar as drawPercentBar, but the label is the raw progress value, centred vertically.
     */
    static void drawValueBar(Graphics g, int left, int top, int right, int bottom, int total, int progress) {
        g.setColor(196, 196, 196);
        g.fillRoundRect(left, top, right - left, bottom - top, 10, 10);
        g.setColor(64, 64, 64);
        g.drawRoundRect(left, top, right - left, bottom - top, 10, 10);
        g.setColor(0, 0, 255);
        if (total == 0) {
            total = 1;
        }
        drawRoundButton(g, left + 2, top + 2, (right - left - 4) * progress / total, bottom - top - 3, false, 0, 0, 230, true);
        g.setColor(60, 60, 60);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        drawOutlinedBold(g, Integer.toString(progress), left + (right - left) / 2, top + (bottom - top) / 2 - getRowHeight() / 2, 17, 60, 60, 60, 255, 255, 255);
    }

    /**
     * The thumb is square: its length along the track equals the bar's height.
     */
    static void drawSlider(Graphics g, int left, int top, int right, int bottom, int total, int progress) {
        drawHorizontalSlider(g, left, top, right, bottom, total, progress, bottom - top);
    }

    /**
     * The thumb length equals the bar's width, so it is square on a vertical track.
     */
    static void drawSliderVertical(Graphics g, int left, int top, int right, int bottom, int total, int progress) {
        drawVerticalSlider(g, left, top, right, bottom, total, progress, right - left);
    }

    /**
     * The thumb takes fraction/hasFraction of the track, so a 100-pixel track with 1 of 4 gives a
     * 25-pixel thumb. hasFraction is a divisor and must be nonzero.
     */
    static void drawFractionSliderHorizontal(Graphics g, int left, int top, int right, int bottom, int total, int progress, int fraction, int hasFraction) {
        drawHorizontalSlider(g, left, top, right, bottom, total, progress, (right - left) * fraction / hasFraction);
    }

    static void drawFractionSliderVertical(Graphics g, int left, int top, int right, int bottom, int total, int progress, int fraction, int hasFraction) {
        drawVerticalSlider(g, left, top, right, bottom, total, progress, (bottom - top) * fraction / hasFraction);
    }

    /**
     * The thumb moves over the track length minus its own length, so progress equal to total puts
     * it flush against the right end. Example: left 0, right 100, thumb 20, total 10, progress 5
     * puts the thumb from 40 to 60. The thumb is a raised button with no label, and a zero total
     * draws only the track.
     */
    static void drawHorizontalSlider(Graphics g, int left, int top, int right, int bottom, int total, int progress, int thumbSpace) {
        g.setColor(128, 128, 128);
        g.fillRect(left, top, right - left + 1, bottom - top + 1);
        g.setColor(160, 160, 160);
        g.drawRect(left, top, right - left, bottom - top);
        if (total != 0) {
            drawButtonLabel(g, "", left + (right - left - thumbSpace) * progress / total, top, left + thumbSpace + (right - left - thumbSpace) * progress / total, bottom, false, false);
        }
    }

    /**
     * Shifts the whole bar one pixel left before drawing; the thumb moves down the track by the
     * same proportion as the horizontal version.
     */
    static void drawVerticalSlider(Graphics g, int left, int top, int right, int bottom, int total, int progress, int thumbSpace) {
        left--;
        right--;
        g.setColor(128, 128, 128);
        g.fillRect(left, top, right - left + 1, bottom - top + 1);
        g.setColor(160, 160, 160);
        g.drawRect(left, top, right - left, bottom - top);
        if (total != 0) {
            drawButtonLabel(g, "", left, top + (bottom - top - thumbSpace) * progress / total, right, top + thumbSpace + (bottom - top - thumbSpace) * progress / total, false, false);
        }
    }

    /**
     * Paints a green gradient strip along the bottom row with a darker line on top. The left label
     * uses anchor 36 (BOTTOM|LEFT) and the right uses 40 (BOTTOM|RIGHT). A pressed label is black
     * and raised one pixel; otherwise it is grey on the bottom edge.
     */
    static void drawSoftKeys(Graphics g, String leftText, boolean leftPressed, String rightText, boolean rightPressed) {
        int rowHeight = getRowHeight();
        drawRoundButton(g, 0, screenHeight - rowHeight - 1, screenWidth, rowHeight + 2, false, 156, 204, 156, true);
        g.setColor(128, 160, 128);
        g.drawLine(2, screenHeight - rowHeight - 1, screenWidth - 3, screenHeight - rowHeight - 1);
        if (leftPressed) {
            drawPlainShadowText(g, leftText, 4, screenHeight - 1, 36, 0, 0, 0, false);
        } else {
            drawPlainShadowText(g, leftText, 4, screenHeight, 36, 160, 160, 160, false);
        }
        if (rightPressed) {
            drawPlainShadowText(g, rightText, screenWidth - 5, screenHeight - 1, 40, 0, 0, 0, false);
        } else {
            drawPlainShadowText(g, rightText, screenWidth - 5, screenHeight, 40, 160, 160, 160, false);
        }

    }

    /**
     * Same labels without the strip, each with a grey shadow so it stays readable on whatever is
     * behind it.
     */
    static void drawSoftKeysNoBar(Graphics g, String leftText, boolean leftPressed, String rightText, boolean rightPressed) {
        if (leftPressed) {
            drawPlainShadowText(g, leftText, 4, screenHeight - 1, 36, 0, 0, 0, true);
        } else {
            drawPlainShadowText(g, leftText, 4, screenHeight, 36, 160, 160, 160, true);
        }
        if (rightPressed) {
            drawPlainShadowText(g, rightText, screenWidth - 5, screenHeight - 1, 40, 0, 0, 0, true);
        } else {
            drawPlainShadowText(g, rightText, screenWidth - 5, screenHeight, 40, 160, 160, 160, true);
        }
    }

    /**
     * Adds a centre label with anchor 33 (BOTTOM|HCENTER) at screenWidth/2, using the same pressed
     * and unpressed rules as the side labels.
     */
    static void drawThreeSoftKeys(Graphics g, String leftText, boolean leftPressed, String centerText, boolean centerPressed, String rightText, boolean rightPressed) {
        int rowHeight = getRowHeight();
        drawRoundButton(g, 0, screenHeight - rowHeight - 1, screenWidth, rowHeight + 2, false, 156, 204, 156, true);
        g.setColor(128, 160, 128);
        g.drawLine(2, screenHeight - rowHeight - 1, screenWidth - 3, screenHeight - rowHeight - 1);
        if (leftPressed) {
            drawPlainShadowText(g, leftText, 4, screenHeight - 1, 36, 0, 0, 0, false);
        } else {
            drawPlainShadowText(g, leftText, 4, screenHeight, 36, 160, 160, 160, false);
        }
        if (centerPressed) {
            drawPlainShadowText(g, centerText, screenWidth / 2, screenHeight - 1, 33, 0, 0, 0, false);
        } else {
            drawPlainShadowText(g, centerText, screenWidth / 2, screenHeight, 33, 160, 160, 160, false);
        }
        if (rightPressed) {
            drawPlainShadowText(g, rightText, screenWidth - 5, screenHeight - 1, 40, 0, 0, 0, false);
        } else {
            drawPlainShadowText(g, rightText, screenWidth - 5, screenHeight, 40, 160, 160, 160, false);
        }

    }

    /**
     * With shading on, the ball is drawn as shrinking filled circles whose bottoms stay on the
     * same line and whose centres stay on the same vertical axis. Each smaller circle is lighter,
     * from blue (72,166,240) at full size toward white, so the light area sits low in the ball.
     * Without shading it is one fill at the radius size/2 colour: for size 10 that is
     * (163,210,247).
     */
    static void drawBall(Graphics g, int left, int top, boolean checked, int size) {
        int radius;
        if (gradientEnabled) {
            for (radius = size; radius > 1; radius--) {
                g.setColor(72+(183*(size-radius)/size),166+(89*(size-radius)/size),240+(15*(size-radius)/size));
                g.fillArc(left + size / 2 - radius / 2, top + size - radius, radius, radius, 0, 360);
            }
        } else {
            radius = size / 2;
            g.setColor(72+(183*(size-radius)/size),166+(89*(size-radius)/size),240+(15*(size-radius)/size));
            g.fillArc(left,top,size,size,0,360);
        }
        g.setColor(72, 166, 240);
        g.drawArc(left, top, size - 1, size - 1, 0, 360);
        // A checked ball gets a black dot half its size with a yellow ring, plus a small white
        // highlight placed up and to the left within it.
        if (checked) {
            g.setColor(0, 0, 0);
            g.fillArc(left + size / 4, top + size / 4, size / 2, size / 2, 0, 360);
            g.setColor(255, 255, 0);
            g.drawArc(left + size / 4, top + size / 4, size / 2 - 1, size / 2 - 1, 0, 360);

            g.setColor(255, 255, 255);
            g.fillArc(left + size / 3, top + size / 3, size / 4, size / 4, 0, 360);
            g.setColor(128, 128, 128);
            g.drawArc(left + size / 3, top + size / 3, size / 4 - 1, size / 4 - 1, 0, 360);
        }
    }

    /**
     * The ball is 2 pixels smaller than a row so it fits the row height, and the label starts one
     * row plus 1 pixel to the right. A checked label is blue with a light-blue outline; an
     * unchecked one is black with a grey outline.
     */
    static void drawCheckboxLabel(Graphics g, String label, int left, int top, boolean checked) {
        drawBall(g, left, top, checked, getRowHeight() - 2);
        if (!checked) {
            drawOutlinedSmall(g, label, left + getRowHeight() + 1, top, 20, 0, 0, 0, 192, 192, 192);
        }
        else {
            drawOutlinedSmall(g, label, left + getRowHeight() + 1, top, 20, 48, 111, 160, 96, 222, 255);
        }
    }

    /**
     * Draws an 11-pixel sunken box with a white 7x7 inside. The check mark is two pairs of
     * parallel lines, which gives a two-pixel-thick tick.
     */
    static void drawCheckbox(Graphics g, int left, int top, boolean checked) {
        drawFrame(g, left, top, left + 11, top + 11, true);
        g.setColor(255, 255, 255);
        g.fillRect(left + 2, top + 2, 7, 7);
        if (checked) {
            g.setColor(0, 0, 0);
            g.drawLine(left + 3, top + 6, left + 4, top + 7);
            g.drawLine(left + 3, top + 5, left + 4, top + 6);
            g.drawLine(left + 4, top + 7, left + 7, top + 4);
            g.drawLine(left + 4, top + 6, left + 7, top + 3);
        }
    }

    /**
     * The label starts 12 pixels right, just past the 11-pixel box, and one pixel lower to line up
     * with it.
     */
    static void drawCheckboxWithLabel(Graphics g, String label, int left, int top, boolean checked) {
        drawCheckbox(g, left, top, checked);
        drawPlainShadowText(g, label, left + 12, top + 1, 20, 0, 0, 0, true);
    }

    /**
     * Builds the joined table on every call and returns the one character at index; for example,
     * index 65 returns A. An index outside the joined string throws
     * StringIndexOutOfBoundsException, and a table number other than 1 or 2 returns an empty
     * string.
     */
    public static String charFromTable(int index, int table) {
        String out = "";
        if (table == 1) {
            out = (spaces + asciiChars + windows1251Chars).substring(index, index + 1);
        }
        if (table == 2) {
            out = (spaces + asciiChars + koi8Chars).substring(index, index + 1);
        }
        return(out);
    }

    /**
     * Starts the list just under a title strip: one row plus 3 pixels.
     */
    static void drawSelectionList(Graphics g, SelectionList state) {
        drawSelectionList(g, state, getRowHeight() + 3);
    }

    /**
     * Draws a grey border, a 4-pixel scrollbar at the right edge and a white body, then a
     * highlight on the selected row and the labels of the visible rows. A checked row's highlight
     * is light blue and an unchecked one is grey. The clip that keeps labels inside the body is
     * set only when the list has items.
     */
    static void drawSelectionList(Graphics g, SelectionList state, int top) {
        int rowHeight = getRowHeight();
        g.setColor(160, 160, 160);
        g.drawRect(3, top, screenWidth - 10, 1 + state.visibleRows * rowHeight);
        // Using itemCount-1 as the total puts the thumb at the bottom on the last item; a one-item
        // list gives total 0, so no thumb is drawn.
        drawSliderVertical(g, screenWidth - 6, top, screenWidth - 2, top + 1 + state.visibleRows * rowHeight, state.itemCount - 1, state.firstVisible + state.selectedRow);
        g.setColor(255, 255, 255);
        g.fillRect(4, top + 1, screenWidth - 11, state.visibleRows * rowHeight);
        if (state.itemCount > 0) {
            if (state.checked[state.firstVisible + state.selectedRow]) {
                g.setColor(96,222,255);
                g.fillRoundRect(5, top + 1 + rowHeight * state.selectedRow, screenWidth - 13, rowHeight, 5, 5);
                drawRoundButton(g, 5, top + 1 + rowHeight * state.selectedRow, screenWidth - 13, rowHeight, false, 96, 222, 255, true);
                g.setColor(48, 111, 160);
                g.drawRoundRect(5, top + 1 + rowHeight * state.selectedRow, screenWidth - 14, rowHeight - 1, 5, 5);
                g.clipRect(4, top + 1, screenWidth - 13, state.visibleRows * rowHeight);
                // This light-grey copy at x 7 is overdrawn by the loop below at x 6, one pixel up
                // and left, so it acts as a shadow for the selected label.
                drawPlainShadowText(g, state.labels[state.firstVisible + state.selectedRow], 7, top + 3 + rowHeight * state.selectedRow, 20, 180, 180, 180, false);
            }
            else {
                g.setColor(180, 180, 180);
                g.fillRoundRect(5, top + 1 + rowHeight * state.selectedRow, screenWidth - 13, rowHeight, 5, 5);
                drawRoundButton(g, 5, top + 1 + rowHeight * state.selectedRow, screenWidth - 13, rowHeight, false, 180, 180, 180, true);
                g.setColor(48, 111, 160);
                g.drawRoundRect(5, top + 1 + rowHeight * state.selectedRow, screenWidth - 14, rowHeight - 1, 5, 5);                    
                g.clipRect(4, top + 1, screenWidth - 13, state.visibleRows * rowHeight);
                drawPlainShadowText(g, state.labels[state.firstVisible + state.selectedRow], 7, top + 3 + rowHeight * state.selectedRow, 20, 127, 127, 127, false);
            }
        }
        // Rows past the last item are left blank, so a list shorter than visibleRows shows empty
        // space.
        for (int i = 0; i < state.visibleRows; i++) {
            if (state.firstVisible + i < state.itemCount) {
                if (state.checked[state.firstVisible + i]) {
                    drawPlainShadowText(g, state.labels[state.firstVisible + i], 6, top + 2 + i * rowHeight, 20, 0, 0, 0, false);                    
                }
                else {
                    drawPlainShadowText(g, state.labels[state.firstVisible + i], 6, top + 2 + i * rowHeight, 20, 127, 127, 127, false);
                }

            }
        }
        // Resets the clip to the full screen for later drawing.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    static void drawFrameSet(Graphics g, FrameSet state) {
        drawFrameSet(g, state, 0);
    }

    /**
     * Like drawSelectionList, but each row shows an image and a name, and rows grow to fit the
     * first image plus 2 pixels. offset is taken before that growth, so the list starts one font
     * row below top. If the outer try throws, for example because frames is empty, the rest is
     * skipped but the clip is still reset.
     */
    static void drawFrameSet(Graphics g, FrameSet state, int top) {
        int rowHeight = getRowHeight();
        int offset = top + rowHeight;
        try {
            if (rowHeight < state.frames[0].getHeight() + 2) {
                rowHeight = state.frames[0].getHeight() + 2;
            }
            g.setColor(160, 160, 160);
            g.drawRect(3, offset + 3, screenWidth - 10, 1 + state.visibleRows * rowHeight);
            drawSliderVertical(g, screenWidth - 6, offset + 3, screenWidth - 2, offset + 4 + state.visibleRows * rowHeight, state.itemCount - 1, state.firstVisible + state.selectedRow);
            g.setColor(255, 255, 255);
            g.fillRect(4, offset + 4, screenWidth - 11, state.visibleRows * rowHeight);
            if (state.itemCount > 0) {
                g.setColor(96,222,255);
                g.fillRoundRect(5, offset + 4 + rowHeight * state.selectedRow, screenWidth - 13, rowHeight, 5, 5);
                drawRoundButton(g, 5, offset + 4 + rowHeight * state.selectedRow, screenWidth - 13, rowHeight, false, 96, 222, 255, true);
                g.setColor(48, 111, 160);
                g.drawRoundRect(5, offset + 4 + rowHeight * state.selectedRow, screenWidth - 14, rowHeight - 1, 5, 5);
                g.clipRect(4, offset + 4, screenWidth - 13, state.visibleRows * rowHeight);
                // The name starts 8 pixels past the first image's width and is centred vertically
                // in the taller row; the loop overdraws it one pixel left to form a shadow.
                drawPlainShadowText(g, state.names[state.firstVisible + state.selectedRow], state.frames[0].getWidth() + 8, offset + 3 + 4 + rowHeight * state.selectedRow + rowHeight / 2 - getRowHeight() / 2, 20, 180, 180, 180, false);
            }
            for (int i = 0; i < state.visibleRows; i++) {
                if (state.firstVisible + i < state.itemCount) {
                    // Each image and name has its own try, so one missing entry leaves only that
                    // cell blank.
                    try {
                        g.drawImage(state.frames[state.firstVisible + i], 6, offset + 4 + rowHeight * i + rowHeight / 2, 6);
                    } catch (Exception e) {
                    }
                    try {
                        drawPlainShadowText(g, state.names[state.firstVisible + i], state.frames[0].getWidth() + 1 + 6, offset + 6 + i * rowHeight + rowHeight / 2 - getRowHeight() / 2, 20, 0, 0, 0, false);                        
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Returns true only when the key moved the highlight.
     */
    static boolean handleFrameKey(FrameSet state, int keyCode) {
        boolean ok = false;
        // 1 and 6 are the UP and DOWN game actions
        if (keyCode == 1) {
            previousFrame(state);
            ok = true;
        }
        if (keyCode == 6) {
            nextFrame(state);
            ok = true;
        }
        return ok;
    }

    /**
     * Creates a new download state and opens the URL. On failure done is set with a fixed message
     * and connection stays null, so the later steps do no I/O.
     */
    static HttpDownload openConnection(String url) {
        fetch = new HttpDownload();
        fetch.connection = null;
        fetch.input = null;
        fetch.done = false;
        fetch.error = "";
        try {
            fetch.connection = (HttpConnection)Connector.open(url);
        } catch (Exception e) {
            fetch.done = true;
            fetch.error = "Нет соединения";
        }
        return fetch;
    }

    /**
     * Runs three stages, each only if done is still false: read the status code, reject anything
     * other than 200 with the code in the message, then open the stream. responseCode stays -1
     * when no status was read. On success it records the MIME type in contentType and selects
     * character table 1 for the reads that follow.
     */
    static HttpDownload prepareResponse(HttpDownload state) {
        state.responseCode = -1;
        if (!state.done) {
            try {
                state.responseCode = state.connection.getResponseCode();
            } catch (Exception e) {
                state.done = true;
                state.error = "Нет ответа";
            }
        }
        if (!state.done) {
            if (state.responseCode != HttpConnection.HTTP_OK) {
                state.done = true;
                state.error = "Ошибка HTTP: " + Integer.toString(state.responseCode);

            }
        }
        if (!state.done) {
            try {
                state.input = state.connection.openInputStream();
                contentType = state.connection.getType();
                state.charTable = 1;
            } catch (Exception e) {
                state.done = true;
                state.error = "Нет доступа";
            }
        }
        return state;
    }

    /**
     * A single shared buffer; readLine and readChar both overwrite it, so copy a result before the
     * next read.
     */
    static String lineBuffer;
    static String contentType;
    /**
     * Reads bytes until end of stream or a line feed (10), mapping each through charFromTable. A
     * carriage return (13) falls in the spaces prefix and becomes a trailing space. End of input
     * also returns an empty string, so check lastByte for -1 to tell it from a blank line. A read
     * error sets done, which stops all later reads.
     */
    static String readLine(HttpDownload state) {
        lineBuffer = "";
        if (!state.done) {
            try {
                while (((lastByte = state.input.read()) != -1) & (lastByte != 10)) {
                    lineBuffer = lineBuffer + charFromTable(lastByte, state.charTable);
                }
            } catch (Exception e) {
                state.done = true;
                state.error = "Обрыв связи";
            }
        }
        return lineBuffer;
    }

    /**
     * Reads one byte and returns its character, or an empty string at end of stream or a line
     * feed. Check charByte to tell those apart.
     */
    static String readChar(HttpDownload state) {
        lineBuffer = "";
        if (!state.done) {
            try {
                if (((charByte = state.input.read()) != -1) & (charByte != 10)) {
                    lineBuffer = charFromTable(charByte, state.charTable);
                }
            } catch (Exception e) {
                state.done = true;
                state.error = "Обрыв связи";
            }
        }
        return lineBuffer;
    }

    /**
     * Closes the stream and then the connection, ignoring errors. Both are null-checked, so this
     * also works after a failed open. done and error are left as they are.
     */
    static void closeDownload(HttpDownload state) {
        if (state.input != null) {
            try {
                state.input.close();
            } catch (Exception e) {
            }
        }
        if (state.connection != null) {
            try {
                state.connection.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves the highlight down. At the last visible row it scrolls the window instead, and past
     * the last item it wraps to the top. Example: 10 items with 4 visible, firstVisible 6 and row
     * 3 is item 9, so the next step resets both to 0.
     */
    static void nextFrame(FrameSet state) {
        if (state.selectedRow + state.firstVisible < state.itemCount - 1) {
            if (state.selectedRow == state.visibleRows - 1) {
                state.firstVisible++;
            } else {
                state.selectedRow++;
            }
        } else {
            state.firstVisible = 0;
            state.selectedRow = 0;
        }
    }

    /**
     * Moves the highlight up, scrolling the window at row 0. From item 0 it wraps to the last
     * item, ending on the bottom visible row when itemCount is at least visibleRows: 10 items with
     * 4 visible gives firstVisible 6 and row 3. With 3 items and 4 visible it gives row 2 and
     * firstVisible 0.
     */
    static void previousFrame(FrameSet state) {
        if (state.selectedRow + state.firstVisible > 0) {
            if (state.selectedRow == 0) {
                state.firstVisible--;
            } else {
                state.selectedRow--;
            }
        } else if (state.itemCount > state.visibleRows - 1) {
            state.selectedRow = state.visibleRows - 1;
            state.firstVisible = state.itemCount - state.visibleRows;
        } else {
            state.selectedRow = state.itemCount - 1;
            state.firstVisible = 0;
        }
    }

    /**
     * The absolute index is the window start plus the row within the window.
     */
    static int getCurrentFrame(FrameSet state) {
        return state.firstVisible + state.selectedRow;
    }

    /**
     * Same downward move and wrap as nextFrame, applied to a SelectionList.
     */
    static void scrollDown(SelectionList state) {
        if (state.selectedRow + state.firstVisible < state.itemCount - 1) {
            if (state.selectedRow == state.visibleRows - 1) {
                state.firstVisible++;
            } else {
                state.selectedRow++;
            }
        } else {
            state.firstVisible = 0;
            state.selectedRow = 0;
        }
    }

    /**
     * Same upward move and wrap to the end as previousFrame, applied to a SelectionList.
     */
    static void scrollUp(SelectionList state) {

        if (state.selectedRow + state.firstVisible > 0) {
            if (state.selectedRow == 0) {
                state.firstVisible--;
            } else {
                state.selectedRow--;
            }
        } else if (state.itemCount > state.visibleRows - 1) {
            state.selectedRow = state.visibleRows - 1;
            state.firstVisible = state.itemCount - state.visibleRows;
        } else {
            state.selectedRow = state.itemCount - 1;
            state.firstVisible = 0;
        }
    }

    static int getSelectedIndex(SelectionList state) {
        return state.firstVisible + state.selectedRow;
    }

    /**
     * Returns true only when the key moved the selection.
     */
    static boolean handleSelectionKey(SelectionList state, int keyCode) {
        boolean ok = false;
        // 1 and 6 are the UP and DOWN game actions
        if (keyCode == 1) {
            scrollUp(state);
            ok = true;
        }
        if (keyCode == 6) {
            scrollDown(state);
            ok = true;
        }
        return ok;
    }

    /**
     * Copies the labels, marks every item as checked and resets the selection to the top.
     * visibleCount sets how many rows the window shows.
     */
    static void setSelectionItems(SelectionList state, String[] items, int visibleCount) {
        state.itemCount = items.length;
        state.visibleRows = visibleCount;
        state.firstVisible = 0;
        state.selectedRow = 0;
        state.labels = new String[items.length];
        state.checked = new boolean[items.length];
        for (int i = 0; i < state.itemCount; i++) {
            state.labels[i] = items[i];
            state.checked[i] = true;
        }
    }

    /**
     * Like the version above, but takes each item's checked flag from the caller. checked must
     * have at least items.length entries.
     */
    static void setSelectionItems(SelectionList state, String[] items, int visibleCount, boolean[] checked) {
        state.itemCount = items.length;
        state.visibleRows = visibleCount;
        state.firstVisible = 0;
        state.selectedRow = 0;
        state.labels = new String[items.length];
        state.checked = new boolean[items.length];
        for (int i = 0; i < state.itemCount; i++) {
            state.labels[i] = items[i];
            state.checked[i] = checked[i];
        }
    }

    /**
     * Copies the names and image references into new arrays sized by names. images must have at
     * least names.length entries, and the selection starts at the top.
     */
    static void setFrames(FrameSet state, String[] names, Image[] images, int maxRows) {
        state.itemCount = names.length;
        state.visibleRows = maxRows;
        state.firstVisible = 0;
        state.selectedRow = 0;
        state.names = new String[names.length];
        for (int i = 0; i < state.itemCount; i++)
            state.names[i] = names[i];
        state.frames = new Image[names.length];
        for (int j = 0; j < state.itemCount; j++)
            state.frames[j] = images[j];
    }

}
