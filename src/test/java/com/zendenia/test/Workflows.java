package com.zendenia.test;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.Session;

import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.bobjxi40.factory.ObjFactoryBobjXi40;
import com.zendenia.core.App;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.base.dao.HibernateDAOFactory;
import com.zendenia.core.base.dao.ITransaction;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.variable.Variable;
import com.zendenia.util.DataEncrypter;

/**
 * Builds workflow objects as the code does, and runs work in a transaction as the facade does.
 */
public final class Workflows {

	public interface Work<T> {
		T run() throws Exception;
	}

	private Workflows() {
	}

	/**
	 * Runs the work in a transaction on the connection: committed when it returns, rolled back when
	 * it throws.
	 */
	public static <T> T inTransaction(IConnection connection, Work<T> work) throws Exception {
		ITransaction transaction = App.getConnectionMgr().getTransaction(connection);
		try {
			T result = work.run();
			transaction.commitTransaction();
			return result;
		} finally {
			transaction.rollbackIfActive();
		}
	}

	/**
	 * Runs the work in a transaction on the connection that is rolled back, so that the work leaves
	 * nothing behind.
	 */
	public static <T> T rolledBack(IConnection connection, Work<T> work) throws Exception {
		ITransaction transaction = App.getConnectionMgr().getTransaction(connection);
		try {
			return work.run();
		} finally {
			transaction.rollbackIfActive();
		}
	}

	/**
	 * Writes and empties the session of the current transaction, so that what follows reads the
	 * database (after bulk statements, which leave loaded objects as they were).
	 */
	public static void clear(IConnection connection) throws Exception {
		Session session = ((HibernateDAOFactory) DAOFactory.getDAOFactory(connection)).getCurrentSession();
		session.flush();
		session.clear();
	}

	/** A minute from now. */
	public static Date later() {
		return new Date(System.currentTimeMillis() + 60000);
	}

	/** The objects as a set, for results in no defined order. */
	public static Set<Object> set(Object... objects) {
		return new HashSet<Object>(Arrays.asList(objects));
	}

	public static Set<Object> set(Collection<?> objects) {
		return new HashSet<Object>(objects);
	}

	/** Rows {object, its group or null} as "name>group name". */
	public static Set<Object> named(Collection<Object[]> rows) {
		Set<Object> names = new HashSet<Object>();
		for (Object[] row : rows)
			names.add(((Obj) row[0]).getName() + ">" + (row[1] == null ? "" : ((Obj) row[1]).getName()));
		return names;
	}

	/** A BI 4 configuration, not persisted. */
	public static ObjConfigurationBobjXi40 configuration(String name, IConnection connection) throws Exception {
		ObjConfigurationBobjXi40 configuration = new ObjConfigurationBobjXi40(name, connection);
		configuration.setUsername("operator");
		configuration.setPassword(DataEncrypter.getInstance().encryptString("secret"));
		configuration.setCmsName("cms");
		return configuration;
	}

	/** A BI 4 report task of the configuration in the group, not persisted. */
	public static ObjTaskDefinition<TaskBobjXi40> task(String name, ObjGroup group, ObjConfigurationBobjXi40 configuration) {
		ObjTaskDefinition<TaskBobjXi40> task = ObjFactoryBobjXi40.createTaskBobjXi40(name, group.getRepository());
		task.getTaskImplementation().setPath(new Variable("/Root Folder/Sales/Orders"));
		configuration.addTask(task.getTaskImplementation());
		group.addExecutionUnit(task);
		return task;
	}
}
