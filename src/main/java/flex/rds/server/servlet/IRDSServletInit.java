package flex.rds.server.servlet;

import java.util.Map;

/**
 * Names the servlet class that answers each RDS ACTION.
 */
public interface IRDSServletInit
{
    Map<String, Class> getServletCommandMap();
}
