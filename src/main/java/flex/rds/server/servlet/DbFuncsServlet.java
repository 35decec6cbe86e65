/*
 * Answers database-introspection requests by choosing one of its inner command processors from the
 * operation name in the request. Each processor looks up a data source by name, opens a JDBC
 * connection, reads metadata or runs a query, and writes comma-separated, double-quoted rows with
 * response.addMetaData. doInit registers every processor and creates the shared DataSourceService,
 * and processCmd dispatches on the uppercased second meta string. Shared helpers split
 * "schema.table" names, strip a ";" suffix from the data source name, quote values and close JDBC
 * objects. Operators that open result sets close them before the statement and connection, in
 * nested finally blocks, so the connection is released even when reading fails.
 */
package flex.rds.server.servlet;

import flex.rds.server.RdsCmdProcessor;
import flex.rds.server.RdsRequest;
import flex.rds.server.RdsResponse;
import flex.rds.server.services.DataSourceService;
import flex.rds.server.util.RB;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.sql.DataSource;

/**
 * DbFuncsServlet is a servlet that provides miscellaneous database info.
 * The operation to run is taken from the second meta string of the RDS request,
 * the data source name from the first.
 */
public class DbFuncsServlet extends RdsCmdProcessorCompositeServlet
{
    /**
     * Used only by DbTableInfoOperator to record whether the connected product name contains
     * "oracle".
     */
    private static int DBTYPE_UNKNOWN = 1;
    private static int DBTYPE_ORACLE  = 2;
    public static final long serialVersionUID = 1L;
    /**
     * Set in doInit and shared by every inner operator, both to list configured data source names
     * and to look up a DataSource by name.
     */
    DataSourceService _dsService;
    /**
     * Set to this in doInit; DbGetSupportedCommands reads the registered processor map through it.
     */
    protected DbFuncsServlet _dbFuncsServlet;
    
    /**
     * initialize servlet by adding RDS command processors
     */
    public void doInit() throws ServletException
    {    	
    	// The keys are matched against the uppercased operation in processCmd. FOREIGNKEYS and
    	// IMPORTEDKEYS are bound to two instances of the same operator, so both return imported
    	// keys.
    	addCmdProcessor("DSNINFO", new DbDsnInfoOperator());
    	addCmdProcessor("TABLEINFO", new DbTableInfoOperator());
    	addCmdProcessor("COLUMNINFO", new DbColumnInfoOperator());
        addCmdProcessor("PRIMARYKEYS", new DbListPkOperator());
        addCmdProcessor("FOREIGNKEYS", new DbListImportedOperator());
        addCmdProcessor("IMPORTEDKEYS", new DbListImportedOperator());
        addCmdProcessor("EXPORTEDKEYS", new DbListExportedOperator());
        addCmdProcessor("SQLSTMNT", new DbSqlStatementOperator());
        addCmdProcessor("SQLMETADATA", new DbSqlMetaDataOperator());
        addCmdProcessor("SUPPORTEDCOMMANDS", new DbGetSupportedCommands());
        addCmdProcessor("DBDESCRIPTION", new DbDescriptionOperator());
        // Operators dereference _dsService, so it has to be assigned here before any request is
        // processed. The servlet context's server-info string is passed to its constructor.
        String serverinfo = getServletContext().getServerInfo();
        _dsService = new DataSourceService(serverinfo);      
        _dbFuncsServlet = this;         
    }
    
    protected void processCmd(RdsRequest request, RdsResponse response)
        throws ServletException, IOException
    {
		// Uppercasing makes the lookup case-insensitive, so "tableinfo" and "TableInfo" both
		// select the TABLEINFO processor.
		String operation = request.getMetaString(1).toUpperCase();
        RdsCmdProcessor rcp = getCmdProcessor(operation);
        // For an unregistered operation, a localized error naming that operation is set on the
        // response and no processor runs.
        if (rcp == null)
        {
        	response.setError(RB.getString(this, "DbFuncsServlet.UnsupportedOperation", operation));
        	return;
        }
        rcp.processCmd(request, response);        
    }
    
