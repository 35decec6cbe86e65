/*
 * Stand-in for the data services server that hosts the RDS servlets, and the start of this
 * project: it creates the message broker with its data service and model deployment service,
 * then boots embedded Tomcat with the webapp in src/main/webapp.
 *
 * Settings (system properties):
 *   rds.port          the HTTP port (default 8080; 0 takes a free one)
 *   rds.context       a context.xml declaring the JNDI data sources, in place of the webapp's
 *                     META-INF/context.xml
 *   rds.destinations  a properties file of Java data service destinations:
 *                       destinations=ID ...
 *                       ID.source=class of the source (an assembler or plain class)
 *                       ID.item-class=class of the items
 *                       ID.identity=PROPERTY ...
 *                       ID.fill-methods=NAME(ARGCLASS,...);...
 *                       ID.associations=PROPERTY:DESTINATION:RELATION;...
 */
package flex.messaging;

import fiber.data.services.ModelDeploymentService;
import flex.data.DataDestination;
import flex.data.DataService;
import flex.data.adapters.JavaAdapter;
import flex.data.config.AssociationSetting;
import flex.data.config.MetadataSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

public class StandaloneServer
{
    public static void main(String[] args) throws Exception
    {
        start().getServer().await();
    }

    /**
     * Starts the server as the settings say and returns the running Tomcat.
     */
    public static Tomcat start() throws Exception
    {
        final MessageBroker broker = new MessageBroker();
        DataService dataService = new DataService();
        String destinations = System.getProperty("rds.destinations");
        if (destinations != null)
            readDestinations(dataService, new File(destinations));
        broker.addService("data-service", dataService);
        broker.addService("model-deploy-service", new ModelDeploymentService(dataService));

        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("rds-tomcat").toString());
        tomcat.setPort(Integer.parseInt(System.getProperty("rds.port", "8080")));
        tomcat.enableNaming();
        // the webapp loads its classes from the class path that loaded this class
        tomcat.getServer().setParentClassLoader(StandaloneServer.class.getClassLoader());
        tomcat.getConnector();
        tomcat.setAddDefaultWebXmlToWebapp(false);
        Context context = tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
        String contextFile = System.getProperty("rds.context");
        if (contextFile != null)
            context.setConfigFile(new File(contextFile).toURI().toURL());
        context.addServletContainerInitializer((classes, servletContext) ->
                servletContext.setAttribute(MessageBroker.class.getName(), broker), null);
        tomcat.start();
        return tomcat;
    }

    private static void readDestinations(DataService dataService, File file) throws Exception
    {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            properties.load(in);
        }
        for (String id : words(properties.getProperty("destinations"), "\\s+"))
        {
            String itemClass = properties.getProperty(id + ".item-class");
            List<JavaAdapter.FillMethod> fillMethods = new ArrayList<JavaAdapter.FillMethod>();
            for (String fill : words(properties.getProperty(id + ".fill-methods"), ";"))
            {
                List<Class<?>> argTypes = new ArrayList<Class<?>>();
                for (String argType : words(fill.substring(fill.indexOf('(') + 1, fill.indexOf(')')), ","))
                {
                    argTypes.add(Class.forName(argType));
                }
                fillMethods.add(new JavaAdapter.FillMethod(fill.substring(0, fill.indexOf('(')).trim(), argTypes));
            }
            List<AssociationSetting> associations = new ArrayList<AssociationSetting>();
            for (String association : words(properties.getProperty(id + ".associations"), ";"))
            {
                String[] parts = association.split(":");
                associations.add(new AssociationSetting(parts[0], parts[1], Integer.parseInt(parts[2])));
            }
            dataService.addDestination(new DataDestination(id, properties.getProperty(id + ".source"),
                    itemClass == null ? null : Class.forName(itemClass), new JavaAdapter(fillMethods),
                    new MetadataSettings(words(properties.getProperty(id + ".identity"), "\\s+")),
                    associations, null));
        }
    }

    /**
     * The trimmed, non-empty parts of value split by separator.
     */
    private static List<String> words(String value, String separator)
    {
        List<String> result = new ArrayList<String>();
        for (String word : value == null ? new String[0] : value.split(separator))
        {
            if (!word.trim().isEmpty())
                result.add(word.trim());
        }
        return result;
    }
}
