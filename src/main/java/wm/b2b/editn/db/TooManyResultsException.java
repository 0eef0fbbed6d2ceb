package wm.b2b.editn.db;

import java.sql.SQLException;

/**
 * Thrown when a lookup that expects one record finds more; its message is left null.
 */
public class TooManyResultsException extends SQLException
{
}
