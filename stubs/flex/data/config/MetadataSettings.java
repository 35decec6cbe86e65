/*
 * Stand-in for the metadata of a data destination: the names of its identity properties.
 */
package flex.data.config;

import java.util.List;

public class MetadataSettings
{
    private final List<String> identityPropertyNames;

    public MetadataSettings(List<String> identityPropertyNames)
    {
        this.identityPropertyNames = identityPropertyNames;
    }

    public List<String> getIdentityPropertyNames()
    {
        return identityPropertyNames;
    }
}
