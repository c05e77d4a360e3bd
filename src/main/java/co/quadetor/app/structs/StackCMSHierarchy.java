/*
 * Immutable pair of a parent id and a title, both set once in the constructor.
 */
package co.quadetor.app.structs;

public class StackCMSHierarchy {

	private int mParentId;
	private String mTitle;

	public StackCMSHierarchy(int parentId, String title) {
		this.mParentId = parentId;
		this.mTitle = title;
	}

	public int getParentId() {
		return mParentId;
	}

	public String getTitle() {
		return mTitle;
	}
}
