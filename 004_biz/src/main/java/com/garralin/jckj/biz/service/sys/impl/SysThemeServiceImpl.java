/*
 * Stores system themes identified by key. Saving rejects a second theme with the same key. Lookup
 * is by key, deletion takes a comma-separated id list, and listing applies a filter expression
 * built by MPJQueryMapperUtil.
 */
package com.garralin.jckj.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.jckj.base.exception.ServiceException;
import com.garralin.jckj.base.support.query.MPJQueryMapperUtil;
import com.garralin.jckj.biz.entity.SysTheme;
import com.garralin.jckj.biz.mapper.SysThemeMapper;
import com.garralin.jckj.biz.service.sys.SysThemeService;
import com.github.yulichang.base.MPJBaseServiceImpl;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统主题服务实现类，主题按 key 唯一
 * </p>
 */
@Service
public class SysThemeServiceImpl extends MPJBaseServiceImpl<SysThemeMapper, SysTheme> implements SysThemeService {

    @Override
    public void saveOrUp(SysTheme sysTheme) throws Exception {
        LambdaQueryWrapper<SysTheme> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysTheme::getKey, sysTheme.getKey());
        // The id exclusion applies only when the theme already has an id, so editing a theme
        // without changing its key does not collide with itself, while a new theme collides with
        // any existing theme of that key.
        wrapper.ne(StrUtil.isNotBlank(sysTheme.getId()), SysTheme::getId, sysTheme.getId());
        if (this.count(wrapper) > 0) {
            throw new ServiceException("主题【" + sysTheme.getKey() + "】已存在！");
        }
        this.saveOrUpdate(sysTheme);
    }

    @Override
    public SysTheme findOne(String key) {
        // With throwEx false, several matches yield one of them instead of an exception, and no
        // match yields null.
        return this.getOne(Wrappers.lambdaQuery(SysTheme.class).eq(SysTheme::getKey, key), false);
    }

    @Override
    public void delete(String ids) {
        // "t1,t2" deletes two themes.
        this.removeByIds(Arrays.asList(ids.split(",")));
    }

    @Override
    public List<SysTheme> queryList(String filterParam) throws Exception {
        // A null filter is turned into an empty string before the wrapper is built.
        return this.list(new MPJQueryMapperUtil<SysTheme>().queryMapper(StrUtil.nullToEmpty(filterParam), SysTheme.class));
    }
}
