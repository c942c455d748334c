/*
 * Checks that listToTree nests entities under their parents whatever the input order, and returns
 * the roots in input order.
 */
package com.garralin.jckj.base.support;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.lang.tree.TreeNodeConfig;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.junit.jupiter.api.Test;

class BaseTreeUtilTest {

    @Data
    @AllArgsConstructor
    public static class Node {
        private String id;
        private String pid;
        private List<Node> children;
    }

    @Test
    void nestsEntitiesUnderTheirParents() {
        Node a = new Node("a", "0", null), b = new Node("b", "a", null), c = new Node("c", "b", null), d = new Node("d", "0", null);
        // With root id "0", a and d are top nodes; the children key is left at TreeNodeConfig's
        // default, which matches the Node field.
        List<Node> trees = BaseTreeUtil.listToTree(Arrays.asList(c, d, b, a), new TreeNodeConfig().setIdKey("id").setParentIdKey("pid"), "0");
        // Roots keep input order, so d comes before a.
        assertThat(trees).containsExactly(d, a);
        assertThat(a.getChildren()).containsExactly(b);
        assertThat(b.getChildren()).containsExactly(c);
        // A leaf gets an empty list rather than null.
        assertThat(c.getChildren()).isEmpty();
    }
}
