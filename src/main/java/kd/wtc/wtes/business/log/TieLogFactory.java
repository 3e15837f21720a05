/*
 * Hands out loggers by delegating directly to the bos LogFactory.
 */
package kd.wtc.wtes.business.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 重点日志工厂类
 */
public class TieLogFactory {

	/**
	 * 通过bos日志获取log
	 * @param clazz
	 * @return
	 */
	public static Log getLog(Class<?> clazz) {
		return LogFactory.getLog(clazz);
	}

}
