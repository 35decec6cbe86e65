/*
 * Stand-in for a Fiber model: its entities by name.
 */
package fiber.core.api;

import fiber.core.api.entity.Entity;

import java.util.Collection;

public interface Model
{
    Entity getEntity(String name);

    void addEntity(Entity entity);

    Collection<Entity> getEntities();
}
