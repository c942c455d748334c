/*
 * Wraps a Hutool Db built on the injected DataSource to run equality-filtered single-row and list
 * queries, counts, raw SQL queries and inserts. Filter maps become column = value conditions on a
 * table. Results are copied into beans, optionally renaming columns to property names through a
 * column-to-property map. Every SQLException is rethrown as a RuntimeException wrapping it.
 */
package com.garralin.jckj.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.db.Db;
import cn.hutool.db.Entity;
import cn.hutool.db.handler.EntityListHandler;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.stereotype.Component;

/**
 * 数据库工具
 */
@Component
public class DbHelper {
    @Resource
    DataSource dataSource;

    private Db db;

    /**
     * Runs after injection, so db is set only once the DataSource is available.
     */
    @PostConstruct
    private void init(){
        db = Db.use(dataSource);
    }

    // 按条件查询单条记录
    public Entity find(String table, Map<String, Object> map) {
        // Each map entry becomes one condition, and an empty map puts no condition on the table.
        Entity where = Entity.create(table);

        map.forEach(where::set);
        try {

            // Returns the matching row as a raw Entity.
            return db.get(where);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public <T> T find(String table, Map<String, Object> map, Class<T> clazz) {
        return find(table, map, clazz, null);
    }

    // 按条件查询单条记录并转换为对象
    public <T> T find(String table, Map<String, Object> map, Class<T> clazz, Map<String, String> fieldsMapping) {
        Entity where = Entity.create(table);

        map.forEach(where::set);
        try {
            Entity entity = db.get(where);
            // No match yields null instead of an empty bean.
            if (entity == null) {
                return null;
            }
            CopyOptions copyOptions = null;
            // With a mapping such as f_name to username, the f_name column fills the username
            // property; without a mapping, columns are copied under their own names.
            if (fieldsMapping != null) {
                copyOptions = CopyOptions.create().setFieldMapping(fieldsMapping);
            }
            return BeanUtil.toBean(entity, clazz, copyOptions);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public <T> List<T> list(String table, Map<String, Object> map, Class<T> clazz) {
        return list(table, map, clazz, null);
    }

    public <T> List<T> list(String table, Map<String, Object> map, Class<T> clazz, Map<String, String> fieldsMapping, String... fields) {
        Entity where = Entity.create(table);
        map.forEach(where::set);
        try {
            CopyOptions copyOptions = null;
            if (fieldsMapping != null) {
                copyOptions = CopyOptions.create().setFieldMapping(fieldsMapping);
            }
            List<Entity> entities;
            // A null field list selects every column; otherwise only the named columns are
            // fetched, as listApp does with three columns.
            if (fields == null) {
                entities = db.find(where);
            } else {
                entities = db.find(where, new EntityListHandler(false), fields);
            }
            return BeanUtil.copyToList(entities, clazz, copyOptions);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    public <T> List<T> list(String table, Map<String, Object> map, Class<T> clazz, Map<String, String> fieldsMapping) {
        // The null is passed as the whole varargs array, so fields is null and all columns are
        // read.
        return list(table, map, clazz, fieldsMapping, null);
    }

    public long count(String table, Map<String, Object> map) {
        Entity where = Entity.create(table);
        map.forEach(where::set);
        try {
            return db.count(where);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parameters fill the ? placeholders in order, and result columns are matched to clazz
     * properties by name, which is why the SQL in JckjService aliases its columns.
     */
    public <T> List<T> query(String sql, Class<T> clazz, Object... params) {
        try {
            return db.query(sql, clazz, params);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public int insert(Entity entity) {
        try {
            return db.insert(entity);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the key the database generated for the new row, whereas insert returns the affected
     * row count.
     */
    public long insertForGeneratedKey(Entity entity) {
        try {
            return db.insertForGeneratedKey(entity);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
