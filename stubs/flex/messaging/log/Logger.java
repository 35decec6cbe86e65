/*
 * Stand-in for a logger of the data services server, writing through java.util.logging.
 */
package flex.messaging.log;

import java.util.logging.Level;

public class Logger
{
    private final java.util.logging.Logger logger;

    Logger(java.util.logging.Logger logger)
    {
        this.logger = logger;
    }

    public void info(String message)
    {
        logger.info(message);
    }

    public void debug(String message)
    {
        logger.fine(message);
    }

    public void error(String message, Throwable t)
    {
        logger.log(Level.SEVERE, message, t);
    }
}
