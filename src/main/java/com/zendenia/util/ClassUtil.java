package com.zendenia.util;

import org.hibernate.Hibernate;
import org.hibernate.proxy.HibernateProxy;

import com.zendenia.core.runtime.AgileEntity;

public final class ClassUtil {

	private ClassUtil() {
	}

	/**
	 * @return the class of the object, the class of the entity behind it for a Hibernate proxy
	 */
	public static Class<?> getClass(Object o) {
		return Hibernate.getClass(o);
	}

	/**
	 * @return the entity behind a Hibernate proxy, initialized, or the entity itself; not cast to the
	 *         class given, which may be the proxy's own (callers pass entity.getClass())
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AgileEntity> T deproxy(AgileEntity entity, Class<T> clazz) {
		Object result = entity;
		if (entity instanceof HibernateProxy) {
			result = ((HibernateProxy) entity).getHibernateLazyInitializer().getImplementation();
		}
		return (T) result;
	}
}
