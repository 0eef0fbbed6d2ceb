/*
 * Tests the qualifier-to-ID-type mapping operations, each against its own fresh in-memory Derby
 * database. createDatabase points datastore.url at a new database name and calls createTables,
 * which runs the two SQL scripts and inserts ID types numbered from 1. Each test calls the
 * operations and then checks EDI_QUALIFIER_INFO through table(). table() reads the rows with its
 * own query, so the checks do not depend on the lookup methods under test.
 */
package wm.b2b.editn.db;

import static org.junit.Assert.*;

import com.wm.app.tn.db.Datastore;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.derby.tools.ij;
import org.junit.Before;
import org.junit.Test;

import wm.b2b.editn.EDIDocTypeCommon;

public class QualInfoDBOpsTest
{
	/**
	 * Static so the count survives JUnit making a new test instance for each test; every test gets
	 * the next database name (test1, test2, and so on).
	 */
	private static int databases = 0;

	private final QualInfoDBOps dbOps = QualInfoDBOps.getInstance();

	/** A fresh in-memory database with both tables and three ID types: 1 DUNS, 2 Mutual, 3 Phone. */
	@Before
	public void createDatabase() throws Exception
	{
		// The name must differ each time, because a reused in-memory name would reach a database
		// that still holds an earlier test's tables and rows.
		System.setProperty("datastore.url", "jdbc:derby:memory:test" + (++databases) + ";create=true");
		// The order fixes the numbers the tests expect in table() values: DUNS is 1, Mutual is 2,
		// Phone is 3.
		createTables("DUNS", "Mutual", "Phone");
	}

	/** Creates the host's IDType table and the library's table, and adds the types numbered from 1; the example uses it too. */
	public static void createTables(String... types) throws Exception
	{
		Connection conn = Datastore.getConnection();
		// Each script must run cleanly: ij.runScript returns how many statements failed, so the
		// assertion demands zero.
		for (String script : new String[] { "stubs/IDType.sql", "src/main/resources/sql/EDI_QUALIFIER_INFO.sql" })
		{
			try (FileInputStream in = new FileInputStream(script))
			{
				assertEquals(0, ij.runScript(conn, in, "UTF-8", OutputStream.nullOutputStream(), "UTF-8"));
			}
		}
		// Types are numbered by position from 1, so createTables("DUNS", "Mutual", "Phone") stores
		// 1 DUNS, 2 Mutual and 3 Phone.
		PreparedStatement stmt = conn.prepareStatement("INSERT INTO IDType (Type, Description) VALUES (?, ?)");
		for (int i = 0; i < types.length; i++)
		{
			stmt.setInt(1, i + 1);
			stmt.setString(2, types[i]);
			stmt.executeUpdate();
		}
		stmt.close();
		Datastore.releaseConnection(conn);
	}

	/** What the table holds: qualifier to "MapId:IDType". */
	private static Map<String, String> table() throws SQLException
	{
		// Keyed by qualifier, with the MapId and the numeric IDType joined by a colon, so a row
		// reads as, for example, "ZZ" to "<MapId>:2".
		Map<String, String> rows = new TreeMap<>();
		Connection conn = Datastore.getConnection();
		ResultSet results = conn.createStatement().executeQuery("SELECT Qualifier, MapId, IDType FROM EDI_QUALIFIER_INFO");
		while (results.next())
			rows.put(results.getString(1), results.getString(2) + ":" + results.getInt(3));
		Datastore.releaseConnection(conn);
		return rows;
	}

	/**
	 * Builds one input entry for updateEDIIDTypeMap under the keys qualifier and idType.
	 */
	private static IData pair(String qual, String type)
	{
		IData data = IDataFactory.create();
		ValuesEmulator.put(data, "qualifier", qual);
		ValuesEmulator.put(data, "idType", type);
		return data;
	}

	@Test
	public void addOrUpdateInsertsNewQualifierThenUpdatesIt() throws SQLException
	{
		// With create true, an absent qualifier is inserted. The second call, with false, updates
		// in place: it returns null and keeps the MapId, while the type moves from 1 to 2.
		String id = dbOps.addOrUpdateEDIIDTypeMap("ZZ", "DUNS", true);
		assertEquals(id + ":1", table().get("ZZ"));

		assertNull(dbOps.addOrUpdateEDIIDTypeMap("ZZ", "Mutual", false));
		assertEquals(Map.of("ZZ", id + ":2"), table());
	}

	@Test
	public void addNewInsertsMapping() throws SQLException
	{
		String id = dbOps.addNewEDIIDTypeMap("01", "Phone");
		assertEquals(Map.of("01", id + ":3"), table());
	}

	@Test
	public void getMapGivesEveryKeyOfARow() throws SQLException
	{
		String id = dbOps.addNewEDIIDTypeMap("01", "DUNS");
		IData[] map = dbOps.getEDIIDTypeMap();
		assertEquals(1, map.length);
		assertEquals(id, ValuesEmulator.getString(map[0], "MapId"));
		assertEquals("1", ValuesEmulator.getString(map[0], "IDCode"));
		assertEquals("DUNS", ValuesEmulator.getString(map[0], "idType"));
		assertEquals("01", ValuesEmulator.getString(map[0], "qualifier"));
	}

	@Test
	public void getTypeOfQualifier() throws SQLException
	{
		dbOps.addNewEDIIDTypeMap("ZZ", "Mutual");
		assertEquals("Mutual", dbOps.getEDIIDType("ZZ"));
	}

