/*
 * Stand-in for the adapter through which a destination of the data services server reaches its
 * data.
 */
package flex.messaging.services;

public class ServiceAdapter
{
}
