package ue.util;

/**
 * A name with a number, ordered by name, then number.
 */
public class ID implements Comparable<ID>
{
	private String NAME;
	private int ID;

	public ID(String name, int id)
	{
		NAME = name;
		ID = id;
	}

	@Override
	public int hashCode()
	{
		return ID;
	}

	@Override
	public String toString()
	{
		return NAME;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ID)) return false;
		ID other = (ID) o;
		return other.ID == ID && other.NAME.equals(NAME);
	}

	@Override
	public int compareTo(ID o)
	{
		int c = NAME.compareTo(o.NAME);
		return c != 0 ? c : Integer.compare(ID, o.ID);
	}
}
