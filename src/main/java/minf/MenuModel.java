/*
 * Menu state shared with Ui: item labels, their count and the selected index, which MainCanvas
 * copies.
 */
package minf;

class MenuModel {
    String[] items;
    int count;
    int index;
}
