/*
 * Drives the MIDlet through an emulator with no window and checks what its canvas draws. The tests
 * go splash, then Hello, then each info screen, then the key-code mode, then quitting. Paint
 * output is captured as the list of strings passed to drawString, so screens are checked by their
 * text rather than their pixels. Every test shares the one canvas and its static state, and each
 * relies on where the previous test left the selection. The table and line-reading helpers are
 * checked directly at the end, before the quit test runs.
 */
package minf;

import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

// MainCanvas keeps its state in static fields: one MIDlet for the whole suite, the tests in name order
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MinfTest {

    /**
     * Set once in start and reused by every test, so each test begins on the screen the previous
     * one ended on.
     */
    static MainCanvas canvas;

    // a repaint asked of a destroyed MIDlet never returns
    @Rule
    public Timeout timeout = Timeout.seconds(20);

    @BeforeClass
    public static void start() throws Exception {
        // The properties go in before the emulator starts because the Java screen test expects the
        // profile and configuration set here.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("microedition.profiles", "MIDP-2.0");
        System.setProperty("microedition.configuration", "CLDC-1.1");
        Headless.main(new String[] {"--usesystemclassloader", "minf.minfmidlet"});
        // Polls every 100 ms for at most 10 seconds until the instance exists, its canvas is shown
        // and the last icon has loaded. If that never happens, the loop simply ends and the tests
        // fail later.
        for (int i = 0; i < 100 && (minfmidlet.instance == null || !minfmidlet.instance.canvas.isShown() || MainCanvas.icons[5] == null); i++) {
            Thread.sleep(100);
        }
        canvas = minfmidlet.instance.canvas;
    }

    // the strings that a paint of the canvas draws, in order
    static List<String> screen() {
        final List<String> drawn = new ArrayList<String>();
        J2SEMutableImage image = (J2SEMutableImage) Image.createImage(canvas.getWidth(), canvas.getHeight());
        // The override records each string and still draws it, so the paint runs exactly as it
        // would on a real Graphics.
        canvas.paint(new J2SEDisplayGraphics((Graphics2D) image.getImage().getGraphics(), image) {
            public void drawString(String text, int x, int y, int anchor) {
                drawn.add(text);
                super.drawString(text, x, y, anchor);
            }
        });
        return drawn;
    }

    /**
     * This relies on the paint drawing the screen's title as its last string.
     */
    static String menuItem(List<String> drawn) {
        return drawn.get(drawn.size() - 1);
    }

    static void press(int action) {
        canvas.keyPressed(canvas.getKeyCode(action));
    }

    /**
     * Six presses make one full lap of the six screens. For example, going from 1 to 4 takes three
     * presses. If the target is never reached, the current screen is returned anyway.
     */
    static List<String> show(int selected) {
        for (int i = 0; i < 6 && MainCanvas.selected != selected; i++) {
            press(Canvas.RIGHT);
        }
        return screen();
    }

    /**
     * If the label is missing, lastIndexOf gives -1, so the first drawn string comes back instead
     * of an exception.
     */
    static String after(List<String> drawn, String label) {
        return drawn.get(drawn.lastIndexOf(label) + 1);
    }

    @Test
    public void a1_startDrawsTheSplashAndLoadsTheIcons() {
        List<String> drawn = screen();
        assertTrue(drawn.containsAll(Arrays.asList("Greyline Games", "2009", "Press any key!")));
        for (int i = 0; i < MainCanvas.icons.length; i++) {
            assertNotNull("icon " + i, MainCanvas.icons[i]);
        }
    }

    @Test
    public void a2_anyKeyEvenZeroOpensHello() {
        // On the splash screen, 0 counts as "any key" and does not quit.
        canvas.keyPressed(Canvas.KEY_NUM0);
        List<String> drawn = screen();
        assertTrue(drawn.contains("v1.0 4.01.2010"));
        assertTrue(drawn.contains("0 - Выход"));
        assertEquals("Привет!", menuItem(drawn));
    }

    @Test
    public void a3_leftAndRightWalkTheScreensRound() {
        // The walk starts from Hello, so six presses to the right come back to Hello. The key 5
        // afterwards is not a direction and leaves the screen unchanged.
        String[] names = { "Java", "Экран", "Память", "Файлы", "Клавиатура", "Привет!" };
        for (int i = 0; i < names.length; i++) {
            press(Canvas.RIGHT);
            assertEquals(names[i], menuItem(screen()));
        }
        press(Canvas.LEFT);
        assertEquals("Клавиатура", menuItem(screen()));
        press(Canvas.LEFT);
        assertEquals("Файлы", menuItem(screen()));
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertEquals("Файлы", menuItem(screen()));
    }

    @Test
    public void a4_javaShowsTheProfileConfigurationPlatformAndLevel() {
        List<String> drawn = show(1);
        assertEquals("MIDP-2.0", after(drawn, "MIDP:"));
        assertEquals("CLDC-1.1", after(drawn, "CLDC:"));
        assertEquals(System.getProperty("microedition.platform"), after(drawn, "ME.PL:"));
        assertEquals("MIDP2", after(drawn, "Автоопред:"));
    }

    @Test
    public void a5_screenShowsSizeColourColoursAndAlphaLevels() {
        List<String> drawn = show(2);
        Display display = Display.getDisplay(minfmidlet.instance);
        assertEquals(canvas.getWidth() + "x" + canvas.getHeight(), after(drawn, "Размеры:"));
        assertEquals("Да", after(drawn, "Цветной:"));
        assertEquals(String.valueOf(display.numColors()), after(drawn, "Цветов:"));
        assertEquals(String.valueOf(display.numAlphaLevels()), after(drawn, "Прозрачностей:"));
    }

    @Test
    public void a6_memoryShowsHeapAndFreeRmsAndDropsTheScratchStore() {
        List<String> drawn = show(3);
        // This passes only while the total heap stays the same between the paint and this call.
        assertEquals(String.valueOf(Runtime.getRuntime().totalMemory()), after(drawn, "HEAP,байт:"));
        assertTrue(Integer.parseInt(after(drawn, "RMS,байт:")) > 0);
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when no store exists, which also satisfies the check.
        assertTrue(stores == null || !Arrays.asList(stores).contains("tst"));
    }

    @Test
    public void a7_filesFindsNoFileSystemOnTheEmulator() {
        List<String> drawn = show(4);
        assertEquals("не обнаружена", after(drawn, "Система JSR-75:"));
        assertEquals("не найдены", after(drawn, "Иные системы:"));
    }

    @Test
    public void a8_keyboardShowsTheCodeOfTheKeyAfterStar() {
        show(0);
        // Screen 0 is chosen first so that the first star is pressed outside the Keyboard screen.
        canvas.keyPressed(Canvas.KEY_STAR);
        assertFalse(show(5).contains("Нажмите клавишу"));
        canvas.keyPressed(Canvas.KEY_STAR);
        assertTrue(screen().contains("Нажмите клавишу"));
        // In capture mode RIGHT is recorded as a key code instead of moving, which is why the
        // title stays Keyboard.
        press(Canvas.RIGHT);
        List<String> drawn = screen();
        assertEquals(String.valueOf(canvas.getKeyCode(Canvas.RIGHT)), after(drawn, "Последний код:"));
        assertEquals("Клавиатура", menuItem(drawn));
        canvas.keyPressed(Canvas.KEY_STAR);
        canvas.keyPressed(Canvas.KEY_NUM0);
        // 48 is the key code of KEY_NUM0. The non-null instance afterwards shows that 0 did not
        // quit in this mode.
        assertEquals("48", after(screen(), "Последний код:"));
        assertNotNull(minfmidlet.instance);
    }

    @Test
    public void a9_charFromTableReadsWindows1251AndKoi8() {
        assertEquals("А", Ui.charFromTable(0xC0, 1));
        assertEquals("A", Ui.charFromTable(0x41, 1));
        assertEquals("а", Ui.charFromTable(0xC1, 2));
        assertEquals("А", Ui.charFromTable(0xE1, 2));
    }

    @Test
    public void b1_readCharAfterReadLineReadsTheNextByte() {
        HttpDownload state = new HttpDownload();
        state.input = new ByteArrayInputStream("ab\nc".getBytes());
        state.charTable = 1;
        // readLine consumes the newline, so the next readChar returns the byte after it.
        assertEquals("ab", Ui.readLine(state));
        assertEquals("c", Ui.readChar(state));
    }

    @Test
    public void z_zeroQuits() {
        // The name sorts this test last, and it must run last because it destroys the one MIDlet
        // all the other tests use.
        canvas.keyPressed(Canvas.KEY_NUM0);
        assertNull(minfmidlet.instance);
    }
}
