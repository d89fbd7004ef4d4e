package minf;

class SelectionList
{
	String[] labels;
	boolean[] checked;
	int top;
	int cursor;
	int total;
	int visibleCount;
}
