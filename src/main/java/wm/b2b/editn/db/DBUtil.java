package wm.b2b.editn.db;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Helpers shared by the database operation classes.
 */
public class DBUtil
{
	/**
	 * @return "" for null, else the value
	 */
	public static String makeNotNull(String value)
	{
		return (value == null) ? "" : value;
	}

	/**
	 * @return the value made not null, without surrounding white space
	 */
	public static String cleanID(String value)
	{
		return makeNotNull(value).trim();
	}

	/**
	 * Read every row of the result set into an IData, column i (from 1) as a string under names[i-1].
	 * @return one IData a row; an empty array when there are no rows
	 */
	public static IData[] getIDataFromResultSet(ResultSet results, String[] names) throws SQLException
	{
		ArrayList<IData> rows = new ArrayList<>();
		while (results.next())
		{
			IData row = IDataFactory.create();
			for (int i = 1; i <= names.length; i++)
				ValuesEmulator.put(row, names[i - 1], results.getString(i));
			rows.add(row);
		}
		return rows.toArray(new IData[0]);
	}
}
