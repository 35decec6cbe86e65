/*
 * Stand-in for the failure of a model deployment action; the message says why.
 */
package fiber.data.services;

public class FiberDeployException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FiberDeployException(String message)
    {
        super(message);
    }
}
