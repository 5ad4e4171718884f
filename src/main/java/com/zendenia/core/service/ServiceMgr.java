/*
 * Implements service start and stop against the repository that holds each service. startService
 * and stopService first run checkCanStartService or checkCanStopService. They then call setStatus,
 * which saves the new status through a service DAO taken from the connection's DAO factory and, on
 * STARTED, also sets and saves the start and last-alive dates. Each change is then logged through
 * the log manager. The collaborators are injected through setters and must be set before any
 * method runs, while the log provider is looked up on every call.
 */
package com.zendenia.core.service;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.enumeration.EnmServiceStatus;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileStartServiceException;
import com.zendenia.core.exceptions.AgileStopServiceException;
import com.zendenia.core.exceptions.AgileUniqueServiceException;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.log.ILogMgr;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.core.service.bo.ObjServiceDispatcher;
import com.zendenia.core.service.dao.IServiceDao;
import com.zendenia.core.validation.IValidationMgr;
import com.zendenia.util.Assert;
import com.zendenia.util.ExceptionUtil;
import com.zendenia.util.LogUtil;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class ServiceMgr implements IServiceMgr{

	private ILogMgr logMgr;
	private IBaseMgr baseMgr;
	private IConnectionMgr connectionMgr;
	private IValidationMgr validationMgr;

	@Override
	public ObjService setStatus(ObjService s, EnmServiceStatus status) throws AgileException {
		Assert.isNotNull(s);
		Assert.isNotNull(status);
		s.setStatus(status);
		// The connection comes from the service itself, so the DAO writes to whichever repository
		// holds that service.
		IConnection repository = getConnectionMgr().getConnection(s);
		IServiceDao dao = DAOFactory.getDAOFactory(repository).getServiceDao();
		dao.updateStatus(s);
		
		// Only STARTED stamps dates, and both use one instant, so right after a start the start
		// date equals the last-alive date; STOPPED leaves earlier dates as they were.
		if(status.equals(EnmServiceStatus.STARTED) ) {
			Date now = new Date();
			s.setLastAliveDate(now);
			s.setStartDate(now);
			dao.updateTimestamp(s);
			dao.updateStartDate(s);
		}
		return s;
	}

	@Override
	public void updateTimestamp(ObjService s) throws AgileException {
		Assert.isNotNull(s);
		// Only the last-alive date is refreshed here; the start date set by setStatus is left
		// untouched.
		Date now = new Date();
		
		s.setLastAliveDate(now);
		IConnection repository = getConnectionMgr().getConnection(s);
		DAOFactory.getDAOFactory(repository).getServiceDao().updateTimestamp(s);
	}
	
	/**
	 * Check if there is a unique service of this type
	 * There can be only 1 dispatcher
	 * @param service
	 * @throws AgileException
	 */
	@Override
	public void validateConstraints(ObjServiceDispatcher service) throws AgileException{
		Assert.isNotNull(service);
		IConnection repository = getConnectionMgr().getConnection(service);
		
		// Every dispatcher in the same repository is loaded; the one being validated may be among
		// them and is skipped below by UUID.
		Collection<ObjServiceDispatcher> allDispatchers = getBaseMgr().findByClass(repository, ObjServiceDispatcher.class);
		if(allDispatchers.size() > 0){
			Iterator<ObjServiceDispatcher> iterator = allDispatchers.iterator();
			while(iterator.hasNext()) {
				ObjServiceDispatcher dispatcher = iterator.next();
				if(service.getUuid().equals(dispatcher.getUuid())) continue;
				// Two enabled dispatchers conflict whatever their status. Otherwise two STARTED
				// ones still conflict, so an enabled and a disabled dispatcher that are both
				// STARTED raise AgileUniqueServiceException.
				if(service.isEnabled() && dispatcher.isEnabled()) {
					throw new AgileException("Conflicting dispatchers in this system " ); 
				}
				if(EnmServiceStatus.STARTED.equals(dispatcher.getStatus()) && EnmServiceStatus.STARTED.equals(service.getStatus())) {
					throw new AgileUniqueServiceException("Dispatcher is already started"); 
				}
			}
		}
		
	}
	
	@Override
	public void checkCanStartService(ObjService service, ObjAgent agent, boolean fetch) throws AgileNoResultException, AgileStartServiceException, AgileDaoException {
		
		fetchLogProvider().logBeginMethod(service, agent);
		Assert.isNotNull(service, "Cannot have a null Obj as parameter");
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		ObjAgent ag = agent;
		ObjService s  = service;
		
		// Only persisted objects are reloaded, so the checks see the stored state; unpersisted
		// objects are checked as passed in.
		if(fetch) {
			if(agent.checkPersisted()){
				ag = getBaseMgr().findByUuid(agent);
			}
			
			if(service.checkPersisted()){
				s = getBaseMgr().findByUuid(service);
			}
		}

		// A service with no status yet may start as soon as its agent is alive; this early return
		// also skips logEndMethod.
		if(s.getStatus()==null && ag.isAlive()) return;
			
		if(s.isAlive()) throw new AgileStartServiceException("Service Status is Started");
			
		// A null status gets here only when the agent is not alive, so that case reports the null
		// status rather than the dead agent.
		if(s.getStatus() == null) throw new AgileStartServiceException("Service Status is null");
			
		if(!s.getStatus().equals(EnmServiceStatus.STOPPED)) throw new AgileStartServiceException("Service status is not Stopped");
		
		if(!ag.isAlive()) throw new AgileStartServiceException("Agent is not alive");
		
		fetchLogProvider().logEndMethod();
	}

	@Override
	public void checkCanStopService(ObjService service, boolean fetch) throws AgileNoResultException, AgileStopServiceException, AgileDaoException {
		
		Assert.isNotNull(service, "Cannot have a null Obj as parameter");
		ObjService s = service;
		// Unlike the start check, only the service is reloaded, since there is no agent to check.
		if(fetch && service.checkPersisted()) {
				s = getBaseMgr().findByUuid(service);
		}
			
		if(s.getStatus()==null) throw new AgileStopServiceException("Service Status is null");
		
			
		// Any status other than STARTED, including STOPPED, blocks a stop.
		if(!s.getStatus().equals(EnmServiceStatus.STARTED)) throw new AgileStopServiceException("Service status is not Started");
			
	}
	
	@Override
	public boolean canProcessJobs(ObjService serviceDefinition) {
		Assert.isNotNull(serviceDefinition, "Cannot have a null Obj as parameter");
		// A null status yields false, because equals is called on the constant.
		return EnmServiceStatus.STARTED.equals(serviceDefinition.getStatus());
	}

	@Override
	public ObjService findByUuid(ObjService service) throws AgileNoResultException, AgileDaoException {
		ObjService s = getBaseMgr().findByUuid(service);
		return s;
	}

	@Override
	public ObjService startService(ObjService service, ObjAgent ag) throws AgileException {
		
		Assert.isNotNull(service, "Cannot have a null Obj as parameter");
		Assert.isNotNull(ag, "Cannot have a null Obj as parameter");
		
		// Passing false checks the caller's objects without reloading them, whereas stopService
		// passes true.
		checkCanStartService(service, ag, false);
		
		fetchLogProvider().trace("Preparing to start service ", service.getName());
		
		// The status change is applied to the object returned by initialize, not to the argument.
		ObjService s = getBaseMgr().initialize(service);
		
		try {
			s = setStatus(s, EnmServiceStatus.STARTED);
			getLogMgr().addLog(s, "Start", null, null, EnmLogType.INFO);
		} catch(AgileValidationException e) {
			Throwable t = ExceptionUtil.getRootCause(e);
			if(t instanceof AgileUniqueServiceException) {
				fetchLogProvider().logError(e);
			} else  throw e;
		} catch(Exception e) {
			throw new AgileException("Error while starting service " + service);
		}
		return s;
	}

	@Override
	public ObjService stopService(ObjService service) throws AgileException {
		Assert.isNotNull(service, "Cannot have a null Obj as parameter");
		checkCanStopService(service, true);
		// The status is set on the caller's object, not on the copy the check may have reloaded.
		ObjService ret = setStatus(service, EnmServiceStatus.STOPPED);
		getLogMgr().addLog(ret, "Stop", null, null, EnmLogType.INFO);
		return ret;
	}

	public IBaseMgr getBaseMgr() {
		return baseMgr;
	}

	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}

	public IConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}

	public void setConnectionMgr(IConnectionMgr connectionMgr) {
		this.connectionMgr = connectionMgr;
	}

	public IValidationMgr getValidationMgr() {
		return validationMgr;
	}

	public void setValidationMgr(IValidationMgr validationMgr) {
		this.validationMgr = validationMgr;
	}

	public ILogMgr getLogMgr() {
		return logMgr;
	}

	public void setLogMgr(ILogMgr logMgr) {
		this.logMgr = logMgr;
	}
	
	/**
	 * The provider is fetched through LogUtil each time instead of being kept in a field.
	 */
	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(ServiceMgr.class);
	}
}
