package com.garralin.jckj.biz.dto;

import lombok.Data;

/**
 * 二维码数据
 */
@Data
public class QrLoginDTO {

	/** 二维码值 */
	private String qr;
	/** 二维码键 */
	private String key;
	/** 二维码时间戳 */
	private long timestamp;
	/** 二维码有效期 */
	private int expires;

}
