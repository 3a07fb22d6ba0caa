/*
 * Callback receiving the index of a selected item.
 */
package app.common;

public interface SelectionListener2 {
  void onSelected(int index);
}
