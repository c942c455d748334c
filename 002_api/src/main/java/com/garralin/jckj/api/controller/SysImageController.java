/*
 * Stores and serves images kept as byte arrays in SysImage records, through SysImageService. add
 * reads an uploaded file fully into a new record tied to an object id and a type, then returns the
 * record id. findOneImage streams the stored bytes back as PNG, and delete removes a record by id.
 * Only delete carries @RequireAuth.
 */
package com.garralin.jckj.api.controller;

import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.biz.entity.SysImage;
import com.garralin.jckj.biz.service.sys.SysImageService;
import com.garralin.sso.client.annotation.RequireAuth;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 图片相关接口
 * </p>
 *
 */
@Api(tags = "图片存储相关接口")
@RestController
@RequestMapping("/images")
public class SysImageController {
	@Autowired
	SysImageService sysImageService;
	
	@ApiOperation("预览图集报告")
	@RequestMapping(value = "/{id}.png", method = RequestMethod.GET)
	@ResponseBody
	public void findOneImage(HttpServletRequest request, HttpServletResponse response, @PathVariable("id") String id) {
		try {
			// When no record matches the id, nothing is written, so the client gets an empty body.
			SysImage image  = sysImageService.getById(id);
			if(image != null) {
				// The content type is always image/png, whatever format the stored bytes are in.
				response.setContentType("image/png");
				OutputStream outputStream = response.getOutputStream();
				outputStream.write(image.getImage());
				outputStream.flush();
				outputStream.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@ApiOperation("删除图片")
	@RequireAuth
	@RequestMapping(value = "/delete", method = RequestMethod.POST)
	@ResponseBody
	public void delete(@RequestParam(value = "id", required = true) String id, @RequestParam(value = "token", required = true) String token) {
		try {
			// Failures are printed and swallowed, so the caller cannot tell a failed delete from a
			// successful one.
			sysImageService.removeById(id);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@ApiOperation("添加图片")
	@RequestMapping(value = "/add", method = RequestMethod.POST)
	@ResponseBody
	public String add(@RequestParam(value = "objectId", required = true) String objectId,
			@RequestParam(value = "type", required = true) Integer type,
			@RequestParam(value = "file", required = true) MultipartFile file) {
		try {
			SysImage sysImage = new SysImage();
			sysImage.setObjectid(objectId);
			sysImage.setType(type);
			// getBytes loads the whole upload into memory before saving.
			sysImage.setImage(file.getBytes());
			sysImageService.saveOrUpdate(sysImage);
			// No id is set on the new object here, so the returned value is whatever saveOrUpdate
			// leaves in it.
			return sysImage.getId();
		} catch (Exception ex) {
			// Any failure, whether reading the upload or saving, is rethrown as a ServiceException
			// with the message "image save failed".
			throw new ServiceException("图片保存失败", ex);
		}
	}
}
