/*
 * Plain data holder for a scrolling list of labels with per-item check flags and scroll and
 * selection counters.
 */
package minf;

class SelectionList
{
	String[] labels;
	boolean[] checked;
	int itemCount;
	int firstVisible;
	int visibleRows;
	int selectedRow;
}
