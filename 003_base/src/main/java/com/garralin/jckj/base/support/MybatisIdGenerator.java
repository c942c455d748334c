package com.garralin.jckj.base.support;

import com.baomidou.mybatisplus.core.incrementer.DefaultIdentifierGenerator;

import org.springframework.stereotype.Component;

/**
 * 主键生成器：nextUUID 给出32位UUID，nextId 为雪花算法（与MyBatis-Plus默认一致，本bean即全局主键生成器）
 */
@Component
public class MybatisIdGenerator extends DefaultIdentifierGenerator {
}
