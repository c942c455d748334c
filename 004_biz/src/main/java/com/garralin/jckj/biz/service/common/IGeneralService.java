/*
 * Declares image upload from a multipart file and request, returning a string map, plus an
 * argument-free image delete.
 */
package com.garralin.jckj.biz.service.common;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

public interface IGeneralService {
    public Map<String, String> uploadImg(MultipartFile file, HttpServletRequest request) throws IOException;
    public void deleteImg();
}
