/*
 * Wraps a byte array as either a DataOutputStream to write into or a DataInputStream to read from,
 * chosen by the constructor, and keeps a caller-set mode byte alongside. Writers call toBytes to
 * collect their output, and both kinds end with close.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StreamBuffer {
	
	public byte mode;
	private ByteArrayOutputStream byteOut;
	private DataOutputStream dataOut;
	private ByteArrayInputStream byteIn;
	private DataInputStream dataIn;
	
	public StreamBuffer(){
		byteOut = null;
		dataOut = null;
		byteIn = null;
		dataIn = null;
	}
	
	public StreamBuffer(byte buffer_mode){
		mode = buffer_mode;
		byteOut = new ByteArrayOutputStream();
		dataOut = new DataOutputStream(byteOut);
		
		byteIn = null;
		dataIn = null;
	}
	
	public StreamBuffer(byte buffer_mode, byte[] data){
		mode = buffer_mode;
		
		byteOut = null;
		dataOut = null;
		
		byteIn = new ByteArrayInputStream(data);
		dataIn = new DataInputStream(byteIn);
	}
	
	/**
	 * Works only on a buffer built with the mode-only constructor; otherwise byteOut is null and
	 * this throws NullPointerException.
	 */
	public final byte[] toBytes(){
		return byteOut.toByteArray();
	}
	
	public final DataInputStream getDataInput(){
		return dataIn;
	}
	
	public final DataOutputStream getDataOutput(){
		return dataOut;
	}
	
	/**
	 * Closes whichever stream this buffer holds; an instance from the no-argument constructor
	 * holds neither, so nothing happens.
	 */
	public final void close(){
		try{
			if(dataIn != null){
				dataIn.close();
			}
			
			if(dataOut != null){
				dataOut.close();
			}
		}catch (IOException e) {
			// failures while closing are ignored
		}
	}
}
