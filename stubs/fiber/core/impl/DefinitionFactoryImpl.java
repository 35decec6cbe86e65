/*
 * Stand-in for the factory of Fiber model definitions; the stand-in model needs none of it.
 */
package fiber.core.impl;

public class DefinitionFactoryImpl
{
}
