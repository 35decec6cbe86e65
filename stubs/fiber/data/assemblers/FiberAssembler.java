/*
 * Stand-in for the assembler that serves the destination of a deployed model's entity.
 */
package fiber.data.assemblers;

import fiber.core.api.entity.Entity;
import flex.data.assemblers.AbstractAssembler;

public class FiberAssembler extends AbstractAssembler
{
    private final Entity entity;

    public FiberAssembler(Entity entity)
    {
        this.entity = entity;
    }

    public Entity getEntity()
    {
        return entity;
    }
}
