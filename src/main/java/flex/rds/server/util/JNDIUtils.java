package flex.rds.server.util;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class JNDIUtils {

    /**
     * Close the specified context.
     */
    public static void close(Context ctx) {
        try {
            // Any Throwable from closing is discarded, so a null context also returns without
            // error.
            ctx.close();
        } catch (Throwable t) {}
    }

    /**
     * Get the initial context (or null).
     */
    public static Context getContext(Hashtable env)
    {
        Context ctx = null;
        // A NamingException yields null, so callers must check before use.
        try {
            ctx = new InitialContext(env);
        } catch (NamingException ne) {
        }

        return ctx;
    }

    /**
     * Common code for attempting to lookup a resource in JNDI.
     * Returns null if the name is not bound.
     */
    public static Object lookup(String key, Context ctx) throws NamingException {
        try {
            return ctx.lookup(key);
        } catch (NameNotFoundException nnfe) {
            // Only an unbound name maps to null; every other NamingException still reaches the
            // caller.
            return null;
        }
    }

    /**
     * Retrieve a JNDI DataSource for the DSN key.
     */
    public static DataSource getJNDIDataSource(String dsn, Context ctx) throws NamingException {
        Object o = lookup(dsn, ctx);
        // A bound object that is not a DataSource yields null, the same as an unbound name.
        if (o != null && (o instanceof DataSource))
            return (DataSource) o;
        else
            return null;    // No Datasource identified for the supplied DSN
    }
}
