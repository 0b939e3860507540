/*
 * Runs LoadTasks on at most three daemon worker threads. submit drops a task whose URL is already
 * queued or running, puts it at the queue front, and either wakes an idle worker or starts a new
 * one. Workers loop on take, and done releases each URL after its task ends.
 */
package unnamed;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * 后台加载任务池：同一地址只排队一次，后提交的先执行。
 */
public final class TaskPool {
	private static final int THREADS = 3;
	private final LinkedList queue = new LinkedList();
	private final Set urls = new HashSet();
	private int idle = 0;
	private int threads = 0;

	public final synchronized void submit(LoadTask task) {
		if (task == null || !urls.add(task.url))
			return;
		// Front insertion makes the newest request run first.
		queue.addFirst(task);
		if (idle > 0) {
			notify();
		} else if (threads < THREADS) {
			threads++;
			Thread worker = new Thread() {
				@Override
				public void run() {
					LoadTask next;
					while ((next = take()) != null) {
						try {
							next.execute();
						} catch (RuntimeException e) {
							synchronized (TaskPool.this) {
								// Without this decrement, a pool whose three workers had all died
								// would never start another.
								threads--; // 线程随异常结束: 让 submit 再开新线程
							}
							throw e;
						} finally {
							// Runs even when execute throws, so the same URL can be submitted
							// again.
							done(next);
						}
					}
				}
			};
			worker.setDaemon(true);
			worker.start();
		}
	}

	private synchronized LoadTask take() {
		while (queue.isEmpty()) {
			idle++;
			try {
				// An interrupt here ends the worker and frees its slot in the thread count.
				wait();
			} catch (InterruptedException e) {
				idle--;
				threads--;
				return null;
			}
			idle--;
		}
		return (LoadTask) queue.removeFirst();
	}

	private synchronized void done(LoadTask task) {
		urls.remove(task.url);
	}
}
