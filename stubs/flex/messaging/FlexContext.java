/*
 * Stand-in for the data services server's per-thread context: it binds the objects of the
 * request being served to the current thread.
 */
package flex.messaging;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FlexContext
{
    private static final ThreadLocal<Object[]> objects = new ThreadLocal<Object[]>();

    public static void setThreadLocalObjects(Object client, Object session, MessageBroker broker,
            HttpServletRequest request, HttpServletResponse response, ServletConfig config)
    {
        objects.set(new Object[] {client, session, broker, request, response, config});
    }
}