    Enumeration getDataSourceNames() throws ServletException
	{
        // Each call builds a new enumeration, and that probes every configured data source when it
        // is constructed.
        return new DsnEnumeration();
    }
    
    void quotedAppend(String str, StringBuffer sb)
    {
        quotedAppend(str, sb, null);
    }
    
    /**
     * A null string is written as an empty quoted field (""). When a replacement is given, every
     * double quote inside is replaced first, so an embedded quote cannot end the field early. For
     * example, a"b with the replacement '' becomes "a''b".
     */
    void quotedAppend(String str, StringBuffer sb, String doubleQuoteReplacement)
    {
        if(str==null)
            str = "";
        if (doubleQuoteReplacement != null)
            str = replaceAll(str, "\"", doubleQuoteReplacement);
        sb.append("\"");
        sb.append(str);
        sb.append("\"");
    }

    /**
     * Returns the input unchanged when any argument is null or match is empty. An empty match
     * would leave fromIndex where it is, and the loop below would never end.
     */
    public static String replaceAll(String in, String match, String replacement)
    {
        if(match==null || match.length()==0 || replacement==null || in==null)
            return in;

        int fromIndex = 0;
        // If there is no match, the same string instance is returned and no buffer is built.
        int index = in.indexOf(match, fromIndex);
        if(index < 0)
            return in;

        StringBuffer buf = new StringBuffer("");

        // Matches are replaced left to right without overlap. For in = x"y" with match " and
        // replacement '': index 1 appends x and '' and sets fromIndex to 2; index 3 appends y and
        // '' and sets fromIndex to 4; the search then fails, giving x''y''.
        while ((index = in.indexOf(match, fromIndex)) >= 0)
        {
            buf.append( in.substring(fromIndex, index) );
            buf.append( replacement );

            // advance past last match
            fromIndex = index + match.length();
        }
        // Appends whatever follows the last match. This is an empty string when the input ends
        // with a match.
        buf.append( in.substring(fromIndex) );

        return buf.toString();
    }

    /**
     * The data source name is the first meta string up to its first ";". For example,
     * "orders;extra" gives "orders", and a string without ";" is returned whole.
     */
    String getDatasourceName(RdsRequest request)
    {
        String dsName = request.getMetaString(0);
        int index = dsName.indexOf(";");
        if (index != -1)
            dsName = dsName.substring(0, index);
        return dsName;
    }

    /**
     * Keeps the text after the last dot, so "sales.dbo.orders" gives "orders". A name without a
     * dot is returned as it is.
     */
    String getTableName(String tableName)
    {
        String result = tableName;
        int index = tableName.lastIndexOf(".");
        if (index != -1)
            result = tableName.substring(index + 1);
        return result;
    }
    
    /**
     * A SQLException from the data source is wrapped in a ServletException. A null connection is
     * also turned into a ServletException, with a localized DSNotFound message naming dsName, so
     * callers always get a non-null Connection.
     */
    Connection getConnection(DataSource ds, String dsName) throws ServletException
    {    	
    	Connection result = null;
    	try {
    		result = ds.getConnection();
    	} catch (SQLException s) {
    		throw new ServletException(s);
    	} 
    	
    	if (result == null) {
    		throw new ServletException(RB.getString(this, "DbFuncsServlet.DSNotFound", dsName));
    	}
    	
        return result;  
    }

    /**
     * The counterpart of getTableName: "sales.dbo.orders" gives "sales.dbo". A name without a dot
     * gives null, which JDBC metadata calls treat as "do not narrow the search by schema".
     */
    String getSchemaName(String tableName)
    {
        String result = null;
        int index = tableName.lastIndexOf(".");
        if (index != -1)
            result = tableName.substring(0, index);
        return result;
    }

    /**
     * Wraps the value in double quotes and leaves any embedded double quotes as they are, because
     * no replacement is passed.
     */
    String quote(String str)
    {
        StringBuffer sb = new StringBuffer();
        quotedAppend(str, sb);
        return sb.toString();
    }

    /**
     * The int is turned into decimal text before quoting, so 12 is emitted as "12".
     */
    String quote(int i)
    {
        return quote(Integer.toString(i));
    }
    
