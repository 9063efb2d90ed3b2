// Stand-in for the org.vwork framework (not served): a background thread that runs posted tasks in order.
package org.vwork.utils.threading;

import java.util.concurrent.LinkedBlockingQueue;

public class VRunLoop extends Thread {
	private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();

	public VRunLoop() {
		setDaemon(true);
	}

	public void post(Runnable task) {
		tasks.add(task);
	}

	@Override
	public void run() {
		try {
			while (true) {
				tasks.take().run();
			}
		} catch (InterruptedException e) {
			// the loop ends
		}
	}
}
