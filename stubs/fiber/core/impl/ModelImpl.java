/*
 * Stand-in for the Fiber model implementation: entities in the order they are added.
 */
package fiber.core.impl;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModelImpl implements Model
{
    private final Map<String, Entity> entities = new LinkedHashMap<String, Entity>();

    public ModelImpl(DefinitionFactoryImpl definitionFactory)
    {
    }

    public Entity getEntity(String name)
    {
        return entities.get(name);
    }

    public void addEntity(Entity entity)
    {
        entities.put(entity.getName(), entity);
    }

    public Collection<Entity> getEntities()
    {
        return entities.values();
    }
}
