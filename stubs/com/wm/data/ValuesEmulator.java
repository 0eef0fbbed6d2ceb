// A plain stand-in for the host server's document accessors.
package com.wm.data;

public class ValuesEmulator
{
	public static void put(IData data, String key, Object value)
	{
		data.values.put(key, value);
	}

	public static String getString(IData data, String key)
	{
		Object value = data.values.get(key);
		return (value == null) ? null : value.toString();
	}
}
