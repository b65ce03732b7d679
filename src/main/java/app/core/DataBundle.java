/*
 * Plain holder that groups an id and a name with an array of Part records.
 */
package app.core;

public final class DataBundle {
	
	public int id;
	public String name;
	public Part[] parts;
	
	public DataBundle(){
		
	}
}
