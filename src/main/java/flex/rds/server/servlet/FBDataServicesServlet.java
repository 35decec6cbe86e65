/*
 * Answers one RDS command by describing a data service destination. The first meta string names
 * the destination, and an introspector built on the host's message broker turns it into model XML.
 * That XML becomes the single reply item. An introspection failure becomes the RDS error reply
 * instead.
 */
package flex.rds.server.servlet;

import flex.rds.server.RdsRequest;
import flex.rds.server.RdsResponse;
import flex.rds.server.servlet.internal.DataServiceIntrospector;
import flex.rds.server.servlet.internal.LCDSIntrospectionException;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Answers the model XML of the data service destination named by the first meta string.
 */
public class FBDataServicesServlet extends RdsCmdProcessorCompositeServlet
{
    private static final long serialVersionUID = 1L;

    protected void doInit() throws ServletException
    {
    }

    protected void processCmd(RdsRequest request, RdsResponse response)
        throws ServletException, IOException
    {
        try
        {
            String xml = new DataServiceIntrospector(getMessageBroker(), request.getMetaString(0)).getClassDataAsXMLString();
            // A null result adds nothing, so the reply is the empty list "0:".
            if (xml != null)
                response.addMetaData(xml);
        }
        catch (LCDSIntrospectionException e)
        {
            response.setError(e.getMessage(), e);
        }
    }
}
