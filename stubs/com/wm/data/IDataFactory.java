// A plain stand-in for the host server's document factory.
package com.wm.data;

public class IDataFactory
{
	public static IData create()
	{
		return new IData();
	}
}
