/*
 * Plain holder pairing an integer index with a title string.
 */
package unnamed;

public class ActionInfo {
	public int index;
	public String title;
}
