package minf;

import javax.microedition.lcdui.Image;

class FrameSet
{
	Image[] frames;
	String[] names;
	int current;
	int delay;
	int loops;
	int frameTotal;
}
