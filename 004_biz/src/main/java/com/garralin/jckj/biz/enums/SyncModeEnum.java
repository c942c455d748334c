/*
 * Lists the sync modes, each tied to a fixed integer code from -1 to 2 and read back through
 * getValue.
 */
package com.garralin.jckj.biz.enums;

/**
 * 同步模式
 */
public enum SyncModeEnum {

	NO_SYNC(-1),
    SYNC( 0),
    API_PULL( 1),
	PUSH(2);
	
	private final Integer value;
	
	private SyncModeEnum( Integer value ) {
		
		this.value = value;
	}
	
	public Integer getValue() {
		
		return value;
	}
}
