/*
 * Declares how a service is moved through its lifecycle: it is checked before starting or
 * stopping, then has its status changed, its liveness timestamps recorded and its dispatcher
 * constraints enforced.
 */
package com.zendenia.core.service;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.enumeration.EnmServiceStatus;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileStartServiceException;
import com.zendenia.core.exceptions.AgileStopServiceException;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.core.service.bo.ObjServiceDispatcher;

public interface IServiceMgr {

	ObjService setStatus(ObjService service, EnmServiceStatus status) throws AgileException; 
	
	void updateTimestamp(ObjService s) throws AgileException;
	
	void validateConstraints(ObjServiceDispatcher o) throws AgileException;

	ObjService findByUuid(ObjService service) throws AgileNoResultException, AgileDaoException;

	/**
	 * The fetch flag chooses between checking the objects exactly as given and first reloading the
	 * persisted ones by UUID; checkCanStopService takes no agent.
	 */
	void checkCanStartService(ObjService service, ObjAgent agent, boolean fetch) throws AgileNoResultException,
			AgileStartServiceException, AgileDaoException;

	void checkCanStopService(ObjService service, boolean fetch) throws AgileNoResultException,
			AgileStopServiceException, AgileDaoException;

	boolean canProcessJobs(ObjService serviceDefinition);

	ObjService startService(ObjService service, ObjAgent ag) throws AgileException;
	ObjService stopService(ObjService service) throws AgileException;

}
