package wm.b2b.editn;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Shared support for the EDI document types.
 */
public class EDIDocTypeCommon
{
	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("wm.b2b.editn.messages");

	/**
	 * @return the text of the message msgId, with args filled in
	 */
	public static String formatMessage(String msgId, Object[] args)
	{
		return MessageFormat.format(MESSAGES.getString(msgId), args);
	}
}
