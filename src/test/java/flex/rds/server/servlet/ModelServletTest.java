/*
 * Drives the LCDS_MODEL action through deploying a model given as XML, redeploying, listing,
 * reading back, generating DDL and undeploying. It also checks the errors for unknown models and
 * operations. All tests share one server, so each deploys under a model name of its own.
 */
package flex.rds.server.servlet;

import static flex.rds.server.RdsTestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModelServletTest
{
    private static final String FML = "<model><entity name=\"Shelf\"><id name=\"id\" type=\"int32\"/>"
            + "<attribute name=\"label\" type=\"string\"/><attribute name=\"books\" type=\"Book[]\"/></entity>"
            + "<entity name=\"Book\"><id name=\"isbn\" type=\"string\"/><attribute name=\"pages\" type=\"int64\"/>"
            + "<filter name=\"onShelf\" arguments=\"arg0:Shelf\"></filter></entity></model>";

    private static void deploy(String name) throws Exception
    {
        // Arguments are the operation, model name, model XML, whether a deployed model may be
        // replaced, and one more option; "1:2:OK" is the single item "OK".
        assertEquals("1:2:OK", post("LCDS_MODEL", "DEPLOY", name, FML, "false", "recreate"));
    }

    @Test
    public void deployAndRedeploy() throws Exception
    {
        deploy("library");
        // Operation names are accepted in any case; with "false" a second deploy of the same name
        // fails, with "true" it succeeds.
        assertEquals("-1:37:The model library is already deployed", post("LCDS_MODEL", "Deploy", "library", FML, "false", "update"));
        assertEquals("1:2:OK", post("LCDS_MODEL", "deploy", "library", FML, "true", "update"));
        // Names come back in length:text form, so library appears as "7:library".
        assertTrue(post("LCDS_MODEL", "LISTMODELS").contains("7:library"));
        assertEquals("1:" + FML.length() + ":" + FML, post("LCDS_MODEL", "GETMODEL", "library"));
    }

    @Test
    public void ddlOfEachStyle() throws Exception
    {
        deploy("ddl");
        // Each entity gives a table keyed on its id; int32, string and int64 become INTEGER,
        // VARCHAR(255) and BIGINT, the Book[] attribute gives no column, and 69 and 71 are the
        // statement lengths.
        String create = "69:CREATE TABLE Shelf (id INTEGER, label VARCHAR(255), PRIMARY KEY (id))"
                + "71:CREATE TABLE Book (isbn VARCHAR(255), pages BIGINT, PRIMARY KEY (isbn))";
        assertEquals("2:" + create, post("LCDS_MODEL", "GETDDL", "ddl", "create"));
        assertEquals("2:16:DROP TABLE Shelf15:DROP TABLE Book", post("LCDS_MODEL", "GETDDL", "ddl", "drop"));
        // "all" lists the drops first, then the creates, four items in all.
        assertEquals("4:16:DROP TABLE Shelf15:DROP TABLE Book" + create, post("LCDS_MODEL", "GETDDL", "ddl", "all"));
    }

    @Test
    public void destinationsAndUndeploy() throws Exception
    {
        deploy("shelves");
        assertEquals("2:5:Shelf4:Book", post("LCDS_MODEL", "LISTMODELDESTINATIONS", "shelves"));
        assertEquals("1:2:OK", post("LCDS_MODEL", "UNDEPLOY", "shelves"));
        // Undeploying removes the destinations that the model's entities had become.
        assertEquals("-1:36:The destination Shelf does not exist", post("LCDS_DATASERVICE_INTROSPECTOR", "Shelf"));
    }

    @Test
    public void failuresAnswerRdsErrors() throws Exception
    {
        assertEquals("-1:33:The model unknown is not deployed", post("LCDS_MODEL", "GETMODEL", "unknown"));
        assertEquals("-1:33:The model unknown is not deployed", post("LCDS_MODEL", "UNDEPLOY", "unknown"));
        assertTrue(post("LCDS_MODEL", "DEPLOY", "broken", "<model>", "false", "none").startsWith("-1:"));
        // The unknown operation is reported in upper case.
        assertEquals("-1:36:Unsupported model operation: PUBLISH", post("LCDS_MODEL", "publish"));
    }
}
