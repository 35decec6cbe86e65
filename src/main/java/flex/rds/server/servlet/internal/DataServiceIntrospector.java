package flex.rds.server.servlet.internal;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.api.type.Type;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.DefinitionFactoryImpl;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.core.impl.ModelImpl;
import fiber.core.impl.xml.FmlModelSerializer;
import fiber.data.assemblers.FiberAssembler;

import flex.data.DataDestination;
import flex.data.adapters.JavaAdapter;
import flex.data.assemblers.AbstractAssembler;
import flex.data.config.AssociationSetting;
import flex.data.config.MetadataSettings;
import flex.messaging.MessageBroker;
import flex.messaging.services.Service;
import flex.messaging.services.ServiceAdapter;
import flex.rds.server.util.RB;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds an XML model for one data service destination. FiberAssembler destinations are serialized
 * from their Fiber entities, and all others are described by reflecting over the item class, fill
 * methods and associations. typeSet and dataServiceModelInfo are never cleared, so state
 * accumulates across calls.
 */
public class DataServiceIntrospector
{
	// Holds the required model XML nodes
	private DataServiceModelInfo dataServiceModelInfo = new DataServiceModelInfo();

	/**
	 * Classes already visited. This stops recursion on self-referencing or mutually referencing
	 * property types.
	 */
	private Set<Class<?>> typeSet = new HashSet<Class<?>>();

	/**
	 * Destinations already visited. This stops recursion on self-referencing or mutually
	 * referencing associations.
	 */
	private Set<String> destinationIdSet = new HashSet<String>();
	private Service service = null;

	private String _destinationId = null;

	public DataServiceIntrospector(MessageBroker broker, String destinationId)
	{
		_destinationId = destinationId;
		service = broker.getServiceByType("flex.data.DataService");
	}

	/**
	 * Returns the class info data for the specified destinationId
	 * 
	 * @throws LCDSIntrospectionException
	 */
	public String getClassDataAsXMLString() throws LCDSIntrospectionException
	{
		// A null or empty destination id returns null rather than throwing.
		if (_destinationId == null || _destinationId.equals(""))
			return null;

		DataDestination dataDestination = (DataDestination) service.getDestination(_destinationId);
		if (dataDestination == null)
		{
			throw new LCDSIntrospectionException(RB.getString(this,
					"LCDSJavaIntrospectorServlet.DestinationDoesnotExistMessage", _destinationId));
		}
		String className = dataDestination.getSource();
		// Compared by the configured source's class name string, not by a loaded class.
		if (FiberAssembler.class.getCanonicalName().equals(className)) {
			FiberAssembler assembler = (FiberAssembler)dataDestination.getFactoryInstance().lookup();
			FmlModelPersistenceFactory factory = new FmlModelPersistenceFactory();
			FmlModelSerializer fmlModelSerializer = factory.newModelSerializer();
			StringWriter stringWriter = new StringWriter();
			// A fresh model holding only the entities this destination needs: the main entity, its
			// associated entities, and entities reachable through filter signatures.
			Model tempModel = new ModelImpl(new DefinitionFactoryImpl());
			Entity mainEntity = assembler.getEntity();
			addEntity(mainEntity, tempModel);
			Collection<Entity> associatedEntities = mainEntity.getAssociatedEntities(true, true);
			if (associatedEntities != null) {
				for (Entity associatedEntity: associatedEntities) {
					addEntity(associatedEntity, tempModel);
				}
			}
			fmlModelSerializer.saveModel(tempModel, stringWriter, new BuildContextImpl());
			return stringWriter.toString();
		} else {
			/**
			 * Add an attribute info entry for each property to the entity info corresponding to
			 * the destinations item class.
			 */
			introspectNonFiberDataDestination(dataDestination);

			/**
			 * Now that we have the entire introspection done, collate and returns the information as
			 * a XML model string.
			 */

			return dataServiceModelInfo.getXML();
		}
	}

