/*
 * Stand-in for the factory of FML readers and writers.
 */
package fiber.core.impl;

import fiber.core.impl.xml.FmlModelSerializer;

public class FmlModelPersistenceFactory
{
    public FmlModelSerializer newModelSerializer()
    {
        return new FmlModelSerializer();
    }
}
