/*
 * Stand-in for the data services server's adapter of Java sources: the fill methods configured
 * for a destination.
 */
package flex.data.adapters;

import flex.messaging.services.ServiceAdapter;

import java.util.List;

public class JavaAdapter extends ServiceAdapter
{
    private final List<FillMethod> fillMethods;

    public JavaAdapter(List<FillMethod> fillMethods)
    {
        this.fillMethods = fillMethods;
    }

    public List<FillMethod> getFillMethods()
    {
        return fillMethods;
    }

    /**
     * A fill method by name and the classes of its arguments.
     */
    public static class FillMethod
    {
        private final String name;
        private final List<Class<?>> argTypes;

        public FillMethod(String name, List<Class<?>> argTypes)
        {
            this.name = name;
            this.argTypes = argTypes;
        }

        public String getName()
        {
            return name;
        }

        public List<Class<?>> getArgTypes()
        {
            return argTypes;
        }
    }
}
