/*
 * Holds one shared, publicly writable ErrorOutHandler, which stays null until code assigns it.
 */
package com.al.validation.error;

/**
 * 错误出来处理器默认的仓库
 * 
 *
 */
public class ErrorOutHandlerStore {

	
	public static ErrorOutHandler errorOutHandler = null ;
	
}
