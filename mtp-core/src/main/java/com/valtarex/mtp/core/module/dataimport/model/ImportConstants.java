package com.valtarex.mtp.core.module.dataimport.model;

/**
 * Import constants class.
 *
 */
public class ImportConstants {
	/**
	 * Event name for the case when import has failed.
	 */
	public static final String FAILED_IMPORT = "failedImport";
	
	/**
	 * Event name for the case when import is successful.
	 */
	public static final String SUCCESSFUL_IMPORT = "successfulImport";
	
	/**
	 * Static constant for "name".
	 */
	public static final String NAME = "name";
	
	/**
	 * Static constant for "autoload".
	 */
	public static final String AUTOLOAD = "autoload";
	
	/**
	 * The path to import.
	 */
	public static final String PATH = "import";
	
	/**
	 * The import descriptor file.
	 */
	public static final String DESCRIPTOR = "import.json";

	/**
	 * This is a utility class that does not need to be instantiated.
	 */
	private ImportConstants() {
	}
	
}
