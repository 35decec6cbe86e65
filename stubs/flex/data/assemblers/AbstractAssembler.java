/*
 * Stand-in for the base class of the data services server's assemblers, the sources that fill
 * and update a destination's items.
 */
package flex.data.assemblers;

public abstract class AbstractAssembler
{
}
