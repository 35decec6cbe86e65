package flex.rds.server.servlet.internal;

/**
 * A destination that cannot be described; the message says why.
 */
public class LCDSIntrospectionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LCDSIntrospectionException(String message)
	{
		super(message);
	}
}
