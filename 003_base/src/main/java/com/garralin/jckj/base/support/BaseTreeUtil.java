/*
 * Turns a flat list into a tree in place: entities are grouped by parent id, then each entity's
 * own group is written back into it as its children through reflective property access.
 */
package com.garralin.jckj.base.support;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.tree.TreeNodeConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 实体列表转树：实体本身作为节点，子节点写入实体的 children 属性
 */
public class BaseTreeUtil {

    /**
     * 按 config 的 id / 父id / children 属性名组装，每个节点的children都会被设置（叶子为空列表）
     *
     * @param rootId 根节点的父id，父id等于它的节点为返回的顶层节点；父节点不在列表中的节点不出现在树中
     */
    public static <T> List<T> listToTree(List<T> list, TreeNodeConfig config, String rootId) {
        // Ids are compared as text through Objects.toString, so a null parent id groups under the
        // string "null"; each group keeps input order, e.g. input c,d,b,a with root id 0 gives
        // d,a.
        Map<String, List<T>> byParent = list.stream().collect(Collectors.groupingBy(
                t -> Objects.toString(BeanUtil.getProperty(t, config.getParentIdKey())), LinkedHashMap::new, Collectors.toList()));
        for (T t : list) {
            List<T> children = byParent.get(Objects.toString(BeanUtil.getProperty(t, config.getIdKey())));
            BeanUtil.setProperty(t, config.getChildrenKey(), children == null ? new ArrayList<>() : children);
        }
        // Returns the grouped list itself; a root id that no entity has as parent gives a new
        // empty list.
        return byParent.getOrDefault(rootId, new ArrayList<>());
    }
}
