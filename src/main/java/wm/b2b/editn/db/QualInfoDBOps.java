package wm.b2b.editn.db;

import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.util.IDMaker;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.edi.base.EDILog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import wm.b2b.editn.EDIDocTypeCommon;

/**
 * This class supports the addition, modification, deletion and retrieval 
 * of records from the EDI_QUALIFIER_INFO table.
 *
 * An ID within an EDI document may be defined to be of a specific type, for example
 * a "Data Universal Number", identified by its qualifier.
 *
 * Usage example:<br> 
 * <code>
 * 		QualInfoDBOps dbOps = QualInfoDBOps.getInstance();<br>
 * 		dbOps.addOrUpdateEDIIDTypeMap("ZZ", "Mutually Defined", true);<br>
 * 		...<br>
 * 		dbOps.deleteEDIIDMap("ZZ", true);<br>
 * </code>
 *
 * A PrimaryKeyViolationException will be thrown if the user attempts to
 * add a record for a qualifier that is already present in the table.<br>
 *
 */
public class QualInfoDBOps 
{
	/**
	 * Get the singleton instance
	 * @return the shared instance
	 */
	public static synchronized QualInfoDBOps getInstance()
	{
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (_instance == null)
			_instance = new QualInfoDBOps();

		return _instance;
	}

	
	protected static QualInfoDBOps _instance = null;
	
	
	// constructor
	protected QualInfoDBOps() 
	{
	}
	
	/******************************************************************************************
	 * 
	 * Public API
	 * 
	 ******************************************************************************************/				

	/**
	 * Delete the records for the given qualifier or IDType from the EDI_QUALIFIER_INFO table.
	 * <p>
	 * The Qualifier or the IDType must be provided.
	 * <p>
	 * @param value - the qualifier or the IDType description
	 * @param byQual - boolean to indicate whether the value is a qualifier:
	 * 				<b>true</b> to delete by Qualifier, and <b>false</b> to delete by IDType.
	 * @return		number of records that were deleted
	 * @throws SQLException if there is an error when deleting the record.
	 */
	public int deleteEDIIDMap(String value, boolean byQual) throws SQLException
	{
		Connection conn 		= null;
		PreparedStatement stmt 	= null;
		try
		{
			conn = Datastore.getConnection();
			// Deleting by IDType removes the rows of every IDType whose Description equals the
			// value, so one call can delete many qualifiers.
			stmt = conn.prepareStatement((byQual) ? REMOVE_QUALIFIER_SQL : REMOVE_IDTYPE_SQL);

			// The value goes through cleanID only on delete; the add and lookup methods bind their
			// values without it.
			value = DBUtil.cleanID(value);
			stmt.setString(1, value);

			return stmt.executeUpdate();	
		}
		finally
		{
			SQLWrappers.close(stmt);

			Datastore.releaseConnection(conn);
		}	


	}

	/**
	 * Delete all records from the map table
	 * @return number of records that were deleted
	 * @throws SQLException if there is an error when deleting the records.
	 */
	public int deleteEDIIDMap() throws SQLException
	{
		Connection conn 		= null;
		PreparedStatement stmt 	= null;
		try
		{
			conn = Datastore.getConnection();
			stmt = conn.prepareStatement(REMOVE_ALL_SQL);

			return stmt.executeUpdate();	
		}
		finally
		{
			SQLWrappers.close(stmt);

			Datastore.releaseConnection(conn);
		}	


	}

	/**
	 * Update a set of qualifier-IDType mappings.  The existing map is optionally dropped and
	 * then updated with the contents of the provided array
	 * @param map IData array with all names and IDType information that is to be mapped.
	 * @param deleteFirst - if <b>true</b> all existing mappings are deleted first.
	 * @throws SQLException 
	 */
	public void updateEDIIDTypeMap(IData[] map, boolean deleteFirst) throws SQLException
	{
		//--- step 1, delete the old map
		if (deleteFirst)
		{
			// The delete and each entry below use separate connections and commits, so every type
			// description is looked up first: an unknown one throws ItemNotFoundException before
			// the old map is deleted.
			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet results = null;
			try
			{
				conn = Datastore.getConnection();
				stmt = conn.prepareStatement(SELECT_TYPE_SQL);
				for (int i = 0; i < map.length; i++)
				{
					stmt.setString(1, DBUtil.makeNotNull(ValuesEmulator.getString(map[i], "idType")));
					results = stmt.executeQuery();
					if (! results.next() )
						throw new ItemNotFoundException();
					SQLWrappers.close(results);
				}
			}
			finally
			{
				SQLWrappers.close(results);
				SQLWrappers.close(stmt);
				Datastore.releaseConnection(conn);
			}
			deleteEDIIDMap();
		}

		//--- step 2, update from the new map
		for (int i = 0; i < map.length; i++)
		{
			String qual = ValuesEmulator.getString(map[i], "qualifier");
			String type = ValuesEmulator.getString(map[i], "idType");
			// createIfNotFound is true, so a missing qualifier is inserted. A type description
			// with no IDType row throws ItemNotFoundException and ends the loop.
			addOrUpdateEDIIDTypeMap(qual, type, true);
		}


	}

