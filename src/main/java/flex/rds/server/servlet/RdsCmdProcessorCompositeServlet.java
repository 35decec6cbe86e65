package flex.rds.server.servlet;

import flex.messaging.MessageBroker;
import flex.rds.server.RdsCmdProcessor;
import flex.rds.server.RdsRequest;
import flex.rds.server.RdsResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the RDS servlets: reads each POST into an RdsRequest, hands it to processCmd and writes
 * the RdsResponse. Subclasses register their commands in doInit.
 */
public abstract class RdsCmdProcessorCompositeServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    private Map<Object, RdsCmdProcessor> _processors = new HashMap<Object, RdsCmdProcessor>();

    public void init() throws ServletException
    {
        doInit();
    }

    protected abstract void doInit() throws ServletException;

    protected abstract void processCmd(RdsRequest request, RdsResponse response)
        throws ServletException, IOException;

    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        RdsRequest request = new RdsRequest(req);
        RdsResponse response = new RdsResponse(resp);
        try
        {
            processCmd(request, response);
        }
        catch (ServletException e)
        {
            // SQL failures reach here wrapped by the operators
            response.setError(e.getMessage(), e);
        }
        response.write();
    }

    public void addCmdProcessor(Object name, RdsCmdProcessor processor)
    {
        _processors.put(name, processor);
    }

    public RdsCmdProcessor getCmdProcessor(Object name)
    {
        return _processors.get(name);
    }

    public Map<Object, RdsCmdProcessor> getProcessors()
    {
        return _processors;
    }

    /**
     * The message broker of the host, bound by the server as a servlet context attribute.
     */
    public MessageBroker getMessageBroker()
    {
        return (MessageBroker) getServletContext().getAttribute(MessageBroker.class.getName());
    }
}
