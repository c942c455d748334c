/*
 * Holds one parsed filter node, whether a single condition, a nested group or a bare trailing
 * connector, as built by QueryParamUtil.
 */
package com.garralin.jckj.base.support.query;

import java.util.List;

import lombok.Data;

/**
 * 解析后的一个过滤条件，或一个括号分组（nest 为 true，条件在 childrens 中）
 */
@Data
public class QueryFilterParam {

    /**
     * AND is the default join on every new node.
     */
    public enum JoinModel {
        AND, OR
    }

    /**
     * 与前一个条件（或分组）的连接方式
     */
    private JoinModel joinModel = JoinModel.AND;

    /**
     * 只是一个逻辑符号（如末尾多余的 OR），没有条件
     */
    private boolean onlyJoinModel;

    /**
     * When true, only childrens and joinModel are set; paramName and operationMode stay null.
     */
    private boolean nest;

    private List<QueryFilterParam> childrens;

    /**
     * 实体的Java属性名
     */
    private String paramName;

    private OperationModel operationMode;

    /**
     * 值；IN/BETWEEN 的多个值用 ',' 分开；没有值时为 ""
     */
    private String paramValue;

    /**
     * 操作码文本，与 operationMode 的名称相同
     */
    public String getOperation() {
        // Null for groups and bare connectors, which have no operator.
        return operationMode == null ? null : operationMode.name();
    }
}
