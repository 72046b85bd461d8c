/*
 * Runs the given executors one after another on the calling thread, in array order; an exception
 * from one stops those after it.
 */
package com.valravel.ui.tools;

import com.valravel.ui.tools.ServiceHelper.IServiceExecutor;

public class OrderedServiceExecutor implements IServiceExecutor {
	private IServiceExecutor[] executors;

	public OrderedServiceExecutor(IServiceExecutor[] executors) {
		this.executors = executors;
	}

	@Override
	public void execute() {
		for (IServiceExecutor executor: executors) {
			executor.execute();
		}
	}
}
