/*
 * Test helper that starts the RDS server once per JVM and posts requests to it. post builds the
 * body in the "N:" plus "STR:length:text" form that RdsRequest parses. It sends the body to the
 * front servlet with the action as the ACTION query parameter and returns the raw reply text.
 * start fills an in-memory H2 database and points the server at the test context and destinations
 * files through system properties before starting it.
 */
package flex.rds.server;

import flex.messaging.StandaloneServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Starts the server once, as its start class does, on a free port with the test data sources
 * and destinations, and posts RDS requests to the front servlet.
 */
public class RdsTestServer
{
    /**
     * Null until the first post, then the base URL ending in "ACTION=".
     */
    private static String url;

    /**
     * Synchronized so that parallel tests start the server only once.
     */
    public static synchronized String post(String action, String... metaStrings) throws Exception
    {
        if (url == null)
            url = start();
        StringBuilder body = new StringBuilder().append(metaStrings.length).append(":");
        for (String s : metaStrings)
        {
            // Lengths count characters, e.g. post("DBFUNCS", "shop") sends "1:STR:4:shop".
            body.append("STR:").append(s.length()).append(":").append(s);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + action).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream())
        {
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
            {
                reply.write(buffer, 0, n);
            }
        }
        // Decoded as UTF-8 to match the charset RdsResponse sets on its reply.
        return reply.toString("UTF-8");
    }

    private static String start() throws Exception
    {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // the server later sees these tables.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:test-shop;DB_CLOSE_DELAY=-1", "sa", "");
             Statement statement = connection.createStatement())
        {
            statement.execute("CREATE TABLE category (id INT PRIMARY KEY, name VARCHAR(40))");
            statement.execute("CREATE TABLE product (id INT PRIMARY KEY, name VARCHAR(40),"
                    + " category_id INT REFERENCES category(id))");
            statement.execute("INSERT INTO category VALUES (1, 'Tools')");
            // The non-ASCII name lets tests check that lengths count characters, not bytes.
            statement.execute("INSERT INTO product VALUES (7, 'Hämmer', 1)");
        }
        // Port 0 lets the system pick a free port, which is read back through getLocalPort.
        System.setProperty("rds.port", "0");
        System.setProperty("rds.context", resource("/context.xml"));
        System.setProperty("rds.destinations", resource("/destinations.properties"));
        int port = StandaloneServer.start().getConnector().getLocalPort();
        return "http://localhost:" + port + "/CFIDE/main/ide.cfm?ACTION=";
    }

    private static String resource(String name) throws Exception
    {
        return new File(RdsTestServer.class.getResource(name).toURI()).getPath();
    }
}
