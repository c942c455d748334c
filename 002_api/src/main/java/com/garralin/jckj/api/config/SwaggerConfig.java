/*
 * Publishes OpenAPI 3 documentation through a Knife4j-enabled Springfox Docket that is switched on
 * by swagger.enabled. The Docket covers handlers under com.garralin.jckj and declares two header
 * API keys, access_token and access_tenant. A shared security context applies both keys to every
 * documented operation. As a WebMvcConfigurer, the class also adds documentation-page exclusions
 * to interceptors that other configurers have already registered.
 */
package com.garralin.jckj.api.config;

import com.github.xiaoymin.knife4j.spring.annotations.EnableKnife4j;
import com.github.xiaoymin.knife4j.spring.extension.OpenApiExtensionResolver;

import io.swagger.models.auth.In;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiKey;
import springfox.documentation.service.AuthorizationScope;
import springfox.documentation.service.SecurityReference;
import springfox.documentation.service.SecurityScheme;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.contexts.SecurityContext;
import springfox.documentation.spring.web.plugins.Docket;

/**
 * swagger配置扫描路径
 */
@Configuration
@EnableKnife4j
public class SwaggerConfig implements WebMvcConfigurer{

	/**
	 * When false, the Docket is disabled and no API description is served.
	 */
	@Value("${swagger.enabled}")
	private boolean enabled;

	/**
	 * Supplies the Knife4j setting extensions attached to the Docket.
	 */
	@Autowired
	private OpenApiExtensionResolver openApiExtensionResolver;

	@Bean
	public Docket docket(){
		// Handlers in every package under com.garralin.jckj are documented.
		return new Docket(DocumentationType.OAS_30)
				.enable(enabled)
				.select()
				.apis(RequestHandlerSelectors.basePackage("com.garralin.jckj"))
				.paths(PathSelectors.any())
				.build()
				.securitySchemes(securitySchemes())
				.securityContexts(securityContexts())
                .apiInfo(new ApiInfoBuilder()
                        .title("集成框架式后台服务接口")
                        .version("1.0.0")
                        .description("")
                        .build())
                .extensions(openApiExtensionResolver.buildSettingExtensions());
		}


	/**
	 * 配置拦截器
	 * @param registry
	 */
	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		try {
			// InterceptorRegistry does not expose its registrations, so its private registrations
			// list is read reflectively, with access forced.
			Field registrationsField = FieldUtils.getField(InterceptorRegistry.class, "registrations", true);
			List<InterceptorRegistration> registrations = (List<InterceptorRegistration>) ReflectionUtils.getField(registrationsField, registry);
			// Only registrations already in the shared registry when this method runs are changed;
			// interceptors added later by other configurers keep the documentation paths.
			if (registrations != null){
				for (InterceptorRegistration interceptorRegistration : registrations) {
					// The Swagger UI, webjar assets, /v3 API description and Knife4j doc.html page
					// are excluded, so these interceptors are skipped when the documentation is
					// loaded.
					interceptorRegistration.excludePathPatterns("/swagger**/**")
							.excludePathPatterns("/webjars/**")
							.excludePathPatterns("/v3/**")
							.excludePathPatterns("/doc.html");
				}
			}
		} catch (Exception e) {
			// Any reflection failure is only printed, and startup goes on without the exclusions.
			e.printStackTrace();
		}
	}

	private List<SecurityScheme> securitySchemes(){
		// Each key is sent as a request header whose name matches the scheme name.
		ApiKey tokenKey = new ApiKey("access_token", "access_token", In.HEADER.toValue());
		ApiKey tenantKey = new ApiKey("access_tenant", "access_tenant", In.HEADER.toValue());
		List<SecurityScheme> list = new ArrayList<>();
		list.add(tokenKey);
		list.add(tenantKey);
		return list;
	}

	/**
	 *  安全上下文
	 */
	private List<SecurityContext> securityContexts() {
		List<SecurityReference> securityReferences = new ArrayList<SecurityReference>();
		// Reference names must match the ApiKey names in securitySchemes to link each scheme.
		securityReferences.add(new SecurityReference("access_token", new AuthorizationScope[]{ new AuthorizationScope("global", "")}));
		securityReferences.add(new SecurityReference("access_tenant", new AuthorizationScope[]{ new AuthorizationScope("global", "")}));
		// No path selector is set, so this single context covers all documented operations.
		return Collections.singletonList(SecurityContext.builder().securityReferences(securityReferences).build());
	}


}
