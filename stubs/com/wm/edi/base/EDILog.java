// A plain stand-in for the host server's EDI log: one line a message on System.err.
package com.wm.edi.base;

import java.util.Arrays;

public class EDILog
{
	public static void logError(int level, int msgId, Object[] args)
	{
		System.err.println("EDILog level " + level + " message " + msgId
				+ ((args == null) ? "" : " " + Arrays.toString(args)));
	}
}
