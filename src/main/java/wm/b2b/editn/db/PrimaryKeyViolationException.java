package wm.b2b.editn.db;

import java.sql.SQLException;

/**
 * Thrown when a record would repeat a key that is already in a table.
 */
public class PrimaryKeyViolationException extends SQLException
{
	public PrimaryKeyViolationException(String message)
	{
		super(message);
	}
}
