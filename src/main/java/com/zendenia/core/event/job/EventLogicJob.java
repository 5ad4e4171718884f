/*
 * Runs the business-logic update for one event instance: performWork reads the event logic from
 * the instance's object definition through an EntityVisitor and hands it to the injected
 * IBusinessLogic's updateStatus. setBusinessLogicMgr must be called before the job runs, or the
 * assertion fails.
 */
package com.zendenia.core.event.job;

import com.zendenia.core.base.bo.EntityVisitor;
import com.zendenia.core.businesslogic.IBusinessLogic;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNotImplemented;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.util.Assert;

public class EventLogicJob extends EventJob {
	private IBusinessLogic businessLogic;

	public EventLogicJob(EventInstance instance) {
		super(instance);
		fetchLogProvider().logObjectCreation(this);
	}

	protected void performWork() throws AgileException {
		fetchLogProvider().logBeginMethod();
		try {
			Assert.isNotNull(getBusinessLogic(), "Event job of this type requires access to business logic; please inject it");
			getBusinessLogic().updateStatus(new EntityVisitor(getInstance().getObjectDefinition()).getEventLogic());
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	protected void interrupt() {
		// Interrupting this job type is not supported; any call throws AgileNotImplemented.
		throw new AgileNotImplemented();
	}

	public final IBusinessLogic getBusinessLogic() {
		return businessLogic;
	}

	public final void setBusinessLogicMgr(IBusinessLogic businessLogic) {
		this.businessLogic = businessLogic;
	}

}
