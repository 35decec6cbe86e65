/*
 * Stand-in for the failure to load a model from the model store; the message says why.
 */
package fiber.data.services;

public class PersistenceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public PersistenceException(String message)
    {
        super(message);
    }
}
