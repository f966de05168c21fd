/*
 * Callback reporting a folder selection as a string and a list.
 */
package app.adapter;

import java.util.List;

public interface ResultListener {
	public void onFolderSelected(String proceed, List list);
}
