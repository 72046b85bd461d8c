package com.valravel.ui.tools;

import com.valravel.ui.tools.ServiceHelper.IServiceExecutor;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs all the executors at once, each on its own thread, and returns when every one has ended.
 * The first failure is then thrown on the calling thread.
 */
public class ConcurrentBarrierExecutor implements IServiceExecutor {
	private IServiceExecutor[] executors;

	public ConcurrentBarrierExecutor(IServiceExecutor[] executors) {
		this.executors = executors;
	}

	@Override
	public void execute() {
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		Thread[] threads = new Thread[executors.length];
		for (int i = 0; i < executors.length; i++) {
			final IServiceExecutor executor = executors[i];
			threads[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						executor.execute();
					} catch (Throwable t) {
						failure.compareAndSet(null, t);
					}
				}
			});
			threads[i].start();
		}
		try {
			for (Thread eachThread : threads) {
				eachThread.join();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
		Throwable t = failure.get();
		if (t instanceof Error) {
			throw (Error) t;
		}
		if (t != null) {
			throw (RuntimeException) t;
		}
	}
}
