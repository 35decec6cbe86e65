/*
 * Stand-in for a destination of the data services server's data service: the source class that
 * serves it, the class of its items, its adapter, identity and associations.
 */
package flex.data;

import flex.data.config.MetadataSettings;
import flex.messaging.services.ServiceAdapter;

import java.util.List;

public class DataDestination
{
    private final String id;
    private final String source;
    private final Class<?> itemClass;
    private final ServiceAdapter adapter;
    private final MetadataSettings metadataSettings;
    private final List<?> associations;
    private final FactoryInstance factoryInstance;

    /**
     * @param assembler the instance of the source that serves the destination, or null
     */
    public DataDestination(String id, String source, Class<?> itemClass, ServiceAdapter adapter,
            MetadataSettings metadataSettings, List<?> associations, Object assembler)
    {
        this.id = id;
        this.source = source;
        this.itemClass = itemClass;
        this.adapter = adapter;
        this.metadataSettings = metadataSettings;
        this.associations = associations;
        this.factoryInstance = new FactoryInstance(assembler);
    }

    public String getId()
    {
        return id;
    }

    public String getSource()
    {
        return source;
    }

    public Class<?> getItemClass()
    {
        return itemClass;
    }

    public ServiceAdapter getAdapter()
    {
        return adapter;
    }

    public MetadataSettings getMetadataSettings()
    {
        return metadataSettings;
    }

    public List<?> getAssociations()
    {
        return associations;
    }

    public FactoryInstance getFactoryInstance()
    {
        return factoryInstance;
    }

    /**
     * Hands out the instance of the destination's source.
     */
    public static class FactoryInstance
    {
        private final Object instance;

        FactoryInstance(Object instance)
        {
            this.instance = instance;
        }

        public Object lookup()
        {
            return instance;
        }
    }
}
