/*
 * Exercises the DBFUNCS action end to end against the shared test server. The first meta string
 * names a data source by full JNDI name or short name, the second names the operation, and the
 * third, where given, a table or SQL statement. Replies are checked in their RDS form, item counts
 * and character lengths included. One test builds a data source service directly over a fake
 * naming context to cover lookup after a failed listing.
 */
package flex.rds.server.servlet;

import static flex.rds.server.RdsTestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import flex.rds.server.services.DataSourceService;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class DbFuncsServletTest
{
    private static final String SHOP = "java:/comp/env/jdbc/shop";

    /** A naming service that binds the shop under the Tomcat root and can list nothing. */
    public static class UnlistableContextFactory implements InitialContextFactory
    {
        public Context getInitialContext(Hashtable<?, ?> env)
        {
            // Every call except close, and except a lookup of SHOP, throws NameNotFoundException,
            // so listing the context fails while SHOP still resolves to a new H2 data source.
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("close"))
                            return null;
                        if (method.getName().equals("lookup") && SHOP.equals(args[0]))
                            return new JdbcDataSource();
                        throw new NameNotFoundException(String.valueOf(args[0]));
                    });
        }
    }

    @Test
    public void dsnInfoListsEveryDataSource() throws Exception
    {
        String reply = post("DBFUNCS", SHOP, "DSNINFO");
        // Two items, one row each for the shop and stock data sources, each with an empty second
        // field and the type SYSTEM.
        assertTrue(reply, reply.startsWith("2:"));
        assertTrue(reply, reply.contains("\"java:/comp/env/jdbc/shop\",\"\",\"SYSTEM\""));
        assertTrue(reply, reply.contains("\"java:/comp/env/jdbc/stock\",\"\",\"SYSTEM\""));
    }

    @Test
    public void dbDescriptionNamesTheDatabase() throws Exception
    {
        String reply = post("DBFUNCS", "shop", "DBDESCRIPTION");
        // The short name "shop" is accepted here, and the reply is a single quoted item beginning
        // with H2/2.
        assertTrue(reply, reply.matches("1:\\d+:\"H2/2\\..*\""));
    }

    @Test
    public void tableAndColumnInfo() throws Exception
    {
        String reply = post("DBFUNCS", SHOP, "TABLEINFO");
        assertTrue(reply, reply.contains("\"\",\"PUBLIC\",\"PRODUCT\",\"BASE TABLE\""));
        reply = post("DBFUNCS", SHOP, "COLUMNINFO", "PUBLIC.PRODUCT");
        // Three items, one per column of product: id, name and category_id.
        assertTrue(reply, reply.startsWith("3:"));
        assertTrue(reply, reply.contains("\"PUBLIC\",\"PRODUCT\",\"CATEGORY_ID\",\"4\",\"INTEGER\""));
    }

    @Test
    public void keysOfTheJoinedTables() throws Exception
    {
        assertTrue(post("DBFUNCS", SHOP, "PRIMARYKEYS", "PUBLIC.PRODUCT").contains("\"PUBLIC\",\"PRODUCT\",\"ID\",\"1\""));
        // One row names the category key, the catalog TEST-SHOP taken from the database name, then
        // the product column that references it; the same row answers all three key queries.
        String key = "\"PUBLIC\",\"CATEGORY\",\"ID\",\"TEST-SHOP\",\"PUBLIC\",\"PRODUCT\",\"CATEGORY_ID\",\"1\"";
        assertTrue(post("DBFUNCS", SHOP, "FOREIGNKEYS", "PUBLIC.PRODUCT").contains(key));
        assertTrue(post("DBFUNCS", SHOP, "IMPORTEDKEYS", "PUBLIC.PRODUCT").contains(key));
        assertTrue(post("DBFUNCS", SHOP, "EXPORTEDKEYS", "PUBLIC.CATEGORY").contains(key));
        // No table references product, so the reply is the empty list "0:".
        assertEquals("0:", post("DBFUNCS", SHOP, "EXPORTEDKEYS", "PUBLIC.PRODUCT"));
    }

    @Test
    public void shortNameIsFoundAfterAFailedListingOnTomcat() throws Exception
    {
        DataSourceService service = new DataSourceService("Apache Tomcat/9")
        {
            protected Hashtable getJNDIenv()
            {
                Hashtable<String, String> env = new Hashtable<String, String>();
                env.put(Context.INITIAL_CONTEXT_FACTORY, UnlistableContextFactory.class.getName());
                env.put(Context.URL_PKG_PREFIXES, "none");
                return env;
            }
        };
        // The listing fails and yields no data sources, yet "shop" is still found, which here can
        // only come from a lookup of the full name SHOP.
        assertTrue(service.getDataSources().isEmpty());
        assertNotNull(service.getDataSource("shop"));
    }

    /**
     * The header item "NAME", is 7 characters and the row item "Hämmer", is 9, where its UTF-8
     * bytes would number 10.
     */
    @Test
    public void sqlStatementAnswersRows() throws Exception
    {
        // lengths count characters of the UTF-8 body, both ways
        assertEquals("2:7:\"NAME\",9:\"Hämmer\",",
                post("DBFUNCS", SHOP, "sqlstmnt", "SELECT name FROM product WHERE name = 'Hämmer'"));
    }

    @Test
    public void sqlMetaDataAnswersColumnTypes() throws Exception
    {
        // Each item is one column's name, SQL type and Java class;
        // "ID","INTEGER","java.lang.Integer" is 34 characters.
        assertEquals("2:34:\"ID\",\"INTEGER\",\"java.lang.Integer\"45:\"NAME\",\"CHARACTER VARYING\",\"java.lang.String\"",
                post("DBFUNCS", SHOP, "SQLMETADATA", "SELECT id, name FROM product"));
    }

    @Test
    public void supportedCommandsListsEveryOperation() throws Exception
    {
        String reply = post("DBFUNCS", SHOP, "SUPPORTEDCOMMANDS");
        // All eleven operations the reply must name.
        for (String command : new String[] {"DSNINFO", "TABLEINFO", "COLUMNINFO", "PRIMARYKEYS", "FOREIGNKEYS",
                "IMPORTEDKEYS", "EXPORTEDKEYS", "SQLSTMNT", "SQLMETADATA", "SUPPORTEDCOMMANDS", "DBDESCRIPTION"})
        {
            assertTrue(reply, reply.contains(command));
        }
    }

    @Test
    public void failuresAnswerRdsErrors() throws Exception
    {
        // The lowercase operation is reported in upper case, and 36 is the character count of the
        // message after it.
        assertEquals("-1:36:Unsupported database operation: DROP", post("DBFUNCS", SHOP, "drop"));
        assertEquals("-1:40:Unable to locate the data source nowhere", post("DBFUNCS", "nowhere", "TABLEINFO"));
        // The database's own error text passes through as the RDS error message; (?s) lets the
        // pattern span lines.
        assertTrue(post("DBFUNCS", SHOP, "SQLSTMNT", "SELECT price FROM product").matches("(?s)-1:\\d+:.*Column \"PRICE\" not found.*"));
        // An unknown ACTION is answered by the front servlet before any command servlet runs.
        assertEquals("-1:24:Unknown RDS action: NONE", post("NONE", SHOP, "DSNINFO"));
    }
}
