/*
 * Tests login and the permission checks on merge and delete against a repository created once for
 * the class. Each test logs in either through connection.login or through App.getLoginMgr().login.
 * The @After logout clears the connection's login after every test, so each test starts logged
 * out. assertRefused attempts a merge or delete that must fail, and accepts the failure only when
 * the root cause of the thrown AgileException is an AgileSecurityException.
 */
package com.zendenia.core.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.ApplicationContext;
import com.zendenia.core.aspects.auth.UserPrincipal;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileSecurityException;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.test.TestRepository;
import com.zendenia.util.ExceptionUtil;

/**
 * Logging in through the JAAS entry "login", and the authorization aspect on the merges and deletes
 * of the logged-in user. The repository is the tests' own: a login holds for its whole connection.
 */
public class LoginAndAuthorizationTest {

	private static IConnection connection;
	private static IBusinessLogicInternal facade;

	@BeforeClass
	public static void createRepository() throws Exception {
		connection = TestRepository.connection("blAuth");
		App.getConnectionMgr().connect(connection);
		TestRepository.create(connection);
		facade = App.getBusinessLogicInternal();
	}

	@After
	public void logout() {
		ApplicationContext.getInstance().logout(connection);
	}

	@Test
	public void aUserLogsInWithTheRightPasswordOnly() throws Exception {
		try {
			// The wrong password must throw an AgileException and leave the connection not logged
			// in.
			connection.login("administrator", "wrong");
			fail("logged in with a wrong password");
		} catch (AgileException expected) {
		}
		assertFalse(ApplicationContext.getInstance().isLoggedIn(connection));

		connection.login("administrator", "administrator");
		// After login, the subject carries a UserPrincipal whose name is the user's name.
		assertEquals("administrator",
				ApplicationContext.getInstance().getSubject(connection).getPrincipals(UserPrincipal.class).iterator().next().getName());
	}

	@Test
	public void aUserWithoutPermissionIsRefusedWhatTheAdministratorMayDo() throws Exception {
		// Persisted before any login, so the guest later acts on a group that already exists.
		ObjGroup group = ObjFactory.createGroup("guarded", connection);
		facade.persist(group);

		// No Permission on this group was created for the guest, so both the merge and the delete
		// must be refused.
		App.getLoginMgr().login(connection, "guest", "guest");
		group.setDescription("changed by the guest");
		assertRefused(group, true);
		assertRefused(group, false);
		// The explicit logout ends the guest's login before the administrator logs in on the same
		// connection.
		logout();

		connection.login("administrator", "administrator");
		group.setDescription("changed by the administrator");
		group = facade.merge(group);
		facade.delete(group);
		// The administrator's merge and delete both succeed, and afterwards the group is no longer
		// in the repository.
		assertFalse(facade.isObjectInRepository(group));
	}

	@Test
	public void aRoleGivesItsUsersThePermissionsItHolds() throws Exception {
		ObjGroup granted = ObjFactory.createGroup("granted", connection);
		ObjGroup other = ObjFactory.createGroup("other", connection);
		Role operators = ObjFactory.createRole("operators", connection);
		Role readers = ObjFactory.createRole("readers", connection);
		// uuids whose hash order puts the role that grants before the one that does not
		operators.setUuid("operators-role");
		readers.setUuid("readers-role");
		// The stored password is the SHA-1 hex digest of "secret", while login is later given the
		// plain text.
		User operator = new User(connection, "operator", DigestUtils.shaHex("secret"));
		operators.addUser(operator);
		readers.addUser(operator);
		// the user is saved before the roles that link it
		facade.persist(granted, other, operator, operators, readers);
		// The two permissions on granted differ only in their second flag. The operator belongs to
		// both roles, so the merge of granted must pass, while other, which has no permission at
		// all, is refused.
		facade.persist(new Permission(connection, operators, granted, true, true, false),
				new Permission(connection, readers, granted, true, false, false));

		App.getLoginMgr().login(connection, "operator", "secret");
		granted.setDescription("changed by the operator");
		facade.merge(granted);
		other.setDescription("changed by the operator");
		assertRefused(other, true);
	}

	private static void assertRefused(ObjGroup group, boolean merge) throws AgileException {
		try {
			if (merge) {
				facade.merge(group);
			} else {
				facade.delete(group);
			}
			fail("allowed to " + (merge ? "merge " : "delete ") + group.getName());
		} catch (AgileException e) {
			// The security exception may arrive wrapped, so its root cause is checked.
			// String.valueOf(e) names the exception if the assertion fails.
			assertTrue(String.valueOf(e), ExceptionUtil.getRootCause(e) instanceof AgileSecurityException);
		}
	}
}
