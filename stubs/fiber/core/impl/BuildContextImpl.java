/*
 * Stand-in for the context of a Fiber model build; the stand-in serializer needs none of it.
 */
package fiber.core.impl;

public class BuildContextImpl
{
}