	/**
	 * Adds the entity if no entity of that name exists, then recursively adds every entity used as
	 * a filter return or parameter type. The entity is in the model before its filters are walked,
	 * so cycles stop at the name check.
	 */
	private static void addEntity(Entity entity, Model model) {

		Entity existingEntity = model.getEntity(entity.getName());
		if (existingEntity == null) {
			model.addEntity(entity);
			Collection<Filter> filters = entity.getFilters();
			if (filters != null) {
				for (Filter filter: filters) {
					Type returnType = filter.getSignature().getReturnType();
					if (returnType != null && returnType.isEntity()) {
						addEntity((Entity)returnType, model);
					}
					Collection<Type> parameterTypes = filter.getSignature().getParameterTypes();
					if (parameterTypes != null) {
						for (Type parameterType: parameterTypes) {
							if (parameterType.isEntity()) {
								addEntity((Entity)parameterType, model);
							}
						}
					}
				}
			}
		}
	}

	private void introspectNonFiberDataDestination(DataDestination dataDestination)
			throws LCDSIntrospectionException
	{
		if (!destinationIdSet.add(dataDestination.getId()))
		{
			return;
		}

		Class<?> itemClass = dataDestination.getItemClass();

		if (itemClass == null)
		{
			throw new LCDSIntrospectionException(RB.getString(this,
					"DataServiceIntrospectorServlet.ItemClassNotSetMessage", dataDestination.getId()));
		}

		/**
		 * Introspect the destination's item class and the types of its properties
		 */

		introspect(itemClass);
		
		/**
		 * Add the fill function default case info
		 */
		
		createFilterInfos(dataDestination);

		/**
		 * Marked the attribute as ID if it was part of the identityProperties of the destination
		 */

		MetadataSettings metadataSettings = dataDestination.getMetadataSettings();
		List<?> identityPropertyNameList = metadataSettings.getIdentityPropertyNames();
		// Relies on introspect(itemClass) having registered this entity just above, or on an
		// earlier pass.
		DataServiceEntityInfo dataServiceEntityInfo = dataServiceModelInfo.getDataServiceEntityInfo(itemClass);

		// Get the datadestination id
		dataServiceEntityInfo.destinationId = dataDestination.getId();

		if (identityPropertyNameList != null)
		{
			for (Object identityObj : identityPropertyNameList)
			{
				// Each identity name must match a property found by introspection, since the
				// attribute is looked up by that name.
				String propertyName = (String) identityObj;
				DataServiceAttributeInfo dataServiceAttributeInfo = dataServiceEntityInfo
						.getAttributeInfo(propertyName);
				dataServiceAttributeInfo.isId = true;
			}
		}
		
		/**
		 * Make a recursive call if there are any associations to process to any other service adapters
		 */
		List<?> associationSettings = dataDestination.getAssociations();
		for (Object associationSettingObject : associationSettings)
		{
			AssociationSetting associationSetting = (AssociationSetting) associationSettingObject;
			// Only relation 1 is followed; other associations keep the type found by
			// introspection.
			int relation = associationSetting.getRelation();
			if (relation == 1)
			{
				String destinationId = associationSetting.getDestination();

				// An association without a destination is skipped, not reported.
				if (destinationId == null || destinationId.equals(""))
				{
					continue;
				}

				DataDestination associatedDataDestination = (DataDestination) service
						.getDestination(destinationId);
				if (associatedDataDestination == null)
				{
					throw new LCDSIntrospectionException(RB.getString(this,
							"LCDSJavaIntrospectorServlet.DestinationDoesnotExistMessage", destinationId));
				}

				String propertyName = associationSetting.getProperty();

				// Fix the properties type into an array also.
				DataServiceAttributeInfo dataServiceAttributeInfo = dataServiceEntityInfo
						.getAttributeInfo(propertyName);
				// Replaces the property's type with an array of the associated item class. For
				// example, com.x.Product gives fiberType "Product[]" and javaType
				// "com.x.Product[]".
				TypeInfo typeInfo = new TypeInfo();
				typeInfo.fiberType = getFiberEquivalentType(associatedDataDestination.getItemClass()) + "[]";
				typeInfo.javaType = associatedDataDestination.getItemClass().getCanonicalName() + "[]";
				dataServiceAttributeInfo.attributeTypeInfo = typeInfo;

				// Finally, recursively progress with the associatedDataDestination
				introspectNonFiberDataDestination(associatedDataDestination);
			}
		}

	}

