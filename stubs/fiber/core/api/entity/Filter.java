/*
 * Stand-in for a filter of a Fiber entity: its name, its arguments as FML writes them
 * ("arg0:string,arg1:Product") and its signature.
 */
package fiber.core.api.entity;

import fiber.core.api.type.Type;

import java.util.Collection;

public class Filter
{
    private final String name;
    private final String arguments;
    private final Signature signature;

    public Filter(String name, String arguments, Collection<Type> parameterTypes)
    {
        this.name = name;
        this.arguments = arguments;
        this.signature = new Signature(parameterTypes);
    }

    public String getName()
    {
        return name;
    }

    public String getArguments()
    {
        return arguments;
    }

    public Signature getSignature()
    {
        return signature;
    }

    /**
     * The types of the arguments; the entities among them are Entity objects. FML names no
     * return type, so it is null.
     */
    public static class Signature
    {
        private final Collection<Type> parameterTypes;

        Signature(Collection<Type> parameterTypes)
        {
            this.parameterTypes = parameterTypes;
        }

        public Type getReturnType()
        {
            return null;
        }

        public Collection<Type> getParameterTypes()
        {
            return parameterTypes;
        }
    }
}
