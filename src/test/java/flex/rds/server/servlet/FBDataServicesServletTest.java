/*
 * Checks the model XML that the LCDS_DATASERVICE_INTROSPECTOR action returns for the test
 * destinations, some of whose item classes are the nested classes here. It also checks the exact
 * RDS error for each destination that cannot be described. Every call goes through the shared test
 * server, so replies carry the RDS length prefixes.
 */
package flex.rds.server.servlet;

import static flex.rds.server.RdsTestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import flex.data.assemblers.AbstractAssembler;

import java.util.List;

import org.junit.Test;

public class FBDataServicesServletTest
{
    /**
     * Public fields and a public getter become attributes; the private field name is reached only
     * through getName.
     */
    public static class Category
    {
        public int id;
        public List<Product> products;
        private String name;

        public String getName()
        {
            return name;
        }
    }

    public static class Product
    {
        public long id;
        public String name;
    }

    public static class Node
    {
        public int id;
        public List<Node> children;
    }

    public static class CategoryService
    {
    }

    public static class ProductAssembler extends AbstractAssembler
    {
    }

    @Test
    public void javaDestinationWithAssociation() throws Exception
    {
        String reply = post("LCDS_DATASERVICE_INTROSPECTOR", "category");
        // The id field comes first as an id element, ahead of the other attributes. DestinationId
        // appears because Category is a destination's item class, and ServerType gives the
        // canonical Java name, with a dot before the nested class name.
        assertTrue(reply, reply.contains("<entity name=\"Category\"><annotation name=\"ServerProperties\">"
                + "<item name=\"DestinationId\">category</item>"
                + "<item name=\"ServerType\">flex.rds.server.servlet.FBDataServicesServletTest.Category</item>"
                + "</annotation><id name=\"id\" type=\"int32\"/>"));
        assertTrue(reply, reply.contains("<attribute name=\"name\" type=\"string\"/>"));
        // A List<Product> field becomes the array type Product[], and Product is then described as
        // an entity of its own.
        assertTrue(reply, reply.contains("<attribute name=\"products\" type=\"Product[]\"/>"));
        assertTrue(reply, reply.contains("<filter name=\"byName\" arguments=\"arg0:string\"></filter></entity>"));
        assertTrue(reply, reply.contains("<entity name=\"Product\">"));
    }

    @Test
    public void assemblerWithoutFillMethodsGetsDefaultFill() throws Exception
    {
        String reply = post("LCDS_DATASERVICE_INTROSPECTOR", "product");
        // One item holds the whole model; the long id maps to int64, and with no fill method a
        // fill filter marked DefaultFill is added.
        assertTrue(reply, reply.startsWith("1:"));
        assertTrue(reply, reply.contains("<id name=\"id\" type=\"int64\"/><attribute name=\"name\" type=\"string\"/>"
                + "<filter name=\"fill\"><annotation name=\"ActionScriptGeneration\"><item name=\"DefaultFill\">true"
                + "</item></annotation></filter></entity></model>"));
    }

    @Test
    public void selfAssociationIsDescribedOnce() throws Exception
    {
        String reply = post("LCDS_DATASERVICE_INTROSPECTOR", "node");
        assertTrue(reply, reply.contains("<attribute name=\"children\" type=\"Node[]\"/>"));
        // indexOf equals lastIndexOf only when "<filter" occurs at most once, so the
        // self-referencing Node entity is not emitted twice.
        assertEquals(reply, reply.indexOf("<filter"), reply.lastIndexOf("<filter"));
    }

    @Test
    public void deployedModelDestination() throws Exception
    {
        String fml = "<model><entity name=\"Customer\"><id name=\"id\" type=\"int32\"/></entity>"
                + "<entity name=\"Order\"><id name=\"id\" type=\"int32\"/><attribute name=\"customer\" type=\"Customer\"/>"
                + "</entity></model>";
        // Deploying a model makes its entities destinations that the introspector can describe.
        assertEquals("1:2:OK", post("LCDS_MODEL", "DEPLOY", "orders", fml, "false", "none"));
        // The reply holds the same two entities with Order first, so its length equals
        // fml.length().
        assertEquals("1:" + fml.length() + ":<model><entity name=\"Order\"><id name=\"id\" type=\"int32\"/>"
                + "<attribute name=\"customer\" type=\"Customer\"/></entity><entity name=\"Customer\">"
                + "<id name=\"id\" type=\"int32\"/></entity></model>", post("LCDS_DATASERVICE_INTROSPECTOR", "Order"));
    }

    @Test
    public void destinationsThatCannotBeDescribed() throws Exception
    {
        // 38 is the character count of the message that follows.
        assertEquals("-1:38:The destination nowhere does not exist", post("LCDS_DATASERVICE_INTROSPECTOR", "nowhere"));
        assertEquals("-1:40:The destination noitem has no item class", post("LCDS_DATASERVICE_INTROSPECTOR", "noitem"));
        assertEquals("-1:52:The destination nofill has no fill method configured",
                post("LCDS_DATASERVICE_INTROSPECTOR", "nofill"));
        assertEquals("-1:102:The destination overloaded has two fill methods of one name; overloaded fill methods are not supported",
                post("LCDS_DATASERVICE_INTROSPECTOR", "overloaded"));
        assertEquals("-1:58:The source class com.example.MissingAssembler is not found",
                post("LCDS_DATASERVICE_INTROSPECTOR", "missing"));
    }
}
