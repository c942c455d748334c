/*
 * Turns a filter string and a sort string into conditions and ORDER BY clauses on a
 * MyBatis-Plus-Join lambda wrapper for one entity class. queryMapper creates the wrapper and has
 * QueryParamUtil parse the filter into QueryFilterParam items, and bulidQueryWrapper adds them in
 * order, recursing into nested groups as bracketed AND or OR sub-wrappers. For each condition the
 * field is found by name, its column comes from findTableFiled with the wrapper alias in front,
 * valueOfType converts the text to the field's Java type, and buildQueryWrapper picks the call
 * from the operator code. Sorting is then appended to the same wrapper.
 */
package com.garralin.jckj.base.support.query;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.github.yulichang.toolkit.JoinWrappers;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * <p>
 * <b>Class Name: </b>MPJQueryMapperUtil<br/>
 * <b>Description: </b>MybatisPlus-Join 快速查询条件构造器 <br/>
 */
@Configuration
public class MPJQueryMapperUtil<T> {

    private static final Logger log = LoggerFactory.getLogger(MPJQueryMapperUtil.class);

    /**
     * @param filterParams 过滤语法 字段名_类型_值_值；，最后一个；为过滤分隔符；，结尾：处理IN或者BETWEEN 多个值,用','分开
     *                     <p>
     *                     例如 year_EQ_2017;AND;name_EQ_名称
     * @param sortParams   排序语法，格式：sort_timeStamp_desc;
     *                     多字段排序：sort_year_desc;sort_timeStamp_asc
     * @param entityClass  对应实体实体
     * @return MPJLambdaWrapper<T>
     * @throws Exception
     */
    public MPJLambdaWrapper<T> queryMapper(String filterParams, String sortParams, Class entityClass) throws Exception {
        // Filters go into a fresh wrapper first and the sort is appended to that same wrapper
        // afterwards, so the ORDER BY clauses follow every condition.
        MPJLambdaWrapper<T> queryWrapper = queryMapper(filterParams, entityClass);
        addSortToQueryWrapper(sortParams, queryWrapper, entityClass);
        return queryWrapper;
    }

    /**
     * @param sortParams
     * @param queryWrapper
     * @param entityClass
     * @throws Exception
     */
    public void addSortToQueryWrapper(String sortParams, MPJLambdaWrapper<T> queryWrapper, Class entityClass) throws Exception {
        // A null or empty sort string leaves the wrapper unchanged.
        if (StrUtil.isNotEmpty(sortParams)) {
            String[] sortParamArr = sortParams.split(";");
            for (String sortParam : sortParamArr) {
                // Index 0 of each entry is ignored, 1 is the Java field name and 2 the direction,
                // so sort_timeStamp_desc sorts timeStamp descending; a field name cannot contain
                // "_", and an entry with fewer than three parts throws
                // ArrayIndexOutOfBoundsException.
                String[] sortCondition = sortParam.split("_");
                String sortFieldName = sortCondition[1];
                String sortType = sortCondition[2];
                // getDeclaredField searches only the entity class itself, and an unknown name
                // throws NoSuchFieldException to the caller, whereas the filter path skips such a
                // field.
                Field field = entityClass.getDeclaredField(sortFieldName);
                String fieldName = findTableFiled(field);
                String column = queryWrapper.getAlias() + "." + fieldName;
                // Any direction other than desc, in any case, sorts ascending.
                if ("desc".equalsIgnoreCase(sortType)) {
                    queryWrapper.orderByDesc(column);
                } else {
                    queryWrapper.orderByAsc(column);
                }
            }
        }
    }

