package com.valravel.ui.tools;

import com.valravel.ui.tools.ServiceHelper.IServiceExecutor;

/**
 * Runs the executors one after another on the calling thread, in array order.
 */
public class OrderedServiceExecutor implements IServiceExecutor {
	private IServiceExecutor[] threads;

	public OrderedServiceExecutor(IServiceExecutor[] executors) {
		threads = executors;
	}

	@Override
	public void execute() {
		for (IServiceExecutor t: threads) {
			t.execute();
		}
	}
}
