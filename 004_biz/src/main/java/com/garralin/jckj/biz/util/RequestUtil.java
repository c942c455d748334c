/*
 * Declares a Spring-managed service bean that has no fields or methods of its own.
 */
package com.garralin.jckj.biz.util;

import org.springframework.stereotype.Service;

@Service
public class RequestUtil {
}
