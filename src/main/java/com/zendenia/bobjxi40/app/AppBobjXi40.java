/*
 * Static lookups that hand out the Bobj XI 4.0 manager, the validation manager, and the public and
 * internal business-logic services. Each one is resolved through App by its interface class and
 * cast to that interface.
 */
package com.zendenia.bobjxi40.app;

import com.zendenia.bobjxi40.IBobjXi40Mgr;
import com.zendenia.bobjxi40.businesslogic.IBusinessLogicBobjXi40;
import com.zendenia.bobjxi40.businesslogic.IBusinessLogicBobjXi40Internal;
import com.zendenia.bobjxi40.validation.IValidationBobjXi40Mgr;
import com.zendenia.core.App;

public class AppBobjXi40 {
	
	/**
	 * Each getter asks App again on every call. The cast assumes App returns an implementation of
	 * the requested interface.
	 */
	public static IBobjXi40Mgr getBobjXi40Mgr()
	{
		return ((IBobjXi40Mgr)App.getMgrImplementationFromInterface(IBobjXi40Mgr.class));
	}

	public static IValidationBobjXi40Mgr getValidationBobjXi40Mgr()
	{
		return ((IValidationBobjXi40Mgr)App.getMgrImplementationFromInterface(IValidationBobjXi40Mgr.class));
	}
	
	public static IBusinessLogicBobjXi40 getBusinessLogicBobjXi40()
	{
		return ((IBusinessLogicBobjXi40)App.getMgrImplementationFromInterface(IBusinessLogicBobjXi40.class));
	}

	public static IBusinessLogicBobjXi40Internal getBusinessLogicBobjXi40Internal()
	{
		return ((IBusinessLogicBobjXi40Internal)App.getMgrImplementationFromInterface(IBusinessLogicBobjXi40Internal.class));
	}
	
}
