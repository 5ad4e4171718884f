/*
 * Empty aspect class that holds no advice or pointcuts.
 */
package com.zendenia.core.aspects.randomdelay;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class LockRandomDelayAspect {

}
