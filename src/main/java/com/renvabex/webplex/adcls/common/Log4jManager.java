/*
 * Hands out log4j loggers by class, giving callers a single place to obtain them.
 */
package com.renvabex.webplex.adcls.common;

import org.apache.log4j.Logger;

public abstract class Log4jManager {

	public static Logger getLogger(Class<?> c) {
		return Logger.getLogger(c);
	}
}
