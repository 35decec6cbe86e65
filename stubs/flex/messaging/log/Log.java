/*
 * Stand-in for the data services server's logging: loggers write to the server's log through
 * java.util.logging.
 */
package flex.messaging.log;

public class Log
{
    public static Logger getLogger(String name)
    {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }
}
