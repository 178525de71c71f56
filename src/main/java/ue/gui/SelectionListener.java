/*
 * Declares one callback, selected, that receives a SelectionEvent.
 */
package ue.gui;

public interface SelectionListener
{
	public void selected(SelectionEvent event);
}
