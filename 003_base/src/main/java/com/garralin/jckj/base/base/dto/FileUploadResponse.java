package com.garralin.jckj.base.base.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 文件上传 返回的实体类
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class FileUploadResponse {

    // 相对路径
    private String relativePath;

    // 绝对路径
    private String absolutePath;

    // 对象存储路径
    private String objectUrl;

    // 文件流
    private Byte[] byteStream;

}
