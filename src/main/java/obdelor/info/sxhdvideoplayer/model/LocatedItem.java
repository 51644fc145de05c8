/*
 * Pairs a path with an index; only the path has a getter.
 */
package obdelor.info.sxhdvideoplayer.model;

public class LocatedItem {
	private String path ;
	private int index;

	public LocatedItem(String path,int index) {
		this.path = path;
		this.index = index;
	}

	public String getPath() {
		return path;
	}
	
}
