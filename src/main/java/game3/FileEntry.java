/*
 * Holds an index, a label and an array of FrameData parts; it has no behaviour of its own.
 */
package game3;

public final class FileEntry {
	public int index;
	public String label;
	public FrameData[] parts;

	public FileEntry() {
	}

}
