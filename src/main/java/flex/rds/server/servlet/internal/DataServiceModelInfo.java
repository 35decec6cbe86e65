/*
 * Collects one entity per class and renders all of them, in the order first added, inside a single
 * model element.
 */
package flex.rds.server.servlet.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entities found by introspection, one per class, e.g.
 * 
 * <model><entity name="Product">...</entity><entity name="Category">...</entity></model>
 */
public class DataServiceModelInfo
{
	/**
	 * The LinkedHashMap keeps insertion order; adding a class again replaces its entity but keeps
	 * its first position.
	 */
	private Map<Class<?>, DataServiceEntityInfo> entityInfos = new LinkedHashMap<Class<?>, DataServiceEntityInfo>();

	public void addDataServiceEntityInfo(Class<?> clazz, DataServiceEntityInfo dataServiceEntityInfo)
	{
		entityInfos.put(clazz, dataServiceEntityInfo);
	}

	public DataServiceEntityInfo getDataServiceEntityInfo(Class<?> clazz)
	{
		return entityInfos.get(clazz);
	}

	public String getXML()
	{
		// With no entities the result is "<model></model>".
		StringBuilder stringBuilder = new StringBuilder("<model>");
		for (DataServiceEntityInfo dataServiceEntityInfo : entityInfos.values())
		{
			stringBuilder.append(dataServiceEntityInfo.getXML());
		}
		return stringBuilder.append("</model>").toString();
	}
}
