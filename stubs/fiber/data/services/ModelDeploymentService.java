/*
 * Stand-in for the model deployment service of the data services server. It keeps each deployed
 * model's FML in memory and creates one data service destination per entity, served by a
 * FiberAssembler. It changes no database: the database mode is not used and the DDL is only
 * computed.
 */
package fiber.data.services;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.api.type.Type;
import fiber.core.impl.DefinitionFactoryImpl;
import fiber.core.impl.ModelImpl;
import fiber.data.assemblers.FiberAssembler;
import flex.data.DataDestination;
import flex.data.DataService;
import flex.messaging.services.Service;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ModelDeploymentService extends Service
{
    public enum DBUpdateMode { NONE, RECREATE, UPDATE }

    public enum DDLStyle { CREATE, ALL, DROP }

    private static final Map<String, String> columnTypes = new LinkedHashMap<String, String>();
    static
    {
        columnTypes.put("boolean", "BOOLEAN");
        columnTypes.put("int16", "SMALLINT");
        columnTypes.put("int32", "INTEGER");
        columnTypes.put("int64", "BIGINT");
        columnTypes.put("float", "REAL");
        columnTypes.put("double", "DOUBLE");
        columnTypes.put("date", "TIMESTAMP");
    }

    private final DataService dataService;
    private final Map<String, Deployment> deployments = new LinkedHashMap<String, Deployment>();

    public ModelDeploymentService(DataService dataService)
    {
        this.dataService = dataService;
    }

    public synchronized void deploy(String name, String fml, boolean redeploy, DBUpdateMode mode)
        throws FiberDeployException
    {
        if (deployments.containsKey(name) && !redeploy)
            throw new FiberDeployException("The model " + name + " is already deployed");
        Deployment deployment = new Deployment(fml, parse(fml));
        if (deployments.containsKey(name))
            undeploy(name);
        for (Entity entity : deployment.model.getEntities())
        {
            dataService.addDestination(new DataDestination(entity.getName(), FiberAssembler.class.getName(),
                    null, null, null, null, new FiberAssembler(entity)));
            deployment.destinations.add(entity.getName());
        }
        deployments.put(name, deployment);
    }

    public synchronized void undeploy(String name) throws FiberDeployException
    {
        for (String destination : get(name).destinations)
        {
            dataService.removeDestination(destination);
        }
        deployments.remove(name);
    }

    public Persistence getModelStore()
    {
        return new Persistence()
        {
            public String load(String name) throws PersistenceException
            {
                Deployment deployment = deployments.get(name);
                if (deployment == null)
                    throw new PersistenceException("The model " + name + " is not deployed");
                return deployment.fml;
            }
        };
    }

    /**
     * CREATE: a CREATE TABLE per entity, with a column for its ids and each attribute of a simple
     * type; DROP: a DROP TABLE per entity; ALL: the drops, then the creates.
     */
    public synchronized String[] getDDL(String name, DDLStyle style) throws FiberDeployException
    {
        Model model = get(name).model;
        List<String> ddl = new ArrayList<String>();
        if (style != DDLStyle.CREATE)
        {
            for (Entity entity : model.getEntities())
            {
                ddl.add("DROP TABLE " + entity.getName());
            }
        }
        if (style != DDLStyle.DROP)
        {
            for (Entity entity : model.getEntities())
            {
                StringBuilder sb = new StringBuilder("CREATE TABLE ").append(entity.getName()).append(" (");
                Map<String, String> columns = new LinkedHashMap<String, String>(entity.getIds());
                columns.putAll(entity.getAttributes());
                for (Map.Entry<String, String> column : columns.entrySet())
                {
                    String type = column.getValue();
                    if (!type.endsWith("[]") && model.getEntity(type) == null)
                    {
                        String columnType = columnTypes.get(type);
                        sb.append(column.getKey()).append(" ").append(columnType == null ? "VARCHAR(255)" : columnType).append(", ");
                    }
                }
                sb.append("PRIMARY KEY (").append(String.join(", ", entity.getIds().keySet())).append("))");
                ddl.add(sb.toString());
            }
        }
        return ddl.toArray(new String[ddl.size()]);
    }

    public synchronized List<String> list()
    {
        return new ArrayList<String>(deployments.keySet());
    }

    /**
     * The stand-in manages the destinations of its models itself.
     */
    public ModelDeploymentService getDestinationManager()
    {
        return this;
    }

    public synchronized Collection<String> getDestinations(String name) throws FiberDeployException
    {
        return get(name).destinations;
    }

    private Deployment get(String name) throws FiberDeployException
    {
        Deployment deployment = deployments.get(name);
        if (deployment == null)
            throw new FiberDeployException("The model " + name + " is not deployed");
        return deployment;
    }

    /**
     * Reads FML: a model element holding entity elements with id, attribute and filter children.
     * Attribute types (or arrays of them) and filter argument types that name an entity of the
     * model refer to that entity.
     */
    private static Model parse(String fml) throws FiberDeployException
    {
        Element root;
        try
        {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(fml))).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new FiberDeployException("The model does not parse: " + e.getMessage());
        }
        if (!"model".equals(root.getTagName()))
            throw new FiberDeployException("The model has no model element");
        Model model = new ModelImpl(new DefinitionFactoryImpl());
        NodeList entityElements = root.getElementsByTagName("entity");
        for (int i = 0; i < entityElements.getLength(); i++)
        {
            Element element = (Element) entityElements.item(i);
            Entity entity = new Entity(element.getAttribute("name"));
            for (Element child : children(element))
            {
                if ("id".equals(child.getTagName()))
                    entity.getIds().put(child.getAttribute("name"), child.getAttribute("type"));
                else if ("attribute".equals(child.getTagName()))
                    entity.getAttributes().put(child.getAttribute("name"), child.getAttribute("type"));
            }
            model.addEntity(entity);
        }
        for (int i = 0; i < entityElements.getLength(); i++)
        {
            Element element = (Element) entityElements.item(i);
            Entity entity = model.getEntity(element.getAttribute("name"));
            for (String type : entity.getAttributes().values())
            {
                Entity associated = model.getEntity(type.replace("[]", ""));
                if (associated != null)
                    entity.addAssociation(associated);
            }
            for (Element child : children(element))
            {
                if (!"filter".equals(child.getTagName()))
                    continue;
                String arguments = child.hasAttribute("arguments") ? child.getAttribute("arguments") : null;
                List<Type> parameterTypes = new ArrayList<Type>();
                for (String argument : arguments == null ? new String[0] : arguments.split(","))
                {
                    String type = argument.substring(argument.indexOf(':') + 1).trim();
                    Entity entityType = model.getEntity(type);
                    parameterTypes.add(entityType != null ? entityType : new Type(type));
                }
                entity.getFilters().add(new Filter(child.getAttribute("name"), arguments, parameterTypes));
            }
        }
        return model;
    }

    private static List<Element> children(Element element)
    {
        List<Element> result = new ArrayList<Element>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element)
                result.add((Element) node);
        }
        return result;
    }

    private static class Deployment
    {
        final String fml;
        final Model model;
        final List<String> destinations = new ArrayList<String>();

        Deployment(String fml, Model model)
        {
            this.fml = fml;
            this.model = model;
        }
    }
}