	/**
	 * Introspect the given class and create the appropriate DataServiceEntityInfo entry. If the class
	 * is an array class or has nested attribute properties, introspect the same
	 * 
	 * @param clazz
	 * @throws LCDSIntrospectionException
	 */
	private void introspect(Class<?> clazz) throws LCDSIntrospectionException
	{
		if (clazz == null)
		{
			return;
		}

		// Arrays are never entities. Only a non-array component is introspected, so Foo[] reaches
		// Foo but Foo[][] is not followed.
		if (clazz.isArray())
		{
			Class<?> componentType = clazz.getComponentType();
			if (componentType != null)
			{
				if (!componentType.isArray())
				{
					introspect(componentType);
				}
			}
			return;

		}

		// Filters out known types and marks the class visited before its properties are walked, so
		// a property of the class's own type does not recurse.
		if (addToTypeSet(clazz))
		{
			// Keyed by name: a getter property with the same name as a public field overwrites the
			// field's type, because getters are read second.
			Map<String, Class<?>> propertyMap = new HashMap<String, Class<?>>();

			// Let's first get all the public fields
			Field[] fields = clazz.getFields();
			for (Field field : fields)
			{
				int fieldModifier = field.getModifiers();
				if (JavaIntrospectorUtil.isPublicField(fieldModifier))
				{
					propertyMap.put(field.getName(), field.getType());
					introspect(field.getType());
				}
			}

			// Then the bean properties with public getters
			BeanInfo beanInfo = null;
			
			try
			{
				// A failed bean introspection is ignored, and the entity is then built from public
				// fields only.
				beanInfo = Introspector.getBeanInfo(clazz);
			}
			catch (IntrospectionException e)
			{
				//Ignore!
			}

			if (beanInfo != null)
			{
				PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();

				if (propertyDescriptors != null)
				{
					for (PropertyDescriptor propertyDescriptor : propertyDescriptors)
					{
						if (propertyDescriptor != null)
						{
							Method readMethod = propertyDescriptor.getReadMethod();
							if (readMethod != null)
							{
								if (JavaIntrospectorUtil.isPublicAccessor(readMethod.getModifiers()))
								{
									// Ignore the class property
									if (!(propertyDescriptor.getPropertyType() == Class.class && propertyDescriptor
											.getName().equals("class")))
									{
										propertyMap.put(propertyDescriptor.getName(), propertyDescriptor
												.getPropertyType());
										introspect(propertyDescriptor.getPropertyType());
									}
								}
							}
						}
					}
				}
			}
			// Create entry for the class
			DataServiceEntityInfo dataServiceEntityInfo = createEntityInfo(clazz, propertyMap);
			// Register into the model info
			dataServiceModelInfo.addDataServiceEntityInfo(clazz, dataServiceEntityInfo);
		}

	}

