/*
 * A unit of background work keyed by its URL. TaskPool queues it at most once per URL and calls
 * execute on a worker thread.
 */
package unnamed;

/**
 * TaskPool 中执行的一个按地址加载的任务。
 */
public abstract class LoadTask {
	protected final String url;
	/** 调用方的 memoryOnly 参数，TaskPool 不使用 */
	protected final boolean memoryOnly;

	public LoadTask(String url, boolean memoryOnly) {
		this.url = url;
		this.memoryOnly = memoryOnly;
	}

	public abstract void execute();
}
