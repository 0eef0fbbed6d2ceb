import com.wm.app.tn.db.Datastore;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;

import org.apache.derby.tools.ij;

import wm.b2b.editn.db.QualInfoDBOps;

/**
 * Creates the tables in the Datastore's database, then maps and looks up two qualifiers.
 */
public class QualInfoExample
{
	public static void main(String[] args) throws Exception
	{
		//--- the host's part: its IDType table with two types, and the library's table
		Connection conn = Datastore.getConnection();
		for (String script : new String[] { "stubs/IDType.sql", "src/main/resources/sql/EDI_QUALIFIER_INFO.sql" })
		{
			try (FileInputStream in = new FileInputStream(script))
			{
				ij.runScript(conn, in, "UTF-8", System.out, "UTF-8");
			}
		}
		PreparedStatement stmt = conn.prepareStatement("INSERT INTO IDType (Type, Description) VALUES (?, ?)");
		String[] types = { "D-U-N-S Number", "Mutually Defined" };
		for (int i = 0; i < types.length; i++)
		{
			stmt.setInt(1, i + 1);
			stmt.setString(2, types[i]);
			stmt.executeUpdate();
		}
		stmt.close();
		Datastore.releaseConnection(conn);

		//--- the library's part
		QualInfoDBOps dbOps = QualInfoDBOps.getInstance();
		System.out.println("added 01, MapId " + dbOps.addNewEDIIDTypeMap("01", "D-U-N-S Number"));
		System.out.println("added ZZ, MapId " + dbOps.addOrUpdateEDIIDTypeMap("ZZ", "Mutually Defined", true));
		System.out.println("type of ZZ: " + dbOps.getEDIIDType("ZZ"));
		System.out.println("qualifiers of D-U-N-S Number: " + Arrays.toString(dbOps.getEDIQualifiers("D-U-N-S Number")));
		for (IData row : dbOps.getEDIIDTypeMap())
		{
			System.out.println("map: " + ValuesEmulator.getString(row, "MapId") + " " + ValuesEmulator.getString(row, "IDCode")
					+ " " + ValuesEmulator.getString(row, "idType") + " " + ValuesEmulator.getString(row, "qualifier"));
		}
		System.out.println("deleted by qualifier ZZ: " + dbOps.deleteEDIIDMap("ZZ", true));
		System.out.println("rows left: " + dbOps.getEDIIDTypeMap().length);
	}
}