	/**
	 * Must run after introspect(itemClass), because it looks up the item class's entity info. Only
	 * JavaAdapter destinations get filters.
	 */
	private void createFilterInfos(DataDestination dataDestination) throws LCDSIntrospectionException
	{
		ServiceAdapter serviceAdapter = dataDestination.getAdapter();
		
		if (!(serviceAdapter instanceof JavaAdapter)) {
			return;
		}
		
		JavaAdapter javaAdapter = (JavaAdapter)serviceAdapter;
		
		List<?> fillMethods = javaAdapter.getFillMethods();
		
		Class<?> abstractAssemblerClass = AbstractAssembler.class;
		Class<?> dataDestinationSourceClass = null;
		try
		{
			// Class.forName uses this class's loader, so the source class must be visible to it. A
			// miss is reported as AssemblerClassNotFound.
			dataDestinationSourceClass = Class.forName(dataDestination.getSource());
		}
		catch (ClassNotFoundException classNotFoundException)
		{
			throw new LCDSIntrospectionException(RB.getString(this,
					"DataServiceIntrospectorServlet.AssemblerClassNotFound", dataDestination.getSource()));
		}
		
		// A source that is not an AbstractAssembler must declare at least one fill method. An
		// AbstractAssembler with none gets a single argument-less default "fill" filter.
		if (!abstractAssemblerClass.isAssignableFrom(dataDestinationSourceClass) && (fillMethods == null || fillMethods.size() == 0))
		{
			// No or invalid fill method specified
			throw new LCDSIntrospectionException(RB.getString(this,
					"DataServiceIntrospectorServlet.FillMethodNotConfiguredMessage", dataDestination.getId()));			
		}
		
		if (abstractAssemblerClass.isAssignableFrom(dataDestinationSourceClass) && (fillMethods == null || fillMethods.size() == 0)) {
			// Default "fill" filter for an assembler without configured fill methods
			DataServiceFilterInfo filterInfo = new DataServiceFilterInfo();
			DataServiceEntityInfo dataServiceEntityInfo = dataServiceModelInfo.getDataServiceEntityInfo(dataDestination.getItemClass());
			filterInfo.isDefaultFill = true;
			filterInfo.functionName = "fill";
			
			dataServiceEntityInfo.addFilterInfo(filterInfo);
			
		}
		else if (fillMethods != null)
		{
			// Overloaded fill methods are not supported
			Set<String> tempFillMethodNameSet = new HashSet<String>();
			
			for (Object fillMethodObject : fillMethods)
			{
				if (fillMethodObject instanceof JavaAdapter.FillMethod)
				{
					JavaAdapter.FillMethod fillMethod = (JavaAdapter.FillMethod)fillMethodObject;
					// Filters are identified by name only, so a second fill method with the same
					// name throws even if its argument types differ.
					if (!tempFillMethodNameSet.add(fillMethod.getName())) {
						// Duplicate fill method found for name!
						throw new LCDSIntrospectionException(RB.getString(this,
								"DataServiceIntrospectorServlet.OverloadedFillMethodsUnsupportedException", dataDestination.getId()));
					}
					// e.g. <filter name="fillProduct" arguments="arg0:string" />
					
					DataServiceFilterInfo filterInfo = new DataServiceFilterInfo();
					DataServiceEntityInfo dataServiceEntityInfo = dataServiceModelInfo.getDataServiceEntityInfo(dataDestination.getItemClass());
					// The filter is attached before its name and arguments are set; the same
					// object is filled in afterwards.
					dataServiceEntityInfo.addFilterInfo(filterInfo);
					
					String fillName = fillMethod.getName();
					filterInfo.functionName = fillName;
					
					List<?> argumentTypes = fillMethod.getArgTypes();
					
					if (argumentTypes != null)
					{
						// Counts only Class entries, so names stay consecutive (arg0, arg1, ...)
						// even when other entries are skipped.
						int argumentIndex = 0;
						for (Object argumentTypeObject : argumentTypes)
						{
							// Need to extract arg types and add them 
							
							if (argumentTypeObject instanceof Class)
							{
								Class<?> argumentType = (Class<?>)argumentTypeObject;
								// Since the arguments can also be POJOs, call introspect on them too!
								introspect(argumentType);
								
								ArgumentInfo argumentInfo = new ArgumentInfo();
								// No arg name for fill methods, so auto generate
								argumentInfo.argumentName = "arg" + argumentIndex;  
								argumentInfo.argumentTypeInfo = new TypeInfo();
								argumentInfo.argumentTypeInfo.fiberType = getFiberEquivalentType(argumentType);
								argumentInfo.argumentTypeInfo.javaType = argumentType.getCanonicalName();
								filterInfo.argumentInfos.add(argumentInfo);
								argumentIndex++;
							}						
						}
					}
				}
			}
		}
		
	}

	/**
	 * Creates the entity info for a given item class, e.g.
	 * 
	 * <entity name="Product">
	 * <id name="id" type="int32"/>
	 * <attribute name="name" type="string"/>
	 * <attribute name="product" type="Product"/>
	 * </entity>
	 * 
	 * @param currentClass
	 * @param propertyMap
	 * @return the entity info
	 */
	private DataServiceEntityInfo createEntityInfo(Class<?> currentClass, Map<String, Class<?>> propertyMap)
	{
		// Attribute order follows HashMap iteration, not declaration order in the class.
		DataServiceEntityInfo dataServiceEntityInfo = new DataServiceEntityInfo();
		Set<Map.Entry<String, Class<?>>> entrySet = propertyMap.entrySet();
		for (Map.Entry<String, Class<?>> entry : entrySet)
		{
			DataServiceAttributeInfo dataServiceAttributeInfo = createAttributeInfo(entry.getKey(), entry
					.getValue());
			dataServiceEntityInfo.addAttributeInfo(dataServiceAttributeInfo);
		}

		// Set the entity type info also
		TypeInfo typeInfo = new TypeInfo();
		typeInfo.fiberType = getFiberEquivalentType(currentClass);
		typeInfo.javaType = currentClass.getCanonicalName();
		dataServiceEntityInfo.entityTypeInfo = typeInfo;
		return dataServiceEntityInfo;
	}

