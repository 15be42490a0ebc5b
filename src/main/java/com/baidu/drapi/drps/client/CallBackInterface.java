/*
 * Single-method callback that receives a response value of type T.
 */
package com.baidu.drapi.drps.client;

public interface CallBackInterface<T> {
	public void execute(T response);
}
