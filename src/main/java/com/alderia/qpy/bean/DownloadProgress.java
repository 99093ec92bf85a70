/*
 * Holds a total and a downloaded size and turns them into a whole percentage kept within 0 to 100.
 */
package com.alderia.qpy.bean;

import java.io.Serializable;

public class DownloadProgress implements Serializable{
	private int fileSize;
	private int downSize;
	
	public DownloadProgress(int fileSize,int downSize)
	{
		this.fileSize = fileSize;
		this.downSize = downSize;
	}
	
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public int getDownSize() {
		return downSize;
	}
	public void setDownSize(int downSize) {
		this.downSize = downSize;
	}
	
	public int getPercent()
	{
		// The double cast avoids integer division, which would give 0 for any partial download.
		// Examples: 250 of 1000 gives 25, and 1500 of 1000 gives 150, which is clamped to 100.
		// With fileSize 0, a positive downSize gives Infinity, which casts to Integer.MAX_VALUE
		// and is clamped to 100, while 0 of 0 gives NaN, which casts to 0.
		int p = (int)((((double)downSize)/fileSize) * 100);
		if (p > 100){
			p = 100;
		}
		if (p < 0 ){
			p = 0;
		}
		return p;
	}
}
