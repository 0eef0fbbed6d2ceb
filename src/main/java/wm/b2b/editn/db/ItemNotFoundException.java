package wm.b2b.editn.db;

import java.sql.SQLException;

/**
 * Thrown when a lookup or update finds no matching record; its message is left null.
 */
public class ItemNotFoundException extends SQLException
{
}
