// A plain stand-in for the host server's datastore: it opens plain JDBC connections to the
// database named by the system property datastore.url (an embedded Derby one by default).
package com.wm.app.tn.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Datastore
{
	public static Connection getConnection() throws SQLException
	{
		return DriverManager.getConnection(
				System.getProperty("datastore.url", "jdbc:derby:memory:datastore;create=true"));
	}

	public static void releaseConnection(Connection conn) throws SQLException
	{
		if (conn != null)
			conn.close();
	}
}
