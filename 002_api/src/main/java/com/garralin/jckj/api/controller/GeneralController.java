/*
 * Serves a single GET endpoint under /general that returns a ResponseDataBase.
 */
package com.garralin.jckj.api.controller;

import com.garralin.jckj.base.base.dto.ResponseDataBase;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName GeneralController.java
 * @Description 全局性
 */
@RestController
@RequestMapping("/general")
public class GeneralController {
	
	@RequestMapping(value = "/uploadUrl", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public ResponseDataBase uploadUrl() {
		ResponseDataBase response = new ResponseDataBase();
		
		// The handler reads no input, so every call yields the same response with data set to an
		// empty string.
		response.put("data", "");
		return response;
	}
	

	

}
