/*
 * Stand-in for an association of a data destination: the property that holds the associated
 * items, their destination and the relation (1: one to many).
 */
package flex.data.config;

public class AssociationSetting
{
    private final String property;
    private final String destination;
    private final int relation;

    public AssociationSetting(String property, String destination, int relation)
    {
        this.property = property;
        this.destination = destination;
        this.relation = relation;
    }

    public String getProperty()
    {
        return property;
    }

    public String getDestination()
    {
        return destination;
    }

    public int getRelation()
    {
        return relation;
    }
}
