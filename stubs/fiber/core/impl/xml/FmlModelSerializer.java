/*
 * Stand-in for the FML writer: a model element holding one entity element per entity, with its
 * id, attribute and filter children, the form that model deployment reads.
 */
package fiber.core.impl.xml;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.impl.BuildContextImpl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Map;

public class FmlModelSerializer
{
    public void saveModel(Model model, Writer writer, BuildContextImpl context)
    {
        StringBuilder sb = new StringBuilder("<model>");
        for (Entity entity : model.getEntities())
        {
            sb.append("<entity name=\"").append(entity.getName()).append("\">");
            appendProperties(sb, "id", entity.getIds());
            appendProperties(sb, "attribute", entity.getAttributes());
            for (Filter filter : entity.getFilters())
            {
                sb.append("<filter name=\"").append(filter.getName()).append("\"");
                if (filter.getArguments() != null)
                    sb.append(" arguments=\"").append(filter.getArguments()).append("\"");
                sb.append("></filter>");
            }
            sb.append("</entity>");
        }
        try
        {
            writer.write(sb.append("</model>").toString());
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private static void appendProperties(StringBuilder sb, String element, Map<String, String> properties)
    {
        for (Map.Entry<String, String> property : properties.entrySet())
        {
            sb.append("<").append(element).append(" name=\"").append(property.getKey())
              .append("\" type=\"").append(property.getValue()).append("\"/>");
        }
    }
}
