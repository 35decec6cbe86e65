/*
 * Stand-in for the message broker of the data services server that hosts the RDS servlets:
 * it holds the services that the start class registers.
 */
package flex.messaging;

import flex.messaging.services.Service;

import java.util.LinkedHashMap;
import java.util.Map;

public class MessageBroker
{
    private final Map<String, Service> services = new LinkedHashMap<String, Service>();

    public void addService(String id, Service service)
    {
        services.put(id, service);
    }

    public Service getService(String id)
    {
        return services.get(id);
    }

    /**
     * The first service of the class named.
     */
    public Service getServiceByType(String className)
    {
        for (Service service : services.values())
        {
            if (service.getClass().getName().equals(className))
                return service;
        }
        return null;
    }
}
