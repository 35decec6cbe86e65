/*
 * Maps the three RDS command names to the servlet classes that handle them, building a new HashMap
 * on each call so that callers may change their copy freely.
 */
package flex.rds.server.lcds.servlet;

import flex.rds.server.servlet.DbFuncsServlet;
import flex.rds.server.servlet.FBDataServicesServlet;
import flex.rds.server.servlet.IRDSServletInit;
import flex.rds.server.servlet.ModelServlet;

import java.util.HashMap;
import java.util.Map;

public class LCDSRDSServletInit implements IRDSServletInit
{
    public Map<String, Class> getServletCommandMap()
    {
        // Keys are exact strings, so a lookup of a name that is not among these keys returns null.
        Map<String, Class> result = new HashMap<String, Class>();
        result.put("DBFUNCS", DbFuncsServlet.class);
        result.put("LCDS_MODEL", ModelServlet.class);
        result.put("LCDS_DATASERVICE_INTROSPECTOR", FBDataServicesServlet.class);
        return result;
    }
}
