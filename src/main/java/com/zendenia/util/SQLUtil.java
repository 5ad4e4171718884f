/*
 * Runs plain SQL over JDBC, opening a new connection for each call and closing its statement and
 * connection in a finally block before returning. connect loads the driver class and opens the
 * connection. The query methods return either the column count or every row as strings, and
 * executeUpdate returns the update count. When the URL contains "oracle", executeUpdate wraps the
 * statement in a DbmsOutput helper: it enables the server output buffer first, runs the statement,
 * then reads the buffer into the caller's StringBuilder.
 */
package com.zendenia.util;

import com.zendenia.core.exceptions.AgileException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class SQLUtil
{
	public static Connection connect(String driverClass, String url, String username, String password) throws AgileException
	{
		try
		{
			// Class.forName loads the driver class so that a driver that registers itself in a
			// static initializer is known to DriverManager; a missing class becomes an
			// AgileException that carries no cause.
			Class.forName(driverClass);
		}
		catch (ClassNotFoundException e)
		{
			throw new AgileException("Unable to load JDBC driver");
		}
		try
		{
			return DriverManager.getConnection(url, username,  password);
		}
		catch (SQLException e)
		{
			throw new AgileException("SQL Error", e);
		}
	}
	/**
	 * Runs the whole query only to read the column count from its result metadata, so the
	 * statement must be a query; a statement that returns no result set makes executeQuery throw,
	 * which surfaces as an AgileException.
	 */
	public static int getNumberOfReturnedColumns(String driverClass, String url, String username, String password, String statement) throws AgileException
	{
		Connection connection = null;
		Statement st = null;
		try
		{
			connection = connect(driverClass,url,username,password);
			st = connection.createStatement();
			ResultSet rs = st.executeQuery(statement);
			return rs.getMetaData().getColumnCount();
		}
		catch (SQLException e)
		{
			throw new AgileException("SQL Error", e);
		}
		finally
		{
			close(connection, st);
		}
		
	}
	public static List<List<String>> executeQuery(String driverClass, String url, String username, String password, String statement) throws AgileException
	{
		// Only driverClass, url and statement are checked; username and password go to
		// DriverManager as given.
		Assert.isNotNull(driverClass);
		Assert.isNotNull(url);
		Assert.isNotNull(statement);

		Connection connection = null;
		Statement st = null;
		try
		{
			connection = connect(driverClass,url,username,password);
			st = connection.createStatement();
			ResultSet rs = st.executeQuery(statement);
			int ccount = rs.getMetaData().getColumnCount();
			List<List<String>> values = new ArrayList<List<String>>();
			// Each row becomes a list of exactly ccount strings, read through 1-based JDBC column
			// indexes. SQL NULL turns into an empty string, so a NULL and an empty value can't be
			// told apart. Example: a row (5, NULL) gives ["5", ""].
			while (rs.next())
			{
				List<String> row = new ArrayList<String>(ccount);
				for (int i=1; i<=ccount; i++)
				{
					String value = rs.getString(i);
					if (value == null)
					{
						value = "";
					}
					row.add(value);
				}
				values.add(row);
			}
			return values;
		}
		catch (SQLException e)
		{
			throw new AgileException("SQL Error", e);
		}
		finally
		{
			close(connection, st);
		}
	}
	
	
	public static int executeUpdate(String driverClass, String url, String username, String password, String statement, StringBuilder executionLogProperties) throws AgileException
	{
		Connection connection = null;
		Statement st = null;
		try
		{
			connection = connect(driverClass,url,username,password);
			st = connection.createStatement();
			int returnValue = 0;
			// Oracle is detected by a substring of the URL. dbms_output must be enabled on this
			// same connection before the statement runs, and its buffer read after it, or the
			// lines the statement writes are not captured.
			if (url.contains("oracle"))
			{
				DbmsOutput dbmsOutput = new DbmsOutput(connection);
				dbmsOutput.enable(1000000);
				returnValue = st.executeUpdate(statement);
				// executionLogProperties must be non-null on this branch; other databases never
				// touch it.
				dbmsOutput.show(executionLogProperties);
				dbmsOutput.disable();
				dbmsOutput.close();
			}
			else
			{
				returnValue = st.executeUpdate(statement);
			}
			return returnValue;
		}
		catch (SQLException e)
		{
			throw new AgileException("SQL Error", e);
		}
		finally
		{
			close(connection, st);
		}
	}

	/**
	 * Closes the statement before its connection and swallows close failures, so they can't
	 * replace the result or the exception leaving the finally block. Either argument may be null
	 * when connect or createStatement failed.
	 */
	private static void close(Connection connection, Statement st)
	{
		if (st != null)
		{
			try
			{
				st.close();
			}
			catch (SQLException e)
			{
			}
		}
		if (connection != null)
		{
			try
			{
				connection.close();
			}
			catch (SQLException e)
			{
			}
		}
	}
	
	private static final String ENABLE_STMT = "begin dbms_output.enable(:1); end;"; 
	/**
	 * Reads buffered dbms_output lines into one newline-separated string, stopping when another
	 * 255-byte line could exceed :maxbytes or when get_line reports done = 1. The binds are set by
	 * position, so :maxbytes is 1, :done is 2 and :buffer is 3.
	 */
	private static final String SHOW_STMT =
		"declare "+
		"    l_line varchar2(255); "+
		"    l_done number; "+
		"    l_buffer long; " +
		"begin "+
		"  loop "+
		"    exit when length(l_buffer)+255 > :maxbytes OR l_done = 1; "+
		"    dbms_output.get_line( l_line, l_done ); "+
		"    l_buffer := l_buffer || l_line || chr(10); "+
		"  end loop; "+
		" :done := l_done; "+
		" :buffer := l_buffer; "+
		"end;";
	private static final String DISABLE_STMT = "begin dbms_output.disable; end;";
	
    /**
     * Holds three callable statements prepared on one connection. The caller must call enable, run
     * its own statement, call show, then disable and close, all on that connection.
     */
    private static class DbmsOutput
	{
    	private CallableStatement enable_stmt;
    	private CallableStatement disable_stmt;
    	private CallableStatement show_stmt;

	    public DbmsOutput( Connection conn ) throws SQLException
	    {
	        enable_stmt  = conn.prepareCall(ENABLE_STMT);
	        disable_stmt = conn.prepareCall(DISABLE_STMT);
	        show_stmt    = conn.prepareCall(SHOW_STMT);
	    }
	
	    /** 
	     * Enable Oracle dbms output with the given buffer size
	     * @param size
	     * @throws SQLException
	     */
	    public void enable(int size) throws SQLException
	    {
	        enable_stmt.setInt(1,size);
	        enable_stmt.executeUpdate();
	    }
	
	    /**
	     * Disable Oracle dbms output
	     * @throws SQLException
	     */
	    public void disable() throws SQLException
	    {
	        disable_stmt.executeUpdate();
	    }
	
	    public void show(StringBuilder executionLogProperties) throws SQLException
	    {
	        show_stmt.registerOutParameter(2,Types.INTEGER);
	        show_stmt.registerOutParameter(3,Types.VARCHAR);
	        // Each call returns one chunk limited to 32000 bytes; the loop keeps calling until the
	        // done flag in parameter 2 equals 1, appending every chunk to the builder.
	        do
	        {
	            show_stmt.setInt(1,32000);
	            show_stmt.executeUpdate();
	            executionLogProperties.append(show_stmt.getString(3));
	        } while (show_stmt.getInt(2) != 1);
	    }
	
	    public void close() throws SQLException
	    {
	        enable_stmt.close();
	        disable_stmt.close();
	        show_stmt.close();
	    }
	}

}