    /**
     * A snapshot of the data source names whose lookup succeeded while this object was being
     * built. Data sources added or broken later are not reflected in it.
     */
    class DsnEnumeration implements Enumeration<String>
    {
    	Iterator<String> it;
    	
        DsnEnumeration()
        {   
        	Vector<String> v = _dsService.getDataSources();
        	List<String> verifiedDataSourceNames = new ArrayList<String>();        	
			 for (String name: v) {
        		try {
        			// The returned DataSource is discarded and the call serves only as a check.
        			// Any exception drops the name without reporting it.
        			_dsService.getDataSource(name);
        			verifiedDataSourceNames.add(name); // only names of working datasources
        		} catch (Exception e) {}
        	}
		
        	
			it = verifiedDataSourceNames.iterator();
        }

        public boolean hasMoreElements()
        {
            return it.hasNext();
        }

        public String nextElement()
        {
            return it.next();
        }
    }
    
    class DbDsnInfoOperator extends RdsCmdProcessor
    {
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            // Writes one row per verified name: the name, an empty description and the literal
            // SYSTEM, for example "orders","","SYSTEM". The name is not passed through
            // quotedAppend.
            Enumeration names = getDataSourceNames();
            while(names.hasMoreElements())
            {
                String name = (String)names.nextElement();
                String dbDescription = "";
                String s = "\"" + name +"\"," + "\"" + dbDescription + "\",\"SYSTEM\"";
                response.addMetaData(s);
            }
        }
    }
    
    class DbDescriptionOperator extends RdsCmdProcessor
    {
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            // Best effort: the description is the product name and version joined by "/". Any
            // failure during lookup, connecting or reading metadata leaves it as an empty string,
            // and exactly one row is always written.
            String dsName = getDatasourceName(request);
            String dbDescription = "";
            try
            {
            	DataSource ds = _dsService.getDataSource(dsName);
            	// Calls ds.getConnection directly instead of the getConnection helper. A null
            	// connection therefore fails inside the try, close swallows the error in the
            	// finally, and the outer catch leaves the description empty.
            	Connection conn = ds.getConnection();
                
                try
                {   
                     DatabaseMetaData meta = conn.getMetaData();                    
                     dbDescription = meta.getDatabaseProductName() + "/" + meta.getDatabaseProductVersion();
                }
                finally
                {
                    close(conn);
                }
            }
            catch (Exception e)
            {
                //do nothing: we're getting db description as best effort here;
                //  exceptions are expected, just report empty string description
            }
            String s = "\"" + dbDescription + "\"";
            response.addMetaData(s);
        }
    }
    
    class DbTableInfoOperator extends RdsCmdProcessor
    {
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            // Lists every table the driver reports, across all catalogs, schemas and table types.
            // Each row is an empty catalog field, then the schema, name and type.
            String dsName = getDatasourceName(request);
            DataSource ds = _dsService.getDataSource(dsName);
            Connection conn = getConnection(ds, dsName);
            try
            {
                DatabaseMetaData meta = conn.getMetaData();
                String productName = meta.getDatabaseProductName();
                int dbtype = DBTYPE_UNKNOWN;
                // A case-insensitive substring test on the product name, so any product whose name
                // contains "Oracle" counts.
                if (productName.toLowerCase().indexOf("oracle") >= 0)
                    dbtype = DBTYPE_ORACLE;
                // Null catalog, null schema pattern and null types impose no filter, and "%"
                // matches every table name. Columns 2, 3 and 4 are TABLE_SCHEM, TABLE_NAME and
                // TABLE_TYPE in the JDBC getTables layout.
                ResultSet rs = meta.getTables(null, null, "%", null);
                try
                {
                    while(rs.next())
                    {
                        String tableSchema = rs.getString(2);
                        String tableName   = rs.getString(3);
                        String tableType   = rs.getString(4);
                        // skip Oracle system tables and names containing '/'
                        if (dbtype == DBTYPE_ORACLE &&
                            (tableSchema.equals("SYS") || tableName.indexOf("/") >= 0))
                        continue;
                        // The first field is always the empty quoted string "" in place of a
                        // catalog.
                        String arg = quote("") + "," +
                                     quote(tableSchema) + "," +
                                     quote(tableName) + "," +
                                     quote(tableType);
                        response.addMetaData(arg);
                    }
                }
                catch(Exception e)
                {
                    // Any exception while reading rows, including runtime exceptions, becomes a
                    // ServletException. The finally blocks still close rs and then the connection.
                    throw new ServletException(e);
                }
                finally
                {
                    close(rs);
                }
            }
            catch (SQLException e)
            {
                throw new ServletException(e);
            }
            finally
            {
                close(conn);
            }
        }
    }

    class DbColumnInfoOperator extends RdsCmdProcessor
    {
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            try {
                String dsName = getDatasourceName(request);
                // Meta string 2 holds the table name, optionally schema-qualified. It is split at
                // its last dot into table and schema.
                String tName = getTableName(request.getMetaString(2));
                String schema = getSchemaName(request.getMetaString(2));
                DataSource ds = _dsService.getDataSource(dsName);                
                Connection conn = getConnection(ds, dsName);            
                try
                {                
                    DatabaseMetaData meta = conn.getMetaData();
                    // The catalog is left null and "%" selects every column. The positional reads
                    // below follow the JDBC getColumns layout, where 7 is COLUMN_SIZE, 8 is
                    // BUFFER_LENGTH, 9 is DECIMAL_DIGITS and 11 is NULLABLE. getInt returns 0 for
                    // an SQL NULL.
                    ResultSet rs = meta.getColumns(null, schema, tName, "%");
                    try
                    {
                        while(rs.next())
                        {
                            String tableCatalog   = rs.getString(1);
                            String tableOwner     = rs.getString(2);
                            String tableName      = rs.getString(3);
                            String colName        = rs.getString(4);
                            int colType           = rs.getInt(5);
                            String colTypeName    = rs.getString(6);
                            int colPrecision      = rs.getInt(7);
                            int colLength         = rs.getInt(8);
                            int colScale          = rs.getInt(9);
                            int colRadix          = rs.getInt(10);
                            int colNullable       = rs.getInt(11);
                            // Eleven quoted fields in a fixed order. This position order is the
                            // row format, so reordering changes what each position carries.
                            String arg =
                                quote(tableCatalog)  + "," +
                                quote(tableOwner)    + "," +
                                quote(tableName)     + "," +
                                quote(colName)       + "," +
                                quote(colType)       + "," +
                                quote(colTypeName)   + "," +
                                quote(colPrecision)   + "," +
                                quote(colLength)     + "," +
                                quote(colScale)      + "," +
                                quote(colRadix)      + "," +
                                quote(colNullable);
                            response.addMetaData(arg);
                        }
                    }
                    finally
                    {
                        close(rs);
                    }
                }
                finally
                {
                    close(conn);
                }
            } catch (SQLException e)
            {
                throw new ServletException(e);
            }
        }
    }

    class DbSqlStatementOperator extends RdsCmdProcessor
    {
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            try {
                String dsName = getDatasourceName(request);
                // Meta string 2 is SQL text run as given through executeQuery. Under JDBC, a
                // statement that produces no result set throws SQLException, which reaches the
                // ServletException below.
                String sql = request.getMetaString(2);
                DataSource ds = _dsService.getDataSource(dsName);               
                Connection conn = getConnection(ds, dsName);
                Statement st = null;
                try
                {                
                    st = conn.createStatement();
                    ResultSet rs = st.executeQuery(sql);
                    try
                    {
                        ResultSetMetaData rsmd = rs.getMetaData();
                        int colCount = rsmd.getColumnCount();
                        // The first row written holds the column names, and the same buffer is
                        // reused for every data row after it.
                        StringBuffer rowVals = new StringBuffer();

                        // Process metadata records
                        for (int i = 1; i <= colCount; i++)
                        {
                            String colName = rsmd.getColumnName(i);
                            // Embedded double quotes in a name become two single quotes. Every
                            // field, including the last, is followed by a comma, so two columns
                            // give "id","name",.
                            quotedAppend(colName, rowVals, "''");
                            rowVals.append(",");
                        }
                        response.addMetaData(rowVals.toString());

                        // Now process data records
                        while (rs.next())
                        {
                            // Clears the buffer so each data row starts empty. Without this, rows
                            // would accumulate the previous rows' text.
                            rowVals.setLength(0);
                            for (int i = 1; i <= colCount; i++)
                            {
                                // An SQL NULL comes back from getString as null, and quotedAppend
                                // writes it as "", so NULL cannot be told apart from an empty
                                // string in the output.
                                quotedAppend(rs.getString(i), rowVals, "''");
                                rowVals.append(",");
                            }
                            response.addMetaData(rowVals.toString());
                        }
                    }
                    finally
                    {
                        close(rs);
                    }
                }
                finally
                {
                    // Closes the statement after the result set and before the connection. If
                    // createStatement threw, st is still null, and the helper swallows the
                    // resulting exception.
                    close(st);
                    close(conn);
                }
            } catch (SQLException e)
            {
                throw new ServletException(e);
            }
        }
    }
    
    class DbSqlMetaDataOperator extends RdsCmdProcessor
    {
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            try {
                String dsName = getDatasourceName(request);
                // Runs the SQL only to read result set metadata; no data rows are fetched. One row
                // per column is written: the name, the database type name and a Java class name.
                String sql = request.getMetaString(2);
                DataSource ds = _dsService.getDataSource(dsName);
                Connection conn = getConnection(ds, dsName);
                Statement st = null;
                try
                {
                    st = conn.createStatement();
                    ResultSet rs = st.executeQuery(sql);
                    try
                    {
                        ResultSetMetaData rsmd = rs.getMetaData();
                        int colCount = rsmd.getColumnCount();
                        StringBuffer rowVals = new StringBuffer();

                        //process the metadata records
                        for (int i = 1; i <= colCount; i++)
                        {
                            // Each column gets its own row. Unlike SQLSTMNT, rows here have no
                            // trailing comma and embedded quotes are not replaced.
                            rowVals.setLength(0);
                            String colName = rsmd.getColumnName(i);
                            String colType = "";
                            // If the driver cannot supply a type name, that field is left as an
                            // empty string and the Java class name still describes the column.
                            try
                            {
                                colType = rsmd.getColumnTypeName(i);
                            }
                            catch(Exception e)
                            {
                                //ignore; we'll rely on java binding
                            }
                            int colTypeInt = rsmd.getColumnType(i);
                            String colJavaType;
                            // Maps the java.sql.Types code to a class name. For example, NUMERIC
                            // and DECIMAL give java.math.BigDecimal, CLOB gives java.lang.String,
                            // ARRAY is grouped with the binary types as java.io.InputStream, and
                            // an unmapped code such as OTHER falls to java.lang.Object.
                            switch ( colTypeInt )
                            {
                                case Types.BIT:     colJavaType = "java.lang.Boolean";
                                                    break;

                                case Types.TINYINT: colJavaType = "java.lang.Byte";
                                                    break;

                                case Types.BIGINT:  colJavaType = "java.lang.Long";
                                                    break;

                                case Types.LONGVARBINARY:
                                case Types.VARBINARY:
                                case Types.BINARY:
                                case Types.ARRAY:
                                case Types.BLOB: colJavaType = "java.io.InputStream";
                                                 break;

                                case Types.LONGVARCHAR:
                                case Types.CHAR:
                                case Types.VARCHAR: colJavaType = "java.lang.String";
                                                    break;

                                case Types.NUMERIC:
                                case Types.DECIMAL: colJavaType = "java.math.BigDecimal";
                                                    break;

                                case Types.INTEGER: colJavaType = "java.lang.Integer";
                                                    break;

                                case Types.SMALLINT: colJavaType = "java.lang.Short";
                                                     break;

                                case Types.FLOAT:
                                case Types.REAL:    colJavaType = "java.lang.Float";
                                                    break;

                                case Types.DOUBLE:  colJavaType = "java.lang.Double";
                                                    break;

                                case Types.DATE: colJavaType = "java.sql.Date";
                                                 break;

                                case Types.TIME: colJavaType = "java.sql.Time";
                                                 break;

                                case Types.TIMESTAMP: colJavaType = "java.sql.Timestamp";
                                                      break;

                                case Types.CLOB: colJavaType = "java.lang.String";
                                                 break;
                                                  
                                default: colJavaType = "java.lang.Object";
                            }
                            quotedAppend(colName, rowVals);
                            rowVals.append(",");
                            quotedAppend(colType, rowVals);
                            rowVals.append(",");
                            quotedAppend(colJavaType, rowVals);
                            response.addMetaData(rowVals.toString());
                        }
                    }
                    finally
                    {
                        close(rs);
                    }
                }
                finally
                {
                    close(st);
                    close(conn);
                }
            } catch (SQLException e)
            {
                throw new ServletException(e);
            }
        }
    }
    
    class DbGetSupportedCommands extends RdsCmdProcessor
    {
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            // Writes a single row listing the registered operation keys, joined by commas with no
            // quoting, in whatever order the map's key set iterates.
            Map<Object,RdsCmdProcessor> m = _dbFuncsServlet.getProcessors();
            Object[] o = m.keySet().toArray();
            StringBuffer result = new StringBuffer();
            for(int i=0; i<o.length; i++)
            {
                if(i>0)
                    result.append(",");
                result.append(o[i]);
            }
            response.addMetaData(result.toString());
        }
    }

    /**
     * All three close helpers swallow every exception, including one raised for a null argument.
     * This lets them run in finally blocks without replacing the exception that is already
     * propagating.
     */
    public static void close(ResultSet rs)
    {
        try
        {
            rs.close();
        }
        catch (Exception e)
        {
            //nothing to do here
        }
    }

    public static void close(Statement st)
    {
        try
        {
            st.close();
        }
        catch (Exception e)
        {
            //nothing to do here
        }
    }

    public static void close(Connection con)
    {
        try
        {
            con.close();
        }
        catch (Exception e)
        {
            //nothing to do here
        }
    }

    class DbListPkOperator extends RdsCmdProcessor
    {
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            try {
                String dsName = getDatasourceName(request);
                // The table argument is split exactly as for COLUMNINFO. A name without a dot
                // passes a null schema, which does not narrow the search.
                String tName = getTableName(request.getMetaString(2));
                String schema = getSchemaName(request.getMetaString(2));
                DataSource ds = _dsService.getDataSource(dsName);                
                Connection conn = getConnection(ds, dsName);
                try
                {                
                    DatabaseMetaData meta = conn.getMetaData();
                    // Passing conn.getCatalog() limits the search to the connection's current
                    // catalog. Column 5 is KEY_SEQ, the 1-based position of the column within the
                    // key, so a composite key on (a, b) gives two rows with sequence 1 and 2.
                    ResultSet rs = meta.getPrimaryKeys(conn.getCatalog(), schema, tName);
                    try
                    {
                        while(rs.next())
                        {
                            String tableCatalog   = rs.getString(1);
                            String tableOwner     = rs.getString(2);
                            String tableName      = rs.getString(3);
                            String colName        = rs.getString(4);
                            int    keySequence    = rs.getInt(5);
                            String arg =
                                quote(tableCatalog)  + "," +
                                quote(tableOwner)    + "," +
                                quote(tableName)     + "," +
                                quote(colName)       + "," +
                                quote(keySequence);

                            response.addMetaData(arg);
                        }
                    }
                    finally
                    {
                        close(rs);
                    }
                }
                finally
                {
                    close(conn);
                }
            } catch (SQLException e)
            {
                throw new ServletException(e);
            }
        }
    }

    class DbListImportedOperator extends RdsCmdProcessor
    {
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            try {
                String dsName = getDatasourceName(request);
                // The table and schema come from meta string 2, split at its last dot, the same
                // way as for PRIMARYKEYS.
                String tName = getTableName(request.getMetaString(2));
                String schema = getSchemaName(request.getMetaString(2));                
                DataSource ds = _dsService.getDataSource(dsName);                
                Connection conn = getConnection(ds, dsName);

                try
                {
                    DatabaseMetaData meta = conn.getMetaData();
                    // Imported keys are the primary keys referenced by this table's foreign keys.
                    // Columns 1–4 describe the referenced primary key side, 5–8 the foreign key
                    // side, 9 is KEY_SEQ, and 10 and 11 are the update and delete rule codes,
                    // which are emitted as numbers.
                    ResultSet rs = meta.getImportedKeys(conn.getCatalog(), schema, tName);
                    try
                    {
                        while(rs.next())
                        {
                            String pkTableCatalog    = rs.getString(1);
                            String pkTableSchema     = rs.getString(2);
                            String pkTableName       = rs.getString(3);
                            String pkColName         = rs.getString(4);
                            String fkTableCatalog    = rs.getString(5);
                            String fkTableSchema     = rs.getString(6);
                            String fkTableName       = rs.getString(7);
                            String fkColName         = rs.getString(8);
                            int    keySequence       = rs.getInt(9);
                            int    updateRule        = rs.getInt(10);
                            int    deleteRule        = rs.getInt(11);
                            String arg =
                                quote(pkTableCatalog)  + "," +
                                quote(pkTableSchema)   + "," +
                                quote(pkTableName)     + "," +
                                quote(pkColName)       + "," +
                                quote(fkTableCatalog)  + "," +
                                quote(fkTableSchema)   + "," +
                                quote(fkTableName)     + "," +
                                quote(fkColName)       + "," +
                                quote(keySequence)     + "," +
                                quote(updateRule)      + "," +
                                quote(deleteRule);
                            response.addMetaData(arg);
                        }
                    }
                    finally
                    {
                        close(rs);
                    }
                }
                finally
                {
                    close(conn);
                }
            } catch (SQLException e)
            {
                throw new ServletException(e);
            }
        }
    }

    class DbListExportedOperator extends RdsCmdProcessor
    {
        public void processCmd(RdsRequest request, RdsResponse response)
            throws IOException, ServletException
        {
            try {
                String dsName = getDatasourceName(request);
                // Uses the same table and schema split as the other key operators, so "dbo.orders"
                // searches table orders in schema dbo.
                String tName = getTableName(request.getMetaString(2));
                String schema = getSchemaName(request.getMetaString(2));
                DataSource ds = _dsService.getDataSource(dsName);               
                Connection conn = getConnection(ds, dsName);
                try
                {
                    DatabaseMetaData meta = conn.getMetaData();
                    // Exported keys are the foreign keys in other tables that reference this
                    // table's primary key. The eleven columns have the same layout as for imported
                    // keys, so both operators produce rows of the same shape and differ only in
                    // which side is the given table.
                    ResultSet rs = meta.getExportedKeys(conn.getCatalog(), schema, tName);
                    try
                    {
                        while(rs.next())
                        {
                            String pkTableCatalog    = rs.getString(1);
                            String pkTableSchema     = rs.getString(2);
                            String pkTableName       = rs.getString(3);
                            String pkColName         = rs.getString(4);
                            String fkTableCatalog    = rs.getString(5);
                            String fkTableSchema     = rs.getString(6);
                            String fkTableName       = rs.getString(7);
                            String fkColName         = rs.getString(8);
                            int    keySequence       = rs.getInt(9);
                            int    updateRule        = rs.getInt(10);
                            int    deleteRule        = rs.getInt(11);
                            String arg =
                                quote(pkTableCatalog)  + "," +
                                quote(pkTableSchema)   + "," +
                                quote(pkTableName)     + "," +
                                quote(pkColName)       + "," +
                                quote(fkTableCatalog)  + "," +
                                quote(fkTableSchema)   + "," +
                                quote(fkTableName)     + "," +
                                quote(fkColName)       + "," +
                                quote(keySequence)     + "," +
                                quote(updateRule)      + "," +
                                quote(deleteRule);
                            // One row per key column in each foreign key. A foreign key spanning
                            // two columns yields two rows, distinguished by their key sequence
                            // field.
                            response.addMetaData(arg);
                        }
                    }
                    finally
                    {
                        close(rs);
                    }
                }
                finally
                {
                    close(conn);
                }
            } catch (SQLException e)
            {
                throw new ServletException(e);
            }
        }
    }
    
}
