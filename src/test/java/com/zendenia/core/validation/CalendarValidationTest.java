/*
 * Checks that the validation manager refuses a date calendar that has no date and a calendar with
 * an empty name, and accepts the date calendar once a date is set. Entities use a DummyConnection,
 * so no repository is needed.
 */
package com.zendenia.core.validation;

import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.calendar.bo.ObjDateCalendar;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.repository.bo.DummyConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.test.EquinoxHost;

public class CalendarValidationTest {

	@BeforeClass
	public static void startHost() throws Exception {
		// Started once before the tests, ahead of any App.getValidationMgr call.
		EquinoxHost.start();
	}

	/**
	 * Passes only when validateObject throws AgileValidationException; any other exception
	 * propagates, and acceptance hits fail() with the entity in the message.
	 */
	private static void assertRefused(AgileEntity entity) {
		try {
			App.getValidationMgr().validateObject(ValidationMgr.OBJECT, entity);
			fail("accepted " + entity);
		} catch (AgileValidationException expected) {
		}
	}

	@Test
	public void aDateCalendarNeedsADate() throws Exception {
		ObjDateCalendar date = new ObjDateCalendar("holiday", new DummyConnection());
		assertRefused(date);
		date.setDate(new Date());
		// Once a date is set, validation must complete without throwing.
		App.getValidationMgr().validateObject(ValidationMgr.OBJECT, date);
	}

	@Test
	public void aCalendarNeedsAName() {
		assertRefused(new ObjCalendar("", new DummyConnection()));
	}
}