	@Test
	public void getQualifiersOfType() throws SQLException
	{
		dbOps.addNewEDIIDTypeMap("01", "DUNS");
		dbOps.addNewEDIIDTypeMap("ZZ", "Mutual");
		dbOps.addNewEDIIDTypeMap("09", "DUNS");
		String[] quals = dbOps.getEDIQualifiers("DUNS");
		Arrays.sort(quals);
		assertArrayEquals(new String[] { "01", "09" }, quals);
	}

	@Test
	public void deleteByQualifierAndByType() throws SQLException
	{
		dbOps.addNewEDIIDTypeMap("01", "DUNS");
		dbOps.addNewEDIIDTypeMap("09", "DUNS");
		dbOps.addNewEDIIDTypeMap("ZZ", "Mutual");
		dbOps.addNewEDIIDTypeMap("12", "Phone");

		assertEquals(1, dbOps.deleteEDIIDMap("ZZ", true));
		assertEquals(2, dbOps.deleteEDIIDMap("DUNS", false));
		assertEquals(Set.of("12"), table().keySet());
	}

	@Test
	public void deleteAll() throws SQLException
	{
		dbOps.addNewEDIIDTypeMap("01", "DUNS");
		dbOps.addNewEDIIDTypeMap("ZZ", "Mutual");
		assertEquals(2, dbOps.deleteEDIIDMap());
		assertTrue(table().isEmpty());
	}

	@Test
	public void updateMapWithAndWithoutDeleteFirst() throws SQLException
	{
		String id = dbOps.addNewEDIIDTypeMap("01", "DUNS");
		String kept = dbOps.addNewEDIIDTypeMap("12", "Phone");

		// Without delete-first, existing 01 keeps its MapId but takes type 2, 12 is untouched, and
		// ZZ is new. Its MapId is unknown, so only its type is checked.
		dbOps.updateEDIIDTypeMap(new IData[] { pair("01", "Mutual"), pair("ZZ", "Phone") }, false);
		Map<String, String> rows = table();
		assertEquals(id + ":2", rows.get("01"));
		assertEquals(kept + ":3", rows.get("12"));
		assertTrue(rows.get("ZZ").endsWith(":3"));

		// With delete-first, the rows already there are gone and only the given entry remains.
		dbOps.updateEDIIDTypeMap(new IData[] { pair("AA", "DUNS") }, true);
		assertEquals(Set.of("AA"), table().keySet());
	}

	//--- error paths and rules

	@Test
	public void duplicateQualifierGivesPrimaryKeyViolationWithMessage4007() throws SQLException
	{
		String id = dbOps.addNewEDIIDTypeMap("ZZ", "DUNS");
		PrimaryKeyViolationException e = assertThrows(PrimaryKeyViolationException.class,
				() -> dbOps.addNewEDIIDTypeMap("ZZ", "Mutual"));
		// The message is 4007 formatted with no arguments, and the failed insert leaves the first
		// row as it was.
		assertEquals(EDIDocTypeCommon.formatMessage("4007", null), e.getMessage());
		assertTrue(e.getMessage().contains("already mapped"));
		assertEquals(Map.of("ZZ", id + ":1"), table());
	}

	@Test
	public void unknownTypeOrNoCreateGivesItemNotFoundAndChangesNothing() throws SQLException
	{
		// Fax is not among the three inserted types. Create false on an absent qualifier also
		// fails.
		assertThrows(ItemNotFoundException.class, () -> dbOps.addNewEDIIDTypeMap("ZZ", "Fax"));
		assertThrows(ItemNotFoundException.class, () -> dbOps.addOrUpdateEDIIDTypeMap("ZZ", "Fax", true));
		assertThrows(ItemNotFoundException.class, () -> dbOps.addOrUpdateEDIIDTypeMap("ZZ", "DUNS", false));
		assertTrue(table().isEmpty());

		String id = dbOps.addNewEDIIDTypeMap("ZZ", "DUNS");
		assertThrows(ItemNotFoundException.class, () -> dbOps.addOrUpdateEDIIDTypeMap("ZZ", "Fax", true));
		// The second entry's unknown type fails the whole call. Even with delete-first true, ZZ
		// remains and 01 is not added.
		assertThrows(ItemNotFoundException.class,
				() -> dbOps.updateEDIIDTypeMap(new IData[] { pair("01", "Mutual"), pair("09", "Fax") }, true));
		assertEquals(Map.of("ZZ", id + ":1"), table());
	}

	@Test
	public void lookupsWithNoMatchGiveItemNotFound() throws SQLException
	{
		dbOps.addNewEDIIDTypeMap("ZZ", "Mutual");
		assertThrows(ItemNotFoundException.class, () -> dbOps.getEDIIDType("01"));
		// A type with no mapped qualifiers throws instead of giving an empty array.
		assertThrows(ItemNotFoundException.class, () -> dbOps.getEDIQualifiers("DUNS"));
	}

	@Test
	public void deleteByQualifierTrimsSurroundingBlanks() throws SQLException
	{
		dbOps.addNewEDIIDTypeMap("ZZ", "Mutual");
		// The qualifier is matched after its surrounding blanks are trimmed.
		assertEquals(1, dbOps.deleteEDIIDMap("  ZZ ", true));
		assertTrue(table().isEmpty());
	}
}
