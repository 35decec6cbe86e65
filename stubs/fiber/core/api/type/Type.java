/*
 * Stand-in for a type of the Fiber modelling layer of the data services server: a simple type
 * such as "string" or "int32", by name.
 */
package fiber.core.api.type;

public class Type
{
    private final String name;

    public Type(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public boolean isEntity()
    {
        return false;
    }
}