	private DataServiceAttributeInfo createAttributeInfo(String propertyName, Class<?> propertyType)
	{
		DataServiceAttributeInfo dataServiceAttributeInfo = new DataServiceAttributeInfo();
		dataServiceAttributeInfo.attributeName = propertyName;
		TypeInfo typeInfo = new TypeInfo();
		typeInfo.fiberType = getFiberEquivalentType(propertyType);
		typeInfo.javaType = propertyType.getCanonicalName();
		dataServiceAttributeInfo.attributeTypeInfo = typeInfo;
		return dataServiceAttributeInfo;
	}

	/**
	 * Registers the class as a type to introspect, unless it is a known or already registered type
	 * 
	 * @param clazz
	 * @return true if the class was newly registered
	 */
	private boolean addToTypeSet(Class<?> clazz)
	{
		// Returns false, so no entity is created, for null, directly mapped types, already visited
		// classes, and collection, map, enum, BigDecimal, BigInteger, dictionary and document
		// types.
		if (clazz == null
				|| JavatoFiberTypeMap.contains(clazz.getCanonicalName())
				|| typeSet.contains(clazz)
				|| JavatoFiberTypeMap.isJavaCollection(clazz)
				|| JavatoFiberTypeMap.isJavaMap(clazz)
				|| JavatoFiberTypeMap.isJavaEnum(clazz)
				|| JavatoFiberTypeMap.isJavaBigDecimal(clazz)
				|| JavatoFiberTypeMap.isJavaBigInteger(clazz) 
				|| JavatoFiberTypeMap.isJavaDictionary(clazz)
				|| JavatoFiberTypeMap.isJavaDocument(clazz))
		{
			return false;
		}

		// Process arrays also
		if (clazz.isArray())
		{
			addToTypeSet(clazz.getComponentType());
		}

		typeSet.add(clazz);
		return true;
	}

	/**
	 * Returns the Fiber Equivalent Type
	 * 
	 * @param clazz
	 * @return the Fiber type name
	 */
	private static String getFiberEquivalentType(Class<?> clazz)
	{
		// Examples: Product[] gives "Product[]", Product[][] and List[] give "opaque[]", List
		// gives "opaque[]", Map gives "opaque", an enum gives "string", and unmapped Product gives
		// "Product".
		if (clazz.isArray())
		{
			if (!clazz.getComponentType().isArray()
					&& !JavatoFiberTypeMap.isJavaCollection(clazz.getComponentType()))
			{
				return getFiberEquivalentType(clazz.getComponentType()) + "[]"; 
			}
			return "opaque[]";
		}

		/*
		 * Collections map to opaque arrays, maps, dictionaries and documents to opaque.
		 */
		if (JavatoFiberTypeMap.isJavaCollection(clazz))
		{
			return "opaque[]";
		}
		else if (JavatoFiberTypeMap.isJavaMap(clazz) || 
				 JavatoFiberTypeMap.isJavaDictionary(clazz) || 
				 JavatoFiberTypeMap.isJavaDocument(clazz) )
		{
			return "opaque";
		}
		else if (JavatoFiberTypeMap.isJavaEnum(clazz) || JavatoFiberTypeMap.isJavaBigDecimal(clazz)
				|| JavatoFiberTypeMap.isJavaBigInteger(clazz))
		{
			return "string";
		}

		// Unmapped classes use their simple name, so two classes with the same simple name in
		// different packages get the same Fiber type.
		String fiberEquivalentFieldType = clazz.getSimpleName();
		if (JavatoFiberTypeMap.contains(clazz.getCanonicalName()))
		{
			fiberEquivalentFieldType = JavatoFiberTypeMap.get(clazz.getCanonicalName());
		}
		return fiberEquivalentFieldType;
	}
}
