package ue.exception;

/**
 * Thrown when an index or a value given to an editor class is out of range.
 */
public class InvalidArgumentsException extends Exception
{
	public InvalidArgumentsException(String message)
	{
		super(message);
	}
}
