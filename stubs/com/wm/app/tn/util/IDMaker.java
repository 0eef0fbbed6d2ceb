// A plain stand-in for the host server's ID maker: a random UUID's 32 hex digits.
package com.wm.app.tn.util;

import java.util.UUID;

public class IDMaker
{
	public static String get()
	{
		return UUID.randomUUID().toString().replace("-", "");
	}
}
