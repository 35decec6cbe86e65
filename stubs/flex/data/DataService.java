/*
 * Stand-in for the data service of the data services server: it holds the data destinations, the
 * Java ones that the start class reads from its config and those of deployed models.
 */
package flex.data;

import flex.messaging.services.Service;

public class DataService extends Service
{
    public void addDestination(DataDestination destination)
    {
        destinations.put(destination.getId(), destination);
    }

    public void removeDestination(String id)
    {
        destinations.remove(id);
    }
}
