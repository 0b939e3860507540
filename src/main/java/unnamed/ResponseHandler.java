package unnamed;

/**
 * 统计发送成功后的响应处理（目前不处理响应内容）。
 */
public interface ResponseHandler {
}
