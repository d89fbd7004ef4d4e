/*
 * Plain data holder for a scrolling list of frame images with names and its scroll and selection
 * counters.
 */
package minf;

import javax.microedition.lcdui.Image;

class FrameSet
{
	Image[] frames;
	String[] names;
	int firstVisible;
	int itemCount;
	int visibleRows;
	int selectedRow;
}
