package com.valtarex.mtp.core.module.dataimport;

/**
 * Manages data imports.
 * 
 */
public interface ImportService {

	/**
	 * Add the data from the specified bytes.
	 * 
	 * @param data
	 */
	public void addData(byte[] data);

}
