package unnamed;

/**
 * TaskPool 中执行的一个按地址加载的任务。
 */
public abstract class LoadTask {
	protected final String url;
	/** 调用方的 memoryOnly 参数，TaskPool 不使用 */
	protected final boolean flag;

	public LoadTask(String url, boolean flag) {
		this.url = url;
		this.flag = flag;
	}

	public abstract void execute();
}
