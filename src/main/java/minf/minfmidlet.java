/*
 * MIDlet entry point: it builds the single MainCanvas, shows it on start, and offers a static exit
 * that MainCanvas calls on key 0.
 */
package minf;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class minfmidlet extends MIDlet
{
    MainCanvas canvas;
    static minfmidlet instance;

    public minfmidlet()
    {
	canvas = new MainCanvas();
	instance = this;
    }

    public void startApp()
    {
	Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    /**
     * Ends the MIDlet through the stored instance and then clears it.
     */
    public static void exit()
    {
	instance.destroyApp(true);
	instance.notifyDestroyed();
	instance = null;
    }
}
