/*
 * Stand-in for an entity of a Fiber model: its ids and attributes (name to type name), its
 * filters, and the entities that its attributes refer to.
 */
package fiber.core.api.entity;

import fiber.core.api.type.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Entity extends Type
{
    private final Map<String, String> ids = new LinkedHashMap<String, String>();
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final List<Filter> filters = new ArrayList<Filter>();
    private final List<Entity> associations = new ArrayList<Entity>();

    public Entity(String name)
    {
        super(name);
    }

    public boolean isEntity()
    {
        return true;
    }

    public Map<String, String> getIds()
    {
        return ids;
    }

    public Map<String, String> getAttributes()
    {
        return attributes;
    }

    public List<Filter> getFilters()
    {
        return filters;
    }

    public void addAssociation(Entity entity)
    {
        associations.add(entity);
    }

    /**
     * The entities that the attributes refer to; with recursive, also those that they refer to,
     * and so on. The stand-in takes every association, whatever the second flag says.
     */
    public Collection<Entity> getAssociatedEntities(boolean recursive, boolean all)
    {
        Set<Entity> result = new LinkedHashSet<Entity>();
        collect(this, recursive, result);
        result.remove(this);
        return result;
    }

    private static void collect(Entity entity, boolean recursive, Set<Entity> result)
    {
        for (Entity associated : entity.associations)
        {
            if (result.add(associated) && recursive)
                collect(associated, true, result);
        }
    }
}
