package com.zendenia.bobjxi40.hibernate;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.hibernate.Hibernate;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.property.Getter;
import org.hibernate.property.PropertyAccessor;
import org.hibernate.property.Setter;

import com.zendenia.bobjxi40.bo.SAPPrompt;
import com.zendenia.bobjxi40.bo.SAPPromptValue;

/**
 * The position of a prompt value among the values of its prompt, in the order they were added
 * (SAPPrompt keeps them in a LinkedHashSet): stored when the value is inserted, so that
 * SAPPrompt.promptValues is read back in that order (a range prompt takes its first value as the
 * minimum). SAPPromptValue has no such property: nothing is set when it is read.
 */
public class PromptValuePositionAccessor implements PropertyAccessor {

	@Override
	public Getter getGetter(Class theClass, String propertyName) {
		return new Getter() {
			@Override
			public Object get(Object owner) {
				SAPPrompt prompt = ((SAPPromptValue) owner).getPrompt();
				// a prompt not loaded is not loaded here: the position is only written on insert
				if (prompt == null || !Hibernate.isInitialized(prompt)) {
					return null;
				}
				return new ArrayList<SAPPromptValue>(prompt.getPromptValues()).indexOf(owner);
			}

			@Override
			public Object getForInsert(Object owner, Map mergeMap, SessionImplementor session) {
				return get(owner);
			}

			@Override
			public Member getMember() {
				return null;
			}

			@Override
			public Class getReturnType() {
				return Integer.class;
			}

			@Override
			public String getMethodName() {
				return null;
			}

			@Override
			public Method getMethod() {
				return null;
			}
		};
	}

	@Override
	public Setter getSetter(Class theClass, String propertyName) {
		return new Setter() {
			@Override
			public void set(Object target, Object value, SessionFactoryImplementor factory) {
			}

			@Override
			public String getMethodName() {
				return null;
			}

			@Override
			public Method getMethod() {
				return null;
			}
		};
	}
}
