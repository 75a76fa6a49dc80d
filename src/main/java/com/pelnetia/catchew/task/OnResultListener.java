/*
 * Callback that receives a task's outcome code and its result object.
 */
package com.pelnetia.catchew.task;

public interface OnResultListener
{
	void onResult(int taskState, Object results);
}