	/**
	 * Add or update an EDI qualifier-IDType record in the table.
	 * @param qual - qualifier
	 * @param type - descriptive name for the qualifier
	 * @param createIfNotFound - if <b>true</b> then the record is created if it is not found,
	 * 							otherwise an ItemNotFoundException is thrown.
	 * 							
	 * @return  MapId|null
	 * @throws SQLException if there is an error when adding or updating the record.
	 * @throws ItemNotFoundException if no update occurred.
	 */
	public String addOrUpdateEDIIDTypeMap(String qual, String type, 
			boolean createIfNotFound) throws SQLException
	{
		Connection conn 			= null;
		PreparedStatement stmt 		= null;
		PreparedStatement stmt2 	= null;
		String retval 				= null;
		ResultSet results			= null;

		try
		{
			conn = Datastore.getConnection();
			// Autocommit is turned off so the update and a possible insert are committed together;
			// the finally block turns it back on before the connection is released.
			conn.setAutoCommit(false);

			//--- step 1, make sure the parameters are valid
			qual = DBUtil.makeNotNull(qual);
			type = DBUtil.makeNotNull(type);

			//--- step 2, try to update the type if a record exists
			stmt = conn.prepareStatement(UPDATE_IDTYPE_FOR_QUALIFIER_SQL);
			SQLWrappers.setString(stmt, 1, type);
			SQLWrappers.setString(stmt, 2, qual);
			SQLWrappers.setString(stmt, 3, type);
			int updateCount = stmt.executeUpdate();

			//--- step 3, if no update occurred then add the record if requested, or throw ex
			if (updateCount == 0 )
			{
				// Nothing was changed, so this rollback only ends the open transaction before the
				// lookup and insert that follow.
				conn.rollback();
				if (createIfNotFound == false)
				{
					throw new ItemNotFoundException();
				}
				else
				{
					//--- get the type value
					stmt2 = conn.prepareStatement(SELECT_TYPE_SQL);
					stmt2.setString(1, type);
					int actualIDType = 0;
					results = stmt2.executeQuery();
					if ( results.next() )
					{
						actualIDType = results.getInt(1);
						// The update statement is closed here because the variable is reused for
						// the insert, and the finally block closes only the last statement it
						// holds.
						SQLWrappers.close(stmt);
						//--- insert the new record
						stmt = conn.prepareStatement(INSERT_SQL);
						// A MapId is returned only when a new record is inserted; an update of an
						// existing qualifier returns null.
						retval = IDMaker.get();
						stmt.setString(1, retval);
						stmt.setInt(2, actualIDType);
						stmt.setString(3, qual);
						stmt.executeUpdate();	
						conn.commit();
					}
					else
					{
						// The type description has no row in IDType, so no record is inserted; the
						// earlier rollback leaves nothing to undo.
						throw new ItemNotFoundException();
					}
				}

			}
			else
			{
				conn.commit();
			}

			//--- return the Id
			return retval;
		}
		finally
		{
			SQLWrappers.close(stmt);
			SQLWrappers.close(stmt2);
			SQLWrappers.close(results);

			if (conn != null)
			{
				// The connection is handed back with autocommit on, whether the method committed
				// or threw.
				conn.setAutoCommit(true);
			}
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Add an EDI qualifier-IDType record to the table.
	 * @param qual - qualifier
	 * @param type - descriptive name for the qualifier
	 * 							
	 * @return  MapId|null
	 * @throws PrimaryKeyViolationException exception if the record already exists for this qualifier.
	 */
	public String addNewEDIIDTypeMap(String qual, String type) throws SQLException
	{
		Connection conn = null;
		String retval = null;
		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;
		ResultSet results = null;

		try
		{
			conn = Datastore.getConnection();

			// Get the type of the qualifier.
			stmt2 = conn.prepareStatement(SELECT_TYPE_SQL);
			stmt2.setString(1, type);
			int actualIDType = 0;
			results = stmt2.executeQuery();
			if ( results.next() )
				actualIDType = results.getInt(1);
			else
				throw new ItemNotFoundException();
			
			// Add the record to the table
			retval= IDMaker.get();
			stmt = conn.prepareStatement(INSERT_SQL);
			stmt.setString(1, retval);
			stmt.setInt(2, actualIDType);
			stmt.setString(3, qual);
			// This runs in the connection's default commit mode. Unlike addOrUpdateEDIIDTypeMap,
			// qual and type are not passed through makeNotNull first.
			stmt.execute();
		}
		catch (SQLException e)
		{
			String msg = e.getMessage();

			if (  msg != null )
			{
				// A duplicate qualifier is recognised only by text in the driver message, either
				// the index name or the constraint phrase. Any other SQL error is rethrown
				// unchanged.
				if (	msg.indexOf("idx_EdiQualTbl") >= 0  ||
						msg.indexOf("duplicate key value in a unique or primary key constraint") >= 0  ) 
				{		
					//--- a primary key violation has occurred
					EDILog.logError(3, 4007, null);
					// The error is logged before the exception is thrown, both with message 4007.
					throw new PrimaryKeyViolationException( EDIDocTypeCommon.formatMessage("4007", null) );
				}
			}
			throw e;
		}
		finally
		{
			SQLWrappers.close(stmt);
			SQLWrappers.close(stmt2);
			SQLWrappers.close(results);
			Datastore.releaseConnection(conn);
		}
		return retval;
	}

	/**
	 * Retrieve a set of all qualifier-IDType mappings
	 * @return IData array with all names and IDType information that is mapped.
	 * @throws SQLException 
	 */
	public IData[] getEDIIDTypeMap() throws SQLException
	{
		IData[] retval = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet results = null;

		try
		{    	
			conn = Datastore.getConnection();	
			stmt = conn.createStatement();

			//--- execute the select statement
			results = stmt.executeQuery(SELECT_ALL_SQL);	

			//--- return the results in an IData array
			retval = DBUtil.getIDataFromResultSet(results, EXTERNAL_COL_NAMES);
		}
		finally
		{
			SQLWrappers.close(results);	
			SQLWrappers.close(stmt);

			Datastore.releaseConnection(conn);
		}	

		return retval;
	}

	/**
	 * Get the IDType information for the given qualifier.
	 * @param qual - qualifier code
	 * @return the IDType description for the qualifier.
	 * @throws SQLException exception if a problem occurs when getting the record.
	 *   @throws ItemNotFoundException - thrown if no record can be found.
	 *   @throws TooManyResultsException - thrown if more than one record is found.
	 */
	public String getEDIIDType(String qual)
	throws SQLException, ItemNotFoundException, TooManyResultsException
	{
		String retval = null;

		//--- step 1, make sure the parameters are valid
		qual = DBUtil.makeNotNull(qual);

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet results = null;

		try
		{    	
			conn = Datastore.getConnection();
			stmt = conn.prepareStatement(GET_IDTYPE_FOR_QUALIFIER_SQL);
			stmt.setString(1, qual);
			results = stmt.executeQuery();

			//--- if no results, throw an exception
			if (! results.next() )
			{
				// An unknown qualifier is reported by exception, never by a null return.
				throw new ItemNotFoundException();
			}
			else
			{
				//--- set the return value
				retval = results.getString(1);

				//--- verify there isn't more than one matching record
				if ( results.next() )
				{
					// The first Description is kept, but a second matching row makes the whole
					// lookup fail.
					throw new TooManyResultsException();
				}
			}
		}
		finally
		{
			SQLWrappers.close(results);	
			SQLWrappers.close(stmt);

			Datastore.releaseConnection(conn);
		}	

		return retval;
	}

	/**
	 * Get the list of qualifiers for the given IDType.
	 * @param type - name of the IDType that is to be used when searching for the qualifier.
	 * @return list of one or more qualifiers that match
	 * @throws SQLException exception if a problem occurs when getting the record.
	 *   @throws ItemNotFoundException - thrown if no record can be found.
	 */
	public String[] getEDIQualifiers(String type)
	throws SQLException, ItemNotFoundException
	{
		//--- step 1, make sure the parameters are valid
		type = DBUtil.makeNotNull(type);

		Connection conn 	= null;
		PreparedStatement stmt 	= null;
		ResultSet results		= null;

		ArrayList<String> retvalList = new ArrayList<>();

		try
		{    	
			conn = Datastore.getConnection();
			stmt = conn.prepareStatement(GET_QUALIFIER_FOR_IDTYPE_SQL);
			stmt.setString(1, type);
			results = stmt.executeQuery();

			//--- assemble the list of results 
			if ( results.next() )
			{
				do
				{
					retvalList.add( results.getString(1) );
				}
				while ( results.next() );
			}

			//--- if no results, throw an exception
			else
			{
				// An empty result throws instead of returning an empty array, so callers always
				// get at least one qualifier.
				throw new ItemNotFoundException();
			}
		}
		finally
		{
			SQLWrappers.close(results);
			SQLWrappers.close(stmt);		
			Datastore.releaseConnection(conn);
		}	

		// The list holds one entry per matching row, in the order the database returned them.
		return retvalList.toArray(new String[0]);
	}

	/******************************************************************************************
	 * 
	 * SQL statements/constants
	 * 
	 ******************************************************************************************/				
	protected static final String[] EXTERNAL_COL_NAMES =
	{
		"MapId",
		"IDCode",
		"idType",
		"qualifier"
	};

	/**
	 * The column aliases must match EXTERNAL_COL_NAMES, which getEDIIDTypeMap uses to build each
	 * IData. IDCode carries the numeric IDType and idType carries its Description.
	 */
	protected static final String SELECT_ALL_SQL = (
			"SELECT\n"
			+ " MapId,\n"
			+ " IDType IDCode,\n"
			+ " Description idType,\n"
			+ " Qualifier qualifier\n"
			+ "FROM\n"
			+ " EDI_QUALIFIER_INFO, IDType\n"
			+ "WHERE\n"
			+ " EDI_QUALIFIER_INFO.IDType = IDType.Type\n"
	);

	protected static final String GET_QUALIFIER_FOR_IDTYPE_SQL = (
			"SELECT\n"
			+ " Qualifier\n"
			+ "FROM\n"
			+ " EDI_QUALIFIER_INFO, IDType\n"
			+ "WHERE\n"
			+ " EDI_QUALIFIER_INFO.IDType = IDType.Type AND\n"
			+ " Description = ?\n"
	);

	protected static final String GET_IDTYPE_FOR_QUALIFIER_SQL = (
			"SELECT\n"
			+ " Description\n"
			+ "FROM\n"
			+ " EDI_QUALIFIER_INFO, IDType\n"
			+ "WHERE\n"
			+ " EDI_QUALIFIER_INFO.IDType = IDType.Type AND\n"
			+ " Qualifier = ?\n"
	);

	protected static final String INSERT_SQL = (
			"INSERT INTO EDI_QUALIFIER_INFO\n"
			+ " (MapId, IDType, Qualifier)\n"
			+ "VALUES (?, ?, ?)\n"
	);
	
	protected static final String SELECT_TYPE_SQL = (
			"SELECT Type from IDType where Description = ?\n"
	);

	/**
	 * The subquery matches by Description, so several IDType rows with the same Description are
	 * all covered.
	 */
	protected static final String REMOVE_IDTYPE_SQL = (
			"DELETE\n"
			+ "FROM\n"
			+ " EDI_QUALIFIER_INFO\n"
			+ "WHERE\n"
			+ " IDType in (SELECT Type from IDType where Description = ?)\n"
	);

	protected static final String REMOVE_ALL_SQL = (
			"DELETE\n"
			+ "FROM\n"
			+ " EDI_QUALIFIER_INFO\n"
	);

	protected static final String REMOVE_QUALIFIER_SQL = (
			"DELETE\n"
			+ "FROM\n"
			+ " EDI_QUALIFIER_INFO\n"
			+ "WHERE\n"
			+ " Qualifier = ?\n"
	);

	protected static final String UPDATE_QUALIFIER_FOR_IDTYPE_SQL = (
			"UPDATE EDI_QUALIFIER_INFO SET\n"
			+ "  Qualifier = ?\n"
			+ "WHERE\n"
			+ " IDType in (SELECT Type from IDType where Description = ?)\n"
	);

	/**
	 * The qualifier is the key of the update. The new IDType value comes from the Description
	 * lookup; a Description with no IDType row updates nothing.
	 */
	protected static final String UPDATE_IDTYPE_FOR_QUALIFIER_SQL = (
			"UPDATE EDI_QUALIFIER_INFO SET\n"
			+ "  IDType = (SELECT Type from IDType where Description = ?)\n"
			+ "WHERE\n"
			+ " Qualifier = ? AND\n"
			+ " EXISTS (SELECT Type from IDType where Description = ?)\n"
	);

}
