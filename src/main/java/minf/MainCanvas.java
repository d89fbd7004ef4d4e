/*
 * Device-information viewer: a splash screen, then a six-page menu showing the Java profile,
 * screen, memory, file-system APIs and key codes. The static state field drives the flow. A first
 * paint in state 0 measures the screen, loads the icons and draws the splash. Any key then moves
 * to state 1. The next paint installs the menu items and switches to state 2. In state 2 every
 * paint redraws the page chosen by selected plus the menu bar. Keys in state 2 go to
 * Ui.handleMenuKey, which updates the shared MenuModel; selected then copies m.index. The key page
 * uses wait_key to capture the next raw key code.
 */
package minf;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends Canvas implements CommandListener
{
    /**
     * 0 is the splash, 1 is the first menu paint, 2 is the menu; keyPressed moves 0 to 1 and paint
     * moves 1 to 2.
     */
    static int state = 0;
    /**
     * api_checked makes the probe in getApiLevel run once; api_level is only meaningful after that
     * call.
     */
    static int api_checked = 0;
    static int api_level;
    /**
     * Set during the splash paint and never reread, so drawScreen uses the size from that first
     * paint.
     */
    static int width, height;
    /**
     * One icon per menu item, indexed by selected; an entry stays null if its image failed to
     * load.
     */
    static Image[] icons = new Image[6];
    /**
     * Becomes "16" when rows are shorter than 16 pixels, so a smaller icon set is loaded.
     */
    static String suffix = "";
    static String ver = "1.0";
    /**
     * Set by * on the key page; keyPressed then stores the next key code in last_key and clears
     * it.
     */
    static boolean wait_key = false;
    static int last_key = 0;
    /**
     * The order matches the selected values 0 to 5 that drawScreen branches on and the icons
     * indexes.
     */
    static String[] items =
	{ "Привет!", "Java", "Экран", "Память", "Файлы", "Клавиатура" };
    static int selected = 0;
    /**
     * Used only for the temporary RMS size probe on the memory page.
     */
    static RecordStore rs;
    static MenuModel m = new MenuModel();

    /**
     * Full-screen mode is requested only at API level 2, where setFullScreenMode exists; any
     * exception is printed and the canvas is still built.
     */
    public MainCanvas()
    {
	try
	{
	    initListener();
	    if (getApiLevel() == 2)
		setFullScreenMode(true);
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}
    }

    /**
     * On a device without Spacer, Class.forName throws, the exception is swallowed, and the result
     * stays 1; otherwise it is 2.
     */
    static int getApiLevel()
    {
	if (api_checked == 0)
	{
	    // The flag is set before probing, so every later call just returns the cached level.
	    api_checked = 1;
	    api_level = 1;
	    boolean l2 = false;
	    // Spacer exists only on MIDP 2.0 devices
	    try
	    {
		Class.forName("javax.microedition.lcdui.Spacer");
		l2 = true;
	    }
	    catch (Exception e)
	    {
	    }
	    if (l2) api_level = 2;
	}
	return api_level;
    }

    private void initListener() throws Exception
    {
	setCommandListener(this);
    }

    public void commandAction(Command com, Displayable dis)
    {
    }

    public void keyPressed(int kk)
    {
	// This branch comes first, so while capturing, any key, including 0, is recorded instead of
	// exiting or navigating.
	if (wait_key & (selected == 5))
	{
	    last_key = kk;
	    wait_key = false;
	    repaint();
	    serviceRepaints();
	}
	else
	{
	    // Key 0 exits only once the menu is reached; on the splash it just opens the menu like any
	    // other key.
	    if ((state > 0) & (kk == Canvas.KEY_NUM0))
	    {
		minfmidlet.exit();
	    }
	    if (state == 0)
	    {
		// Only the state changes here; the following paint installs the menu and finishes the
		// switch to state 2.
		state = 1;
		repaint();
		serviceRepaints();
	    }
	    else if (state == 2)
	    {
		// On the key page, * arms capture instead of moving through the menu.
		if ((selected == 5) & (kk == Canvas.KEY_STAR))
		{
		    wait_key = true;
		    repaint();
		    serviceRepaints();
		}
		else
		{
		    // The key is first mapped to a game action; the page is redrawn only when
		    // handleMenuKey returns true.
		    if (Ui.handleMenuKey(m, getGameAction(kk)))
		    {
			selected = m.index;
			repaint();
			serviceRepaints();
		    }
		}
	    }
	}
    }

    /**
     * Each page draws rows at y = rowHeight * n + 8 for n from 2 to 5. For example, a row height
     * of 14 puts row 2 at y 36 and row 5 at y 78.
     */
    static void drawScreen(Graphics g)
    {
	// icons[selected] is null here if its image did not load during the splash.
	Ui.drawTitleWithIcon(g, "MINF "+ver, icons[selected]);
	int off = 8;
	if (selected == 0)
	{
	    Ui.drawBoldShadowText(g, "v"+ver+" 4.01.2010"
				, width / 2
				, Ui.getRowHeight() * 2+off,
				Graphics.TOP | Graphics.HCENTER
				, 0, 0, 0, true);
	    Ui.drawOutlinedBold(g, "www.greyline.example"
			       , width / 2
			       , Ui.getRowHeight() * 3+off,
			       Graphics.TOP | Graphics.HCENTER
			       , 0, 0x80, 0xFF, 0, 32, 64);
	    Ui.drawBoldShadowText(g, "dev@greyline.example"
				, width / 2
				, Ui.getRowHeight() * 4+off,
				Graphics.TOP | Graphics.HCENTER
				, 0, 0, 0, true);
	    Ui.drawOutlinedBold(g, "0 - Выход",
			       width / 2,
			       Ui.getRowHeight() * 5+off,
			       Graphics.TOP | Graphics.HCENTER
			       , 0xFF, 0, 0, 0, 0, 0);
	}
	if (selected == 1)
	{
	    Ui.drawPlainShadowText(g, "MIDP:", 5, Ui.getRowHeight() * 2+off, Graphics.TOP | Graphics.LEFT,
				 0, 0, 0, true);
	    // Values start just right of their label, at x = 5 plus the label width.
	    Ui.drawOutlinedBold(g, System.getProperty("microedition.profiles"),
			     5 + Ui.getTextWidth("MIDP:"), Ui.getRowHeight() * 2+off, Graphics.TOP | Graphics.LEFT,
			     0xFF, 0, 0, 64, 0, 0);
	    Ui.drawPlainShadowText(g, "CLDC:", 5, Ui.getRowHeight() * 3+off, Graphics.TOP | Graphics.LEFT,
				 0, 0, 0, true);
	    Ui.drawOutlinedBold(g, System.getProperty("microedition.configuration"),
			     5 + Ui.getTextWidth("CLDC:"), Ui.getRowHeight() * 3+off, Graphics.TOP | Graphics.LEFT,
			     0, 0xFF, 0, 0, 64, 0);
	    Ui.drawPlainShadowText(g, "ME.PL:", 5, Ui.getRowHeight() * 4+off, Graphics.TOP | Graphics.LEFT,
				 0, 0, 0, true);
	    Ui.drawOutlinedBold(g, System.getProperty("microedition.platform"),
			     5 + Ui.getTextWidth("ME.PL:"), Ui.getRowHeight() * 4+off, Graphics.TOP | Graphics.LEFT,
		      0xFF, 0xFF, 0, 64, 64, 0);
	    Ui.drawPlainShadowText(g, "Автоопред:", 5, Ui.getRowHeight() * 5+off, Graphics.TOP | Graphics.LEFT,
				 0, 0, 0, true);
	    // Shows the probed level, for example "MIDP2" when Spacer is present.
	    Ui.drawOutlinedBold(g, "MIDP"+String.valueOf(getApiLevel()),
			     5 + Ui.getTextWidth("Автоопред:"), Ui.getRowHeight() * 5+off, Graphics.TOP | Graphics.LEFT,
		      0, 0x80, 0xFF, 0, 32, 64);
	}
	if (selected == 2)
	{
	    Ui.drawPlainShadowText(g, "Размеры:",
				 5, Ui.getRowHeight() * 2+off, Graphics.TOP | Graphics.LEFT,
				 0, 0, 0, true);
	    Ui.drawOutlinedBold(g, String.valueOf(width) + "x" +
			     String.valueOf(height),
			     5 + Ui.getTextWidth("Размеры:"),
			     Ui.getRowHeight() * 2+off,
			     Graphics.TOP | Graphics.LEFT, 0xFF, 0, 0, 64, 0, 0);
	    // Relies on minfmidlet.instance, which the midlet constructor sets before the canvas is
	    // painted.
	    Display d = Display.getDisplay(minfmidlet.instance);
	    Ui.drawPlainShadowText(g, "Цветной:",
				 5, Ui.getRowHeight() * 3+off,
				 Graphics.TOP | Graphics.LEFT, 0, 0, 0,
				 true);
	    if (d.isColor())
		Ui.drawOutlinedBold(g, "Да",
				 5 + Ui.getTextWidth("Цветной:"),
				 Ui.getRowHeight() * 3+off,
				 Graphics.TOP | Graphics.LEFT, 0, 0xFF,
				 0, 0, 64, 0);
	    else
		Ui.drawOutlinedBold(g, "Нет",
				 5 + Ui.getTextWidth("Цветной:"),
				 Ui.getRowHeight() * 3+off,
				 Graphics.TOP | Graphics.LEFT, 0, 0xFF,
				 0, 0, 64, 0);
	    Ui.drawPlainShadowText(g, "Цветов:",
				 5, Ui.getRowHeight() * 4+off,
				 Graphics.TOP | Graphics.LEFT, 0, 0, 0,
				 true);
	    Ui.drawOutlinedBold(g, String.valueOf(d.numColors()),
			     5 + Ui.getTextWidth("Цветов:"),
			     Ui.getRowHeight() * 4+off,
			     Graphics.TOP | Graphics.LEFT, 0xFF, 0xFF, 0,
			     64, 64, 0);

	    // numAlphaLevels exists only in MIDP 2, so this row is drawn only at level 2.
	    if (getApiLevel() == 2)
	    {
		Ui.drawPlainShadowText(g, "Прозрачностей:",
				     5, Ui.getRowHeight() * 5+off,
				     Graphics.TOP | Graphics.LEFT, 0, 0,
				     0, true);
		Ui.drawOutlinedBold(g, String.valueOf(d.numAlphaLevels()),
				 5 + Ui.getTextWidth("Прозрачностей:"),
				 Ui.getRowHeight() * 5+off,
				 Graphics.TOP | Graphics.LEFT, 0, 0x80,
				 0xFF, 0, 32, 64);
	    }
	}
	if (selected == 3)
	{
	    Ui.drawPlainShadowText(g, "HEAP,байт:",
				 5,
				 Ui.getRowHeight() * 2+off,
				 Graphics.TOP | Graphics.LEFT,
				 0, 0, 0, true);
	    Runtime r = Runtime.getRuntime();
	    // Shows totalMemory, the heap size, not free memory.
	    Ui.drawOutlinedBold(g, String.valueOf(r.totalMemory()),
			     5,
			     Ui.getRowHeight() * 3+off,
			     Graphics.TOP | Graphics.LEFT,
			     0xFF, 0, 0, 64, 0, 0);
	    String rms_size;
	    // Stays "0" when any record-store step throws, since the exception is swallowed.
	    rms_size = "0";
	    try
	    {
		// Creates a scratch store, reads its available space, then closes and deletes it, so
		// nothing persists; this runs on every repaint of this page.
		rs = RecordStore.openRecordStore("tst", true);
		rms_size = (String.valueOf(rs.getSizeAvailable()));
		rs.closeRecordStore();
		RecordStore.deleteRecordStore("tst");
	    }
	    catch (Exception ex)
	    {
	    }
	    Ui.drawPlainShadowText(g, "RMS,байт:",
				 5,
				 Ui.getRowHeight() * 4+off,
				 Graphics.TOP | Graphics.LEFT,
				 0, 0, 0, true);
	    Ui.drawOutlinedBold(g, rms_size,
			     5,
			     Ui.getRowHeight() * 5+off,
			     Graphics.TOP | Graphics.LEFT, 0, 0xFF,
			     0, 0, 64, 0);
	}
	if (selected == 4)
	{
	    boolean jsr75 = false;
	    int jsr75_vendor = 0;
	    try
	    {
		Class.forName("javax.microedition.io.file.FileConnection");
		jsr75 = true;
	    }
	    catch (ClassNotFoundException e)
	    {
	    }
  	    // The vendor probes run in order, so if both vendor classes exist the Motorola value 2
  	    // wins.
  	    try
	    {
		Class.forName("com.siemens.mp.io.File");
		jsr75_vendor = 1;
	    }
	    catch (ClassNotFoundException e)
	    {
	    }
	    try
	    {
		Class.forName("com.motorola.io.file.FileConnection");
		jsr75_vendor = 2;
	    }catch (ClassNotFoundException e)
	    {
	    }
	    String vendor_name = "не найдены";
	    if (jsr75_vendor == 1) vendor_name = "Siemens-ФС";
	    if (jsr75_vendor == 2) vendor_name = "Motorola-ФС";
	    Ui.drawPlainShadowText(g, "Система JSR-75:", 5, Ui.getRowHeight() * 2+off,
			     Graphics.TOP | Graphics.LEFT, 0, 0, 0,
			     true);
	    if (jsr75)
	    {
		Ui.drawOutlinedBold(g, "обнаружена", 5, Ui.getRowHeight() * 3+off,
				 Graphics.TOP | Graphics.LEFT, 0, 0xFF,
				 0, 0, 64, 0);
	    }
	    else
	    {
		Ui.drawOutlinedBold(g, "не обнаружена", 5,
				 Ui.getRowHeight() * 3+off,
				 Graphics.TOP | Graphics.LEFT, 0xFF, 0, 0,
				 64, 0, 0);
	    }
	    Ui.drawPlainShadowText(g, "Иные системы:", 5,
			     Ui.getRowHeight() * 4+off,
			     Graphics.TOP | Graphics.LEFT, 0, 0, 0,
			     true);
	    // Found vendor APIs are drawn with one colour set and "не найдены" with another.
	    if (jsr75_vendor > 0)
	    {
		Ui.drawOutlinedBold(g, vendor_name, 5, Ui.getRowHeight() * 5+off,
				 Graphics.TOP | Graphics.LEFT, 0, 0xFF,
				 0, 0, 64, 0);
	    }
	    else
	    {
		Ui.drawOutlinedBold(g, vendor_name, 5, Ui.getRowHeight() * 5+off,
			         Graphics.TOP | Graphics.LEFT, 0xFF, 0, 0,
			         64, 0, 0);
	    }
	}
	if (selected == 5)
	{
	    // Without capture the page shows the prompt and the last code; while waiting it shows only
	    // the instruction.
	    if (!wait_key)
	    {
		Ui.drawOutlinedBold(g, "Нажмите * для",
				 width / 2,
				 Ui.getRowHeight() * 2+off,
				 Graphics.TOP | Graphics.HCENTER,
				 0xFF, 0, 0, 64, 0, 0);
		Ui.drawOutlinedBold(g, "запуска теста",
				 width / 2,
				 Ui.getRowHeight() * 3+off,
				 Graphics.TOP | Graphics.HCENTER,
				 0xFF, 0, 0, 64, 0, 0);
		Ui.drawPlainShadowText(g, "Последний код:",
				     width / 2,
				     Ui.getRowHeight() * 4+off,
				     Graphics.TOP | Graphics.HCENTER,
				     0, 0, 0, true);
		// Raw code from keyPressed; it is 0 before any capture.
		Ui.drawOutlinedBold(g, String.valueOf(last_key),
				 width / 2,
				 Ui.getRowHeight() * 5+off,
				 Graphics.TOP | Graphics.HCENTER,
				 0, 0xFF, 0, 0, 64, 0);
	    }
	    else
	    {
		Ui.drawOutlinedBold(g, "Нажмите клавишу",
				 width / 2,
				 Ui.getRowHeight() * 2+off,
				 Graphics.TOP | Graphics.HCENTER,
				 0xFF, 0, 0, 64, 0, 0);
		Ui.drawOutlinedBold(g, "и увидите ее код",
				 width / 2,
				 Ui.getRowHeight() * 3+off,
				 Graphics.TOP | Graphics.HCENTER,
				 0xFF, 0, 0, 64, 0, 0);
	    }
	}
    }
    protected void paint(Graphics g)
    {
	if (state == 0)
	{
	    // Measured only on the splash paint, before any Ui drawing, so Ui's screen fields are set
	    // first.
	    width = getWidth();
	    height = getHeight();
	    Ui.screenWidth = width;
	    Ui.screenHeight = height;
	    Ui.gradientEnabled = true;
	    try
	    {
		// For example, a row height of 12 gives "/minf/lupa16.png", while a height of 16 or more
		// gives "/minf/lupa.png".
		if (Ui.getRowHeight() < 16)
		    suffix = "16";
		icons[0] = Image.createImage("/minf/lupa" + suffix + ".png");
		icons[1] = Image.createImage("/minf/java" + suffix + ".png");
		icons[2] =
		    Image.createImage("/minf/screen" + suffix + ".png");
		icons[3] = Image.createImage("/minf/heap" + suffix + ".png");
		icons[4] = Image.createImage("/minf/fs" + suffix + ".png");
		// A failed load skips the remaining images: icons loaded earlier stay, and the later ones
		// remain null.
		icons[5] = Image.createImage("/minf/keyb" + suffix + ".png");

	    }
	    catch (Exception ex)
	    {
	    }
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, width, height);
	    // Each text is drawn three times at one-row steps with different colour arguments, stacked
	    // above and below the centre.
	    Ui.drawOutlinedBold(g, "Greyline Games", width / 2,
			     height / 2 - Ui.getRowHeight() * 2, Graphics.BOTTOM |
			     Graphics.HCENTER, 0x12, 0, 0x40, 0x40,
			     36, 0);
	    Ui.drawOutlinedBold(g, "Greyline Games", width / 2,
			     height / 2 - Ui.getRowHeight(), Graphics.BOTTOM |
			     Graphics.HCENTER, 0x24, 0, 0x80, 0x80, 72, 0);
	    Ui.drawOutlinedBold(g, "Greyline Games", width / 2,
			     height / 2, Graphics.BOTTOM | Graphics.HCENTER,
			     0x48, 0, 0xFF, 0xFF, 0x91, 0);
	    Ui.drawOutlinedBold(g, "2009", width / 2, height / 2 +
			     Ui.getRowHeight() + 3, Graphics.BOTTOM |
			     Graphics.HCENTER, 0x48, 0, 0xFF, 0xFF, 0x91,
			   0);
	    Ui.drawOutlinedBold(g, "2009", width / 2, height / 2 +
			     Ui.getRowHeight() * 2 + 3, Graphics.BOTTOM |
			     Graphics.HCENTER, 0x24, 0, 0x80, 0x80, 72, 0);
	    Ui.drawOutlinedBold(g, "2009", width / 2, height / 2 +
			     Ui.getRowHeight() * 3 + 3, Graphics.BOTTOM |
			     Graphics.HCENTER, 0x12, 0, 0x40, 0x40, 36, 0);
	    Ui.drawOutlinedBold(g, "Жмикудынить!", width / 2,
			     0, Graphics.TOP | Graphics.HCENTER, 0x48, 0, 0xFF,
			     0xFF, 0x91, 0);
	    Ui.drawOutlinedBold(g, "Press any key!", width / 2,
			     height,
			     Graphics.BOTTOM | Graphics.HCENTER,
			     0x48, 0, 0xFF, 0xFF, 0x91, 0);

	}
	if (state == 1)
	{
	    // Runs once, on the transition out of state 1, so the menu model is filled before the
	    // first menu bar.
	    Ui.setMenuItems(m, items);
	    drawScreen(g);
	    Ui.drawMenuItemBar(g, m, Ui.getRowHeight() + 4);
	    // Later paints take the state 2 branch and skip setMenuItems.
	    state = 2;
	}
	else
	if (state == 2)
	{
	    drawScreen(g);
	    // The menu bar sits one row plus 4 pixels down, under the title.
	    Ui.drawMenuItemBar(g, m, Ui.getRowHeight() + 4);
	}
    }
}
