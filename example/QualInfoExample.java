import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.util.Arrays;

import wm.b2b.editn.db.QualInfoDBOps;
import wm.b2b.editn.db.QualInfoDBOpsTest;

/**
 * Creates the tables in the Datastore's database as the tests do, then maps and looks up two qualifiers.
 */
public class QualInfoExample
{
	public static void main(String[] args) throws Exception
	{
		//--- the host's part: its IDType table with two types, and the library's table
		QualInfoDBOpsTest.createTables("D-U-N-S Number", "Mutually Defined");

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