    /**
     * @param filterParams 过滤语法 字段名_类型_值_值；，最后一个；为过滤分隔符；，结尾：处理IN或者BETWEEN 多个值,用','分开
     *                     <p>
     *                     例如 year_EQ_2017;AND;name_EQ_名称
     * @param entityClass  对应实体实体
     * @return MPJLambdaWrapper<T>
     * @throws Exception
     */
    public MPJLambdaWrapper<T> queryMapper(String filterParams, Class entityClass) throws Exception {
        // A null, empty or whitespace-only filter returns this wrapper with no conditions.
        MPJLambdaWrapper<T> queryWrapper = JoinWrappers.lambda(entityClass);
        if (StrUtil.isBlank(filterParams)) {
            return queryWrapper;
        }
        // Errors are logged and thrown on, so the caller never gets a wrapper that holds only the
        // conditions added before the failure.
        try {
            // The flag only tells the parser which syntax to read; it is true when the string
            // starts with Q_ or QOR_.
            boolean isOldFilter = filterParams.startsWith("Q_") || filterParams.startsWith("QOR_");
            parseIntoQueryWrapper(filterParams, queryWrapper, entityClass, isOldFilter);
        } catch (Exception e) {
            log.error("构建查询表达式出错:", e);
            throw e;
        }
        return queryWrapper;
    }

    /**
     * Each ";"-separated piece is added in order through buildMybatisQuery; nestingManage uses
     * this path for the inside of a bracketed group.
     */
    private void bulidQueryWrapper(String filterParams, MPJLambdaWrapper<T> queryWrapper, Class entityClass) throws Exception {
        String[] filtersSplit = filterParams.split(";");
        for (String filterParam : filtersSplit) {
            buildMybatisQuery(filterParam, queryWrapper, entityClass);
        }
    }

    private void buildMybatisQuery(String filterParam, MPJLambdaWrapper<T> queryWrapper, Class entityClass) throws Exception {
        // A piece equal to OR, in any case, makes the next condition join with OR; the others join
        // with AND.
        if ("OR".equalsIgnoreCase(filterParam)) {
            queryWrapper.or();
            return;
        }
        String[] filters = filterParam.split("_");
        //至少为3个
        if (filters.length < 3) {
            // A piece with fewer than three parts is dropped, so in year_EQ_2017;AND;name_EQ_名称
            // the AND piece adds nothing, and ISNULL needs a placeholder value, as in
            // name_ISNULL_x.
            return;
        }
        Field field = entityClass.getDeclaredField(filters[0]);
        String fieldName = findTableFiled(field);
        // 拼接查询字段
        String column = queryWrapper.getAlias() + "." + fieldName;
        //操作符
        String type = filters[1];
        String value1 = null, value2 = null;
        if (filters.length >= 3) {
            value1 = filters[2];
        }
        // A fourth part is the second value, used by the BETWEEN codes, as in year_BTW_2010_2020.
        if (filters.length >= 4) {
            value2 = filters[3];
        }
        Object typedValue1 = value1, typedValue2 = value2;
        // Of the codes buildQueryWrapper knows, only IN and NOTIN contain "IN"; their value is
        // split on ",", so id_IN_1,2,3 on an Integer field gives [1, 2, 3].
        if (!type.contains("IN")) {
            typedValue1 = valueOfType(field, value1);
            typedValue2 = valueOfType(field, value2);
        } else {
            typedValue1 = valuesOfType(field, value1);
        }

        buildQueryWrapper(queryWrapper, column, type, typedValue1, typedValue2);
    }

    private void parseIntoQueryWrapper(String filterParams, MPJLambdaWrapper<T> queryWrapper, Class entityClass, boolean isOldFilter) throws Exception {
        // Top-level items are added in the order the parser returns them.
        List<QueryFilterParam> queryFilterParams = QueryParamUtil.parseQueryFilterParams(filterParams, isOldFilter);
        for (QueryFilterParam queryFilterParam : queryFilterParams) {
            bulidQueryWrapper(queryFilterParam, queryWrapper, entityClass);
        }
    }

