package flex.rds.server.servlet;

import flex.rds.server.RdsResponse;
import flex.rds.server.util.RB;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet RDS clients post to. The IRDSServletInit class named by the init parameter
 * "servlet-init" maps each ACTION to a servlet class; each is created and initialised once, and
 * every request goes to the servlet of its ACTION parameter.
 */
public class RdsFrontEndServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    private Map<String, HttpServlet> _servlets = new HashMap<String, HttpServlet>();

    public void init() throws ServletException
    {
        try
        {
            IRDSServletInit servletInit = (IRDSServletInit) Class.forName(getInitParameter("servlet-init")).newInstance();
            for (Map.Entry<String, Class> entry : servletInit.getServletCommandMap().entrySet())
            {
                HttpServlet servlet = (HttpServlet) entry.getValue().newInstance();
                servlet.init(new CommandServletConfig(entry.getKey()));
                _servlets.put(entry.getKey(), servlet);
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new ServletException(e);
        }
    }

    protected void service(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        String action = req.getParameter("ACTION");
        HttpServlet servlet = _servlets.get(action);
        if (servlet == null)
        {
            RdsResponse response = new RdsResponse(resp);
            response.setError(RB.getString(this, "RdsFrontEndServlet.UnknownAction", action));
            response.write();
            return;
        }
        servlet.service(req, resp);
    }

    public void destroy()
    {
        for (HttpServlet servlet : _servlets.values())
        {
            servlet.destroy();
        }
    }

    /**
     * The config of one command servlet: its ACTION as name, the init parameters of this servlet.
     */
    class CommandServletConfig implements ServletConfig
    {
        private String _name;

        CommandServletConfig(String name)
        {
            _name = name;
        }

        public String getServletName()
        {
            return _name;
        }

        public ServletContext getServletContext()
        {
            return RdsFrontEndServlet.this.getServletContext();
        }

        public String getInitParameter(String name)
        {
            return RdsFrontEndServlet.this.getInitParameter(name);
        }

        public Enumeration<String> getInitParameterNames()
        {
            return RdsFrontEndServlet.this.getInitParameterNames();
        }
    }
}
