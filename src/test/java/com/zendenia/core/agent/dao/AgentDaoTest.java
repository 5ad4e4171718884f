/*
 * Checks IAgentDao against a small repository built once, with each test's work run inside
 * Workflows.rolledBack on its connection. The first test writes four agent fields through separate
 * update methods, clears the connection, reads the agent back, and checks that the other agent
 * kept its values. The second test checks counts and lists against the repository that
 * SmallRepository builds.
 */
package com.zendenia.core.agent.dao;

import static com.zendenia.test.Workflows.clear;
import static com.zendenia.test.Workflows.rolledBack;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.enumeration.EnmAgentAction;
import com.zendenia.core.enumeration.EnmAgentStatus;
import com.zendenia.test.SmallRepository;

public class AgentDaoTest {

	private static SmallRepository r;

	@BeforeClass
	public static void createRepository() throws Exception {
		r = SmallRepository.create("agentdao");
	}

	private static IAgentDao dao() {
		// A DAO is fetched from the connection manager on every call.
		return App.getConnectionMgr().getDAOService(r.connection, IAgentDao.class);
	}

	@Test
	public void theUpdatesWriteTheirFieldOfTheAgentOnly() throws Exception {
		rolledBack(r.connection, () -> {
			ObjAgent agent = r.agent;
			agent.setLastAliveDate(new Date(1000000L));
			agent.setStartDate(new Date(2000000L));
			agent.setStatus(EnmAgentStatus.STARTED);
			agent.setActionRequest(EnmAgentAction.RESTART);
			// Each update must report exactly one row, this agent's.
			assertEquals(1, dao().updateTimestamp(agent));
			assertEquals(1, dao().updateStartDate(agent));
			assertEquals(1, dao().updateStatus(agent));
			assertEquals(1, dao().updateActionRequest(agent));
			// The connection is cleared before the reads, so the checks rest on what the updates
			// wrote.
			clear(r.connection);
			ObjAgent read = (ObjAgent) dao().findByUUID(ObjAgent.class, agent.getUuid());
			assertEquals(1000000L, read.getLastAliveDate().getTime());
			assertEquals(2000000L, read.getStartDate().getTime());
			assertEquals(EnmAgentStatus.STARTED, read.getStatus());
			assertEquals(EnmAgentAction.RESTART, read.getActionRequest());
			// The member agent must keep STOPPED and no start date, so the updates touched no
			// other row.
			ObjAgent member = (ObjAgent) dao().findByUUID(ObjAgent.class, r.member.getUuid());
			assertEquals(EnmAgentStatus.STOPPED, member.getStatus());
			assertEquals(null, member.getStartDate());
			return null;
		});
	}

	@Test
	public void agentsByClusterParentThreadsAndDispatcher() throws Exception {
		rolledBack(r.connection, () -> {
			assertEquals(1, dao().countAgents(r.cluster));
			assertEquals(Arrays.asList(r.agent), dao().getAgentsWithNoParent());
			// Reserved threads are summed over the repository's agents and must total 3.
			assertEquals(3, dao().countAgentsReservedThreads());
			assertEquals(Arrays.asList(r.agent), dao().getDispatcherAgents());
			return null;
		});
	}
}
