package flex.rds.server.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The messages of the RDS server, from the bundle flex/rds/server/util/messages.properties.
 */
public class RB
{
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("flex.rds.server.util.messages");

    /**
     * Formats the message of key with args, as java.text.MessageFormat does.
     */
    public static String getString(Object caller, String key, Object... args)
    {
        return MessageFormat.format(BUNDLE.getString(key), args);
    }
}
