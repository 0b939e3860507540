package unnamed;

/** 
 简单包装checked 状态
 */
public final class StatusHolder {
	public boolean checked;
}
