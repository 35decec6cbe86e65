/*
 * Stand-in for a service of the data services server: it holds destinations by id.
 */
package flex.messaging.services;

import java.util.LinkedHashMap;
import java.util.Map;

public class Service
{
    protected final Map<String, Object> destinations = new LinkedHashMap<String, Object>();

    public Object getDestination(String id)
    {
        return destinations.get(id);
    }
}
