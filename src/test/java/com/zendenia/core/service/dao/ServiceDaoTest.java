/*
 * Checks that IServiceDao's three updates each write one field of the agent's service-execution
 * record and leave the agent's service-event record untouched. The repository is built once for
 * the class, and the test body runs through rolledBack.
 */
package com.zendenia.core.service.dao;

import static com.zendenia.test.Workflows.clear;
import static com.zendenia.test.Workflows.rolledBack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.enumeration.EnmServiceStatus;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.test.SmallRepository;

public class ServiceDaoTest {

	private static SmallRepository r;

	@BeforeClass
	public static void createRepository() throws Exception {
		r = SmallRepository.create("servicedao");
	}

	@Test
	public void theUpdatesWriteTheirFieldOfTheServiceOnly() throws Exception {
		rolledBack(r.connection, () -> {
			IServiceDao dao = DAOFactory.getDAOFactory(r.connection).getServiceDao();
			ObjService execution = r.agent.getServiceExecution();
			// The three values are set in memory first; each update call then writes its own field
			// and reports one row changed.
			execution.setLastAliveDate(new Date(1000000L));
			execution.setStartDate(new Date(2000000L));
			execution.setStatus(EnmServiceStatus.STARTED);
			assertEquals(1, dao.updateTimestamp(execution));
			assertEquals(1, dao.updateStartDate(execution));
			assertEquals(1, dao.updateStatus(execution));
			// After clear, the agent is reread so the values come from storage: all three fields
			// hold what was set, while the service event is still STOPPED with no start date.
			clear(r.connection);
			ObjAgent agent = (ObjAgent) dao.findByUUID(r.agent);
			assertEquals(1000000L, agent.getServiceExecution().getLastAliveDate().getTime());
			assertEquals(2000000L, agent.getServiceExecution().getStartDate().getTime());
			assertEquals(EnmServiceStatus.STARTED, agent.getServiceExecution().getStatus());
			assertEquals(EnmServiceStatus.STOPPED, agent.getServiceEvent().getStatus());
			assertNull(agent.getServiceEvent().getStartDate());
			return null;
		});
	}
}
