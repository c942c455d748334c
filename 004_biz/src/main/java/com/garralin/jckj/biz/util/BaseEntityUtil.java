/*
 * Fills in creator display names on a batch of entities with one user lookup per call rather than
 * one per entity, matching each entity's creator ID against the loaded users.
 */
package com.garralin.jckj.biz.util;

import cn.hutool.core.util.StrUtil;

import com.garralin.jckj.base.support.spring.SpringUtils;
import com.garralin.jckj.biz.entity.BaseEntity;
import com.garralin.jckj.biz.entity.SysUser;
import com.garralin.jckj.biz.mapper.SysUserMapper;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class BaseEntityUtil {

    /**
     * 按创建人ID填充创建人名称（用户别名）；创建人不存在时保持原值
     */
    public static <T extends BaseEntity> void wrapper(List<T> entities) {
        // Blank creator IDs are dropped and duplicates collapsed, so ten entities created by the
        // same user cost one ID in the batch query.
        List<String> creatorIds = entities.stream().map(BaseEntity::getCreatorid).filter(StrUtil::isNotBlank).distinct().collect(Collectors.toList());
        if (creatorIds.isEmpty()) {
            return;
        }
        // Users without an alias are filtered out because Collectors.toMap rejects null values;
        // entities created by those users keep the name they already had.
        Map<String, String> names = SpringUtils.getBean(SysUserMapper.class).selectBatchIds(creatorIds).stream()
                .filter(u -> u.getAname() != null).collect(Collectors.toMap(SysUser::getId, SysUser::getAname));
        entities.forEach(e -> e.setCreatorname(names.getOrDefault(e.getCreatorid(), e.getCreatorname())));
    }
}
