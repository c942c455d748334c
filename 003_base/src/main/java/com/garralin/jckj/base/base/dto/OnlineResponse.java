package com.garralin.jckj.base.base.dto;

/**
 * 在线状态查询结果
 */
public class OnlineResponse extends ResponseDataBase {
}
