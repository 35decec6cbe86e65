/*
 * Stand-in for the model store of the model deployment service: the FML of a model by name.
 */
package fiber.data.services;

public interface Persistence
{
    String load(String name) throws PersistenceException;
}
