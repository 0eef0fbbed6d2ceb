// A plain stand-in for the host server's SQL helpers.
package com.wm.app.tn.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLWrappers
{
	public static void close(Statement stmt) throws SQLException
	{
		if (stmt != null)
			stmt.close();
	}

	public static void close(ResultSet results) throws SQLException
	{
		if (results != null)
			results.close();
	}

	public static void setString(PreparedStatement stmt, int index, String value) throws SQLException
	{
		stmt.setString(index, value);
	}
}