    private void bulidQueryWrapper(QueryFilterParam queryFilterParam, MPJLambdaWrapper<T> queryWrapper, Class entityClass) {
        //非嵌套条件，直接设置条件，嵌套插件则递归处理
        if (!queryFilterParam.isNest()) {
            // Calling or() before the condition joins this condition to the previous one with OR
            // instead of AND.
            if (queryFilterParam.getJoinModel() == QueryFilterParam.JoinModel.OR) {
                queryWrapper.or();
            }
            //若只是逻辑符号则不解析后续内容
            if (queryFilterParam.isOnlyJoinModel()) {
                return;
            }
            //属性字段
            Field field = null;
            // A missing field prints a stack trace and drops only this condition; inherited fields
            // are not found by getDeclaredField, so they are dropped as well.
            try {
                field = entityClass.getDeclaredField(queryFilterParam.getParamName());
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            if (field == null) {
                //若属性字段找不到则不构建
                return;
            }
            String fieldName = findTableFiled(field);
            // 拼接查询字段
            String column = queryWrapper.getAlias() + "." + fieldName;
            String value1 = queryFilterParam.getParamValue(), value2 = null;
            //当操作符为BETWEEN，根据，拆分两部分
            if (queryFilterParam.getOperationMode() == OperationModel.BETWEEN || queryFilterParam.getOperationMode() == OperationModel.BTW ||
                    queryFilterParam.getOperationMode() == OperationModel.NOTBETWEEN || queryFilterParam.getOperationMode() == OperationModel.NOTBTW) {
                // For the BETWEEN codes the value is split on ",", so 2010,2020 gives 2010 and
                // 2020, and a value with no comma leaves the upper bound null.
                String[] values = queryFilterParam.getParamValue().split(",");
                if (values.length >= 1) {
                    value1 = values[0];
                }
                if (values.length >= 2) {
                    value2 = values[1];
                }
            }
            Object typedValue1 = value1, typedValue2 = value2;
            //处理IN类型,使用','拆分多个值
            if (queryFilterParam.getOperationMode() == OperationModel.IN || queryFilterParam.getOperationMode() == OperationModel.NOTIN) {
                // IN and NOTIN get a List of converted items.
                typedValue1 = valuesOfType(field, value1);
            } else {
                // A null second value stays null through valueOfType.
                typedValue1 = valueOfType(field, value1);
                typedValue2 = valueOfType(field, value2);
            }
            // The operation text, not the enum, drives the switch, so it must match one of the
            // case labels there or no condition is added.
            String type = queryFilterParam.getOperation();

            buildQueryWrapper(queryWrapper, column, type, typedValue1, typedValue2);
        } else {
            List<QueryFilterParam> subQueryFilterParams = queryFilterParam.getChildrens();
            if (subQueryFilterParams == null || subQueryFilterParams.size() == 0) {
                //若分组语句参数为空，则不构建
                return;
            }
            // An OR group becomes OR ( ... ) and any other group AND ( ... ), and each child is
            // built into the bracketed sub-wrapper through this same method, so the recursion goes
            // as deep as the nesting.
            if (queryFilterParam.getJoinModel() == QueryFilterParam.JoinModel.OR) {
                queryWrapper.or(subQueryWrapper -> {
                    for (QueryFilterParam subFilterParam : subQueryFilterParams) {
                        bulidQueryWrapper(subFilterParam, subQueryWrapper, entityClass);
                    }
                });
            } else {
                queryWrapper.and(subQueryWrapper -> {
                    for (QueryFilterParam subFilterParam : subQueryFilterParams) {
                        bulidQueryWrapper(subFilterParam, subQueryWrapper, entityClass);
                    }
                });
            }
        }
    }

    /**
     * Returns the wrapper it was given; short and long spellings such as LK and LIKE are aliases,
     * and a code that matches no case adds nothing.
     */
    private MPJLambdaWrapper<T> buildQueryWrapper(MPJLambdaWrapper<T> queryWrapper, String column, String type, Object typedValue1, Object typedValue2) {
        // A null type throws NullPointerException. ISNULL and ISNOTNULL ignore both values. IN and
        // NOTIN require typedValue1 to be a List.
        switch (type) {
            case "EQ":
                queryWrapper.eq(column, typedValue1);
                break;
            case "NE":
                queryWrapper.ne(column, typedValue1);
                break;
            case "GT":
                queryWrapper.gt(column, typedValue1);
                break;
            case "GE":
                queryWrapper.ge(column, typedValue1);
                break;
            case "LT":
                queryWrapper.lt(column, typedValue1);
                break;
            case "LE":
                queryWrapper.le(column, typedValue1);
                break;
            case "LK":
            case "LIKE":
                // like wraps the value in % on both sides.
                queryWrapper.like(column, typedValue1);
                break;
            case "NLK":
            case "NOTLIKE":
                queryWrapper.notLike(column, typedValue1);
                break;
            case "BTW":
            case "BETWEEN":
                queryWrapper.between(column, typedValue1, typedValue2);
                break;
            case "NOTBTW":
            case "NOTBETWEEN":
                queryWrapper.notBetween(column, typedValue1, typedValue2);
                break;
            case "LFK":
            case "LIKELEFT":
                // likeLeft puts % before the value, so LFK matches column values ending with it;
                // likeRight (RHK) puts % after, matching values that start with it.
                queryWrapper.likeLeft(column, typedValue1);
                break;
            case "RHK":
            case "LIKERIGHT":
                queryWrapper.likeRight(column, typedValue1);
                break;
            case "ISNULL":
                queryWrapper.isNull(column);
                break;
            case "ISNOTNULL":
                queryWrapper.isNotNull(column);
                break;
            case "IN":
                queryWrapper.in(column, ((List) typedValue1).toArray());
                break;
            case "NOTIN":
                queryWrapper.notIn(column, ((List) typedValue1).toArray());
                break;
        }
        return queryWrapper;
    }

    /**
     * IN/NOTIN 的值：按 "," 拆分，各项转为字段的类型
     */
    static List<Object> valuesOfType(Field field, String value) {
        // A trailing comma is dropped by split, but an empty item in the middle, as in 1,,2 for an
        // Integer field, fails to parse; a null value throws NullPointerException.
        return Arrays.stream(value.split(",")).map(f -> valueOfType(field, f)).collect(Collectors.toList());
    }

    static Object valueOfType(Field field, String value) {
        try {
            // Primitive fields report names such as int while boxed ones report java.lang.Integer,
            // which is why each number type has two case labels.
            String valueType = field.getType().getName();
            Object result = value;
            // Null is returned as is, so a missing second value stays null.
            if (value == null) {
                return result;
            }
            // Types not listed here, such as BigDecimal, keep the raw String.
            switch (valueType) {
                case "java.lang.String":
                    result = value;
                    break;
                case "int":
                case "java.lang.Integer":
                    // 2017 becomes the Integer 2017; text that is not a number throws
                    // NumberFormatException, which is wrapped below.
                    result = Integer.parseInt(value);
                    break;
                case "long":
                case "java.lang.Long":
                    result = Long.parseLong(value);
                    break;
                case "short":
                case "java.lang.Short":
                    result = Short.parseShort(value);
                    break;
                case "double":
                case "java.lang.Double":
                    result = Double.parseDouble(value);
                    break;
                case "float":
                case "java.lang.Float":
                    result = Float.parseFloat(value);
                    break;
                case "byte":
                case "java.lang.Byte":
                    result = Byte.parseByte(value);
                    break;
                case "java.lang.Boolean":// 这里的布尔类型也可以使用自带的包装类
                case "boolean":
                    // Only "true", in any case, gives true; every other text gives false and
                    // nothing throws.
                    result = Boolean.parseBoolean(value);
                    break;
                case "java.util.Date":
                    // A @DateTimeFormat pattern on the field replaces this default, but only the
                    // four patterns below are parsed, and any other pattern leaves the value as
                    // the raw String.
                    String dateType = "yyyy-MM-dd HH:mm:ss";
                    boolean hasDateTimeFormat = field.isAnnotationPresent(DateTimeFormat.class);
                    if (hasDateTimeFormat) {
                        DateTimeFormat dateTimeFormat = field.getAnnotation(DateTimeFormat.class);
                        dateType = dateTimeFormat.pattern();
                    }
                    switch (dateType) {
                        case "yyyy-MM-dd HH:mm:ss":
                            // A new SimpleDateFormat per call means no formatter instance is
                            // shared between threads.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            result = sdf.parse(value);
                            break;
                        case "yyyy-MM-dd":
                            sdf = new SimpleDateFormat("yyyy-MM-dd");
                            result = sdf.parse(value);
                            break;
                        case "yyyy年MM月dd日 HH时mm分ss秒":
                            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
                            result = sdf.parse(value);
                            break;
                        case "yyyy年MM月dd日":
                            sdf = new SimpleDateFormat("yyyy年MM月dd日");
                            result = sdf.parse(value);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            return result;
        } catch (Exception e) {
            // Parse failures such as NumberFormatException or ParseException are rethrown
            // unchecked, and queryMapper logs them before passing them on.
            throw new RuntimeException(e);
        }
    }

    /**
     * 查找实体类字段对应的表字段名
     *
     * @param field
     * @return: java.lang.String
     */
    private String findTableFiled(Field field) {
        // The column from MyBatis-Plus's table mapping comes first; the annotation value is used
        // only when that mapping has no entry for the field.
        String mappedColumn = mappedColumn(field);
        if (mappedColumn != null) {
            return mappedColumn;
        }
        // Otherwise the annotation's value exactly as written. @TableId wins when both annotations
        // are present, and a field with neither yields null.
        String fieldValue = null;
        boolean isTableField = field.isAnnotationPresent(TableField.class);
        boolean isTableId = field.isAnnotationPresent(TableId.class);
        if (isTableField) {
            TableField tableField = field.getAnnotation(TableField.class);
            fieldValue = tableField.value();
        }
        if (isTableId) {
            TableId tableId = field.getAnnotation(TableId.class);
            fieldValue = tableId.value();
        }
        return fieldValue;
    }

    /**
     * The column MyBatis-Plus's mapping resolved for a field of an entity it knows, which covers
     * fields without an annotation too (map-underscore-to-camel-case: createTime is create_time);
     * null for a class or field it does not map.
     */
    static String mappedColumn(Field field) {
        TableInfo tableInfo = TableInfoHelper.getTableInfo(field.getDeclaringClass());
        if (tableInfo != null) {
            // The primary key is not among getFieldList's entries, so it is matched separately and
            // first, by Java property name.
            if (field.getName().equals(tableInfo.getKeyProperty())) {
                return tableInfo.getKeyColumn();
            }
            for (TableFieldInfo tableFieldInfo : tableInfo.getFieldList()) {
                // Fields are matched by Java property name, and the column comes from the table
                // mapping.
                if (tableFieldInfo.getProperty().equals(field.getName())) {
                    return tableFieldInfo.getColumn();
                }
            }
        }
        return null;
    }

    /**
     * 自定义方法处理嵌套查询
     *
     * @param filterParams
     * @param queryWrapper
     * @param entityClass
     * @return: java.lang.String
     */
    private String nestingManage(String filterParams, MPJLambdaWrapper<T> queryWrapper, Class entityClass) {
        //分组筛选数组
        //遍历;(的数量
        int count = (filterParams.length() - filterParams.replace(";(", "").length()) / 2;
        // Each ";(" is two characters, so the shortened length divided by 2 is how many groups
        // there are. Each pass takes the first ";(" and the first ");", adds the text between them
        // as an AND group and removes it, brackets included, from the string:
        // a_EQ_1;(b_EQ_2;OR;c_EQ_3); adds the group (b_EQ_2 OR c_EQ_3) and leaves a_EQ_1;.
        for (int i = 0; i < count; i++) {
            //计算所有组的起始索引;(
            int start = filterParams.indexOf(";(");
            //计算所有组的结束索引);
            int end = filterParams.indexOf(");");
            //获取需要删除的字符串
            String deleteStr = filterParams.substring(start, end + 1);
            //获取需要处理的过滤条件
            String subFilter = filterParams.substring(start + 2, end);
            //生成该组的查询wrapper
            queryWrapper.and(a -> {
                // The consumer passed to and() cannot throw a checked exception, so any failure is
                // rethrown as a RuntimeException.
                try {
                    bulidQueryWrapper(subFilter, a, entityClass);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            //删除所取字符串
            filterParams = filterParams.replace(deleteStr, "");
        }
        // Returns the filter text with every group removed, for the caller to add as plain
        // conditions.
        return filterParams;
    }

}
