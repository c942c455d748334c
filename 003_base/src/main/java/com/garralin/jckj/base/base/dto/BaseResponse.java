package com.garralin.jckj.base.base.dto;

/**
 * 通用成功返回
 */
public class BaseResponse extends ResponseDataBase {
}
