package ue.gui;

import java.util.EventObject;

/**
 * A selection made in a component, handed to each SelectionListener.
 */
public class SelectionEvent extends EventObject
{
	private Object SELECTION;

	public SelectionEvent(Object source, Object selection)
	{
		super(source);
		SELECTION = selection;
	}

	public Object getSelection()
	{
		return SELECTION;
	}
}
