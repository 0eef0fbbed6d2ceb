// A plain stand-in for the host server's document type: named values in insertion order.
package com.wm.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class IData
{
	final Map<String, Object> values = new LinkedHashMap<>();

	IData()
	{
	}
}
