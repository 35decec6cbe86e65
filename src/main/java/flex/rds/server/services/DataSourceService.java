package flex.rds.server.services;

import flex.rds.server.util.JNDIUtils;
import flex.rds.server.util.RB;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.sql.DataSource;

/**
 * This is generally meant for JNDI oriented requests.
 */
public class DataSourceService
{
    private static final String JBOSS_SERVER_STRING = "JBoss";

    private static final String TOMCAT_SERVER_STRING = "Tomcat";

    private static final String WEB_SPHERE_SERVER_STRING = "WebSphere";

    private static final String WEB_LOGIC_SERVER_STRING = "WebLogic";

    private enum Servers 
    {
      WEBSPHERE, WEBLOGIC, TOMCAT, UNKNOWN };

    protected static String BASE_NAMESPACE_LOOKUP = "java:";
    protected static String COMMON_NAMESPACE_LOOKUP = "java:/comp/env/jdbc/";
    protected static String BLANK_NAMESPACE_LOOKUP = "";
    protected static String JDBC_NAMESPACE = "jdbc";
    private String namespaceRoot;
    private Servers server;

    public DataSourceService(String serverInfo)
    {
        server = determineAppServerType(serverInfo);
    }

    /**
     * 
     * 
     * @return null Default implementation
     */
    protected Hashtable getJNDIenv() 
    {
        return null;
    }

    protected void setupNamespaceRoot() 
    {
        // The root is chosen once per instance. Later changes made by getDataSources persist and
        // affect later lookups.
        if (namespaceRoot != null) 
            return;

        if (server == Servers.TOMCAT) 
        {
            namespaceRoot = COMMON_NAMESPACE_LOOKUP;
        } 
        else if (server == Servers.WEBLOGIC || server == Servers.WEBSPHERE)
        {
            namespaceRoot = BLANK_NAMESPACE_LOOKUP;
        } 
        else
        {
            namespaceRoot = BASE_NAMESPACE_LOOKUP;
        }
    }

    /**
     * 
     * Return as a namespace lookup only resources of the type javax.sql.DataSource
     */
    protected void lookupLoop(Context ctx, NamingEnumeration<Binding> ne, Vector<String> lookup, String prefix)
    {
        setupNamespaceRoot();

        try
        {
            while (ne.hasMore())
            {
                Binding b = ne.next();
                // Every candidate name carries the namespace root, so the names added to the
                // result can be looked up directly.
                Object o = JNDIUtils.lookup(namespaceRoot + prefix + b.getName(), ctx);
                
                if (o instanceof DataSource)
                {
                    lookup.add(namespaceRoot + prefix + b.getName());
                }                                                        
                else if ((o instanceof Context) && !o.equals(ctx) && (server != Servers.WEBSPHERE || JDBC_NAMESPACE.equalsIgnoreCase(b.getName())))
                {
                    try
                    {
                        StringBuffer sb = new StringBuffer();
                        // Worked example: for a binding named "jdbc" this builds
                        // "jdbc/jdbc/jdbc/". Recursion stops when the current prefix has already
                        // nested that same name three times.
                        sb.append(b.getName()).append("/").append(b.getName()).append("/").append(b.getName()).append("/");
                        
                        // avoid repeat looping
                        if (!prefix.equals(sb.toString()))
                        {
                            lookupLoop(ctx, ((Context)o).listBindings(""), lookup, prefix + b.getName() + "/");
                        }
                    }
                    catch (NamingException ex) { }
                }
            }
        }
        catch (NamingException ex) { }
    }

    /**
     * Gets the list of available data sources. <p>
     * Returns names according to this app server's namespace root.
     * 
     * @return the names of the data sources found
     */
    public Vector<String> getDataSources()
    {
        Vector<String> result = new Vector<String>();

        Context ctx = null;

        setupNamespaceRoot();
        
        try
        {
            try
            {
                Hashtable env = getJNDIenv();
                ctx = JNDIUtils.getContext(env);
                NamingEnumeration<Binding> ne = ctx.listBindings(namespaceRoot);
                lookupLoop(ctx, ne, result, "");
            }
            catch (Throwable nex) {}

            // The fallback applies only to the Tomcat root. If "java:" also yields nothing or cannot
            // be listed, the Tomcat root is restored so that getDataSource keeps prefixing with it.
            if (result.isEmpty() && COMMON_NAMESPACE_LOOKUP.equals(namespaceRoot))
            {
                //if we didn't find java:comp/env - lets try just java:
                namespaceRoot = BASE_NAMESPACE_LOOKUP;

                try
                {
                    NamingEnumeration<Binding> ne = ctx.listBindings(namespaceRoot);
                    lookupLoop(ctx, ne, result, "");
                }
                catch (Throwable nex) {}

                if (result.isEmpty())
                {
                    namespaceRoot = COMMON_NAMESPACE_LOOKUP;
                }
            }
        }
        finally
        {
            JNDIUtils.close(ctx);
        }

        return result;
    }

    /**
     * Looks up a data source by its JNDI name.
     * 
     * @param dsn the JNDI name to look up
     */
    public DataSource getDataSource(String dsn) throws ServletException
    {
        Context ctx = null;

        DataSource jds = null;

        setupNamespaceRoot();

        try
        {
            ctx = JNDIUtils.getContext(this.getJNDIenv());
            try
            {
                // first try looking up on the default
                jds = JNDIUtils.getJNDIDataSource(dsn, ctx);
            }
            catch (NamingException ne)
            {
            }

            // try looking up by prefixing based on app server type  
            if (jds == null)
            {
                try
                {
                    // Worked example: on Tomcat, "myDS" is retried as "java:/comp/env/jdbc/myDS".
                    // On WebLogic and WebSphere the root is blank, so the retry uses the same
                    // name.
                    jds = JNDIUtils.getJNDIDataSource(this.namespaceRoot + dsn, ctx);
                }
                catch (NamingException ne)
                {
                }
            }
        }
        finally
        {
            JNDIUtils.close(ctx);
        }

        // This is reached as null only when both lookups failed or returned nothing.
        // NamingExceptions from them are not rethrown.
        if (jds == null)
        {
            throw new ServletException(RB.getString(this, "DataSourceService.ErrorLocatingDataSource", dsn));
        }

        return jds;
    }
    
    private static Servers determineAppServerType(String serverinfo)
    {
        // A null server string gives UNKNOWN, which uses the "java:" root.
        if (serverinfo == null)
        {
            return Servers.UNKNOWN;
        }

        // the order of these checks matters; Tomcat is checked last
        if (serverinfo.indexOf(WEB_LOGIC_SERVER_STRING) != -1)
        {
            return Servers.WEBLOGIC;
        }
        else if (serverinfo.indexOf(WEB_SPHERE_SERVER_STRING) != -1)
        {
            return Servers.WEBSPHERE;
        }
        else if (serverinfo.indexOf(TOMCAT_SERVER_STRING) != -1)
        {
            return Servers.TOMCAT;
        }
        else
        {
            return Servers.UNKNOWN;
        }
    }
}
