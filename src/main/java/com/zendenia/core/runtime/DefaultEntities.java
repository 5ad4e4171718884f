package com.zendenia.core.runtime;

import com.zendenia.util.Assert;

/**
 * A class that contains hard-coded UUIDs for the objects that need to be
 * created by default by AgileSuite. The UUIDs of the objects have to be
 * programmed here and the code has to be added to
 * the Core plugin.
 * 
 */
public class DefaultEntities {
	/**
	 * Name and identifier of default calendar.
	 */
	public static final String BASE_CALENDAR_NAME = "Base Calendar";
	/**
	 * These UUIDs are matched by exact string equality, so changing one orphans already stored
	 * rows.
	 */
	public static final String BASE_CALENDAR_UUID = "95ac188e-35fe-46b6-b033-f4d6d2c06262";
	public static final String INFO_UUID = "071cbc5c-4936-4ca6-9287-9f5686b55001";

	/**
	 * Variables for default Role type
	 */
	public static final String BASE_ADMIN_ROLE_UUID = "e84c8fae-71bc-4cd4-9ad4-6a547c791e89";
	public static final String BASE_ADMIN_ROLE_NAME = "admin";

	/**
	 * Variables for default User type
	 */
	public static final String BASE_GUEST_USER_UUID = "d51253cf-0ef9-4cb0-8cb0-cfc9554581b0";
	public static final String BASE_GUEST_USER_NAME = "guest";
	public static final String BASE_ADMIN_USER_UUID = "8611ec1e-3070-471d-bad3-bb5e10415034";
	public static final String BASE_ADMIN_USER_NAME = "administrator";

	/**
	 * This variable holds the UUID of the debug agent.
	 */
	public static final String DEBUG_AGENT_UUID = "DEBUG_AGENT";

	/**
	 * This is the community edition key.
	 */
	public static final String COMMUNITY_KEY = "Community Edition                                                        2010010120200101001cbf4d25e-e3dc-4112-a4d4-88ee4299b0dfPcVAFfqh82+8LvcQW0TkS//h171AIv6OEeM6T2gGstBmDGX6e6jdgm/wO+pjeMA4bEEK85dv/oZ0yIgt+TniG39Mnbi/PHvxBteTpNA2MeXYzkbCJCa2vFc6mhI8WAyG39uGwW2y/m6c/ye4nLvAW2HZLEC1tZ9PYEV7w0Lv3zU=";
	public static final String COMMUNITY_KEY_UUID = "cbf4d25e-e3dc-4112-a4d4-88ee4299b0df";

	/**
	 * This will return true in case the argument entity is an instance of
	 * default entities and it should not be saved. AgileSuite requires
	 * UUIDs for all kind of entities, thus some global entities will not need
	 * to be saved to DB cause they already exist.
	 * 
	 * @param entity
	 * @return
	 */
	public static boolean isDefault(AgileEntity entity) {
		// The UUID must be set; an unset one trips the assertion before any comparison.
		Assert.isNotNull(entity.getUuid());

		String uuid = entity.getUuid();

		// Only the base calendar and info entity are skipped on save; the role, user and key UUIDs
		// above still need saving.
		if (uuid.equals(BASE_CALENDAR_UUID) || uuid.equals(INFO_UUID)) {
			return true;
		} else {
			return false;
		}
	}
}
