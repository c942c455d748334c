/*
 * Turns text filter and sort parameters into a MyBatis-Plus QueryWrapper for an entity class. The
 * public queryMapper methods first detect which filter syntax is used. They then pass the text to
 * QueryParamUtil, which returns QueryFilterParam nodes that may hold child nodes, and walk those
 * nodes. For each condition, findTableFiled maps the Java field to its column and
 * buildQueryWrapper maps the operator to a wrapper call; sort segments are appended afterwards as
 * ORDER BY clauses. Overloads without a class argument read the clazz field, so it must first be
 * set by the one-argument constructor or by toJavaType(String, Class).
 */
package com.garralin.jckj.base.support.query;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import static com.garralin.jckj.base.support.query.MPJQueryMapperUtil.valueOfType;
import static com.garralin.jckj.base.support.query.MPJQueryMapperUtil.valuesOfType;


/**
 * mybatis-plus查询转换
 */
public class MyBatisQueryMapperUtils<T> {

	/**
	 * 默认解析java类型
	 */
	private Class clazz;

	/**
	 * Leaves clazz null, so on such an instance only the overloads that take an entity class, or
	 * toJavaType(String, Class), can be used.
	 */
	public MyBatisQueryMapperUtils() {
	}

	/**
	 * Only the runtime class of t is kept; t itself is not stored.
	 */
	public MyBatisQueryMapperUtils(T t) {
		this.clazz = t.getClass();
	}

	/**
	 * Filter conditions are added before the sort clauses, and ORDER BY columns follow the order
	 * of the sort segments.
	 */
	public QueryWrapper<T> queryMapper(String filterParams, String sortParams, Class entityClass) throws Exception {
		QueryWrapper<T> queryWrapper = this.queryMapper(filterParams, entityClass);
		// 基础筛选排序
		if (StrUtil.isNotEmpty(sortParams)) {
			String[] sortParamArr = sortParams.split(";");
			for (String sortParam : sortParamArr) {
				// Each segment is read as prefix_field_direction, so "S_createTime_desc" orders by
				// the createTime column descending. Any direction other than desc, in any case,
				// sorts ascending, and a segment with fewer than three parts throws
				// ArrayIndexOutOfBoundsException.
				String[] sortCondition = sortParam.split("_");
				String sortFieldName = sortCondition[1];
				String sortType = sortCondition[2];
				// getDeclaredField sees only fields declared on entityClass itself, not inherited
				// ones, and an unknown name throws NoSuchFieldException out of this method.
				Field field = entityClass.getDeclaredField(sortFieldName);
				String column = this.findTableFiled(field);
				if ("desc".equalsIgnoreCase(sortType)) {
					queryWrapper.orderByDesc(column);
				} else {
					queryWrapper.orderByAsc(column);
				}
			}
		}
		return queryWrapper;
	}

	public QueryWrapper<T> queryMapper(String filterParams, String sortParams) throws Exception {
		return this.queryMapper(filterParams, sortParams, this.clazz);
	}

	/**
	 * A null or empty filter yields a wrapper with no conditions.
	 */
	public QueryWrapper queryMapper(String filterParams, Class entityClass) throws Exception {
		QueryWrapper<T> queryWrapper = new QueryWrapper<>();
		if (StrUtil.isEmpty(filterParams)) {
			return queryWrapper;
		}
		boolean isOldFilter = isOldFilterParam(filterParams);
		//基础筛选
		// 解析失败时抛出，不返回只含部分条件的查询
		this.parseIntoQueryWrapper(filterParams, queryWrapper, entityClass,isOldFilter);
		return queryWrapper;
	}
	//两种筛选条件兼容
	private boolean isOldFilterParam(String filterParams) {
		// Only the first non-blank segment decides the syntax for the whole string, after every
		// "(" is removed. So "(Q_age_x_EQ=1" counts as the old syntax, while a string of only
		// blanks and ";" gives "" and counts as the new one.
		String[] filterParamArr = filterParams.split(";");
		String firstValidFilterParam = "";
		for (String filterParam : filterParamArr) {
			if (StrUtil.isNotBlank(filterParam)) {
				firstValidFilterParam = filterParam.replace("(", "");
				break;
			}
		}
		return firstValidFilterParam.startsWith("Q_") || firstValidFilterParam.startsWith("QOR_");
	}

	public QueryWrapper queryMapper(String filterParams) throws Exception {
		return this.queryMapper(filterParams, this.clazz);
	}

	/**
	 * Applies the same sort parsing as the three-argument queryMapper, but on a fresh wrapper with
	 * no filters and with fields resolved on clazz.
	 */
	public QueryWrapper<T> queryMapperSort(String sortParams) throws Exception {
		QueryWrapper<T> queryWrapper = new QueryWrapper<>();
		if (StrUtil.isNotEmpty(sortParams)) {
			String[] sortParamArr = sortParams.split(";");
			for (String sortParam : sortParamArr) {
				String[] sortCondition = sortParam.split("_");
				String sortFieldName = sortCondition[1];
				String sortType = sortCondition[2];
				Field field = this.clazz.getDeclaredField(sortFieldName);
				String column = this.findTableFiled(field);
				if ("desc".equalsIgnoreCase(sortType)) {
					queryWrapper.orderByDesc(column);
				} else {
					queryWrapper.orderByAsc(column);
				}
			}
		}
		return queryWrapper;
	}

	/**
	 * QueryMybatis转java类型
	 */
	@SneakyThrows
	public <T> T toJavaType(String filterParams) {

		// 删除()
		filterParams = filterParams.replaceAll("\\(|\\)", "");
		// Parentheses were stripped above, so grouped segments are read like plain ones.
		String[] filtersSplit = filterParams.split(";");
		Map map = new HashMap();
		for (String filterParam : filtersSplit) {
			if ("OR".equalsIgnoreCase(filterParam)) {
				continue;
			}
			// "age_EQ_18" sets age to valueOfType(field, "18"); the operator part is ignored, and
			// OR separators and segments with fewer than three parts add nothing.
			String[] filters = filterParam.split("_");
			if (filters.length < 3) {
				continue;
			}

			Field field = this.clazz.getDeclaredField(filters[0]);
			String value = filters[2];
			map.put(field.getName(), valueOfType(field, value));
		}
		return (T) BeanUtil.mapToBean(map, this.clazz, true);
	}

	public <T> T toJavaType(String filterParams, Class clazz) {
		// Overwrites the shared clazz, so later calls on this instance that rely on clazz also use
		// this class.
		this.clazz = clazz;
		return this.toJavaType(filterParams);
	}

	/**
	 * 按;拆分条件并逐条构建查询
	 *
	 * @param filterParams
	 * @param queryWrapper
	 * @throws Exception
	 */
	private void bulidQueryWrapper(String filterParams, QueryWrapper<T> queryWrapper, Class entityClass)
			throws Exception {
		// Segments are applied in order, so an "OR" segment joins the conditions on either side of
		// it.
		String[] filtersSplit = filterParams.split(";");
		for (String filterParam : filtersSplit) {
			this.buildMybatisQuery(filterParam, queryWrapper, entityClass);
		}
	}
	
	private void parseIntoQueryWrapper(String filterParams, QueryWrapper<T> queryWrapper, Class entityClass,boolean isOldFilter)
			throws Exception {
		// isOldFilter tells the parser which syntax to expect; the returned nodes are applied in
		// list order to the same wrapper.
		List<QueryFilterParam> queryFilterParams = QueryParamUtil.parseQueryFilterParams(filterParams,isOldFilter);
		for (QueryFilterParam queryFilterParam : queryFilterParams) {
			this.bulidQueryWrapper(queryFilterParam, queryWrapper, entityClass);
		}
	}

	/**
	 * A leaf node adds one condition, while a nested node adds a parenthesised group whose
	 * children are built into the group's own wrapper by calling this method recursively.
	 */
	private void bulidQueryWrapper(QueryFilterParam queryFilterParam, QueryWrapper<T> queryWrapper, Class entityClass) {
		if (!queryFilterParam.isNest()) {
			// Calling or() before the condition joins it to the previous condition with OR;
			// otherwise the wrapper joins conditions with AND.
			if (queryFilterParam.getJoinModel() == QueryFilterParam.JoinModel.OR) {
				queryWrapper.or();
			}
			// When isOnlyJoinModel() is true, the node adds only the or() above, if any, and no
			// condition.
			if (queryFilterParam.isOnlyJoinModel()) {
				return;
			}
			
			Field field = null;
			try {
				field = entityClass.getDeclaredField(queryFilterParam.getParamName());
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			// For an unknown field name, the stack trace is printed and only this condition is
			// dropped, while the rest of the filter still applies; the sort path throws instead.
			if (field == null) {
				return;
			}
			
			String column = this.findTableFiled(field);
			// The operator's text must equal one of the case labels in buildQueryWrapper, or no
			// condition is added.
			String type = queryFilterParam.getOperationMode().toString();// operation
			String value1 = queryFilterParam.getParamValue();
			String value2 = null;
			if(queryFilterParam.getOperationMode() == OperationModel.BETWEEN
					|| queryFilterParam.getOperationMode() == OperationModel.BTW
					|| queryFilterParam.getOperationMode() == OperationModel.NOTBETWEEN
					|| queryFilterParam.getOperationMode() == OperationModel.NOTBTW) {
				// Range operators take "low,high", so "18,30" gives value1 "18" and value2 "30"; a
				// value with no comma leaves value2 null.
				String[] values =  queryFilterParam.getParamValue().split(",");
				if (values.length >= 1) {
					value1 = values[0];
				}
				if (values.length >= 2) {
					value2 = values[1];
				}

			}
			
			Object typedValue1, typedValue2 = null;
			// IN and NOTIN split their value on "," and convert each item, so "1,2,3" on an
			// Integer field gives the list [1, 2, 3].
			if (queryFilterParam.getOperationMode() == OperationModel.IN || queryFilterParam.getOperationMode() == OperationModel.NOTIN) {
				typedValue1 = valuesOfType(field, value1);
			} else {
				typedValue1 = valueOfType(field, value1);
				// valueOfType returns null for a null input, so single-value operators receive a null
				// typedValue2.
				typedValue2 = valueOfType(field, value2);
			}
			
			buildQueryWrapper(queryWrapper, column, type, typedValue1, typedValue2);
		} else {
			List<QueryFilterParam> subQueryFilterParams = queryFilterParam.getChildrens();
			if (subQueryFilterParams == null || subQueryFilterParams.size() == 0) {// 过滤空表达式()
				return;
			}
			// The group's conditions are wrapped in parentheses and joined by OR to what precedes
			// them, for example "x = 1 OR (a = 2 AND b = 3)".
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
	 * Reads field_OP_value1_value2, so "age_BETWEEN_18_30" gives between(age column, 18, 30); an
	 * unknown field throws instead of being skipped.
	 */
	private void buildMybatisQuery(String filterParam, QueryWrapper<T> queryWrapper, Class entityClass)
			throws Exception {
		if ("OR".equalsIgnoreCase(filterParam)) {
			queryWrapper.or();
			return;
		}
		String[] filters = filterParam.split("_");
		if (filters.length < 3) {
			return;
		}

		Field field = entityClass.getDeclaredField(filters[0]);
		String column = this.findTableFiled(field);
		String type = filters[1];
		String value1 = null;
		String value2 = null;

		if (filters.length >= 3) {
			value1 = filters[2];
		}
		if (filters.length >= 4) {
			value2 = filters[3];
		}

		Object typedValue1 = value1, typedValue2 = value2;
		// Any operator whose text contains "IN", such as IN or NOTIN, gets value1 converted to a
		// list; all other operators get single converted values.
		if (!type.contains("IN")) {
			typedValue1 = valueOfType(field, value1);
			typedValue2 = valueOfType(field, value2);
		} else {
			typedValue1 = valuesOfType(field, value1);
		}

		buildQueryWrapper(queryWrapper, column, type, typedValue1, typedValue2);
	}


	/**
	 * Reads the older form prefix_field_x_OP=value: filters[1] is the field name, filters[3] is
	 * the operator, and the third part is not read.
	 */
	private void buildOldFormatMybatisQuery(String filterParam, QueryWrapper<T> queryWrapper, Class entityClass)
			throws Exception {
		if ("OR".equalsIgnoreCase(filterParam)) {
			queryWrapper.or();
			return;
		}
	    String[] paramValPair = filterParam.split("=");
	    if (paramValPair.length < 2) {
			return;
		}
	    
	    String parseParam = paramValPair[0];
	    String parseValue = paramValPair[1];
		String[] filters = parseParam.split("_");
		if (filters.length < 4) {
			return;
		}

		Field field = entityClass.getDeclaredField(filters[1]);
		String column = this.findTableFiled(field);
		String type = filters[3];
		String value1 = parseValue;
		String value2 = null;

		// Ranges here use "_" between the bounds, so "Q_age_x_BETWEEN=18_30" gives value1 "18" and
		// value2 "30".
		if (type.toUpperCase().indexOf("BETWEEN") > -1) {
			String[] values = parseValue.split("_");
			if (values.length >= 1) {
				value1 = values[0];
			}
			if (values.length >= 2) {
				value2 = values[1];
			}

		}

		Object typedValue1 = value1, typedValue2 = value2;
		if (!type.contains("IN")) {
			typedValue1 = valueOfType(field, value1);
			typedValue2 = valueOfType(field, value2);
		} else {
			typedValue1 = valuesOfType(field, value1);
		}
		buildQueryWrapper(queryWrapper, column, type, typedValue1, typedValue2);

		// 有or条件放在后面
		if ("QOR".equalsIgnoreCase(filters[0])) {
			// The or() comes after this condition, so a QOR prefix joins its condition by OR to
			// the next condition, not to the previous one.
			queryWrapper.or();
		}
	}

	/**
	 * Labels are matched case-sensitively, so "eq" reaches the default branch and adds nothing.
	 */
	private QueryWrapper<T> buildQueryWrapper(QueryWrapper<T> queryWrapper, String column, String type, Object typedValue1,
			Object typedValue2) {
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
			case "BTW":
			case "BETWEEN":
				queryWrapper.between(column, typedValue1, typedValue2);
				break;
			case "NOTBTW":
			case "NOTBETWEEN":
				queryWrapper.notBetween(column, typedValue1, typedValue2);
				break;
			case "LK":
			case "LIKE":
				queryWrapper.like(column, typedValue1);
				break;
			case "NLK":
			case "NOTLIKE":
				queryWrapper.notLike(column, typedValue1);
				break;
			case "LFK":
			case "LIKELEFT":
				queryWrapper.likeLeft(column, typedValue1);
				break;
			case "RHK":
			case "LIKERIGHT":
				queryWrapper.likeRight(column, typedValue1);
				break;
			case "ISNULL":
				// ISNULL and ISNOTNULL ignore both values.
				queryWrapper.isNull(column);
				break;
			case "ISNOTNULL":
				queryWrapper.isNotNull(column);
				break;
			case "IN":
				// typedValue1 is the list of values already converted to the field's type.
				queryWrapper.in(column, (List) typedValue1);
				break;
			case "NOTIN":
				queryWrapper.notIn(column, (List) typedValue1);
				break;
			default:
				break;
		}

		return queryWrapper;
	}

	/**
	 * 通过实体找到表字段名
	 *
	 * @param field
	 * @return
	 */
	private String findTableFiled(Field field) {
		// A column returned by MPJQueryMapperUtil.mappedColumn takes precedence over both
		// annotations.
		String mappedColumn = MPJQueryMapperUtil.mappedColumn(field);
		if (mappedColumn != null) {
			return mappedColumn;
		}
		String fieldValue = null;
		boolean isTableField = field.isAnnotationPresent(TableField.class);
		boolean isTableId = field.isAnnotationPresent(TableId.class);

		if (isTableField) {
			TableField tableField = field.getAnnotation(TableField.class);
			fieldValue = tableField.value();
		}
		// TableId is read after TableField, so its value wins when both annotations are present.
		// For a class MyBatis-Plus does not know, a field with neither annotation gives null.
		if (isTableId) {
			TableId tableId = field.getAnnotation(TableId.class);
			fieldValue = tableId.value();
		}

		return fieldValue;
	}

	/**
	 * & | 优先级的拆分
	 * @param filterParams
	 * @param queryWrapper
	 * @param entityClass
	 */
	private String nestingManage(String filterParams, QueryWrapper<T> queryWrapper, Class entityClass) {
		String deleteStr = "";
		// Each ";(" is two characters long, so halving the length difference counts its
		// occurrences; "a;(b);(c)" gives (9 - 5) / 2 = 2.
		int count = (filterParams.length() - filterParams.replace(";(", "").length()) / 2;
		for (int i = 0; i < count; i++) {
			int start = filterParams.indexOf(";(");
			int end = filterParams.indexOf(");");
			// For "a_EQ_1;(b_EQ_2;OR;c_EQ_3);d_EQ_4", deleteStr is ";(b_EQ_2;OR;c_EQ_3)" and
			// subFilter is "b_EQ_2;OR;c_EQ_3", which becomes an AND group.
			deleteStr = filterParams.substring(start, end + 1);
			String subFilter = filterParams.substring(start + 2, end);
			// bulidQueryWrapper declares a checked Exception, which the lambda cannot throw, so it
			// is rethrown wrapped in a RuntimeException.
			queryWrapper.and(a -> {
				try {
					bulidQueryWrapper(subFilter, a, entityClass);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// Removing the group leaves "a_EQ_1;d_EQ_4", which is returned for the caller to parse
			// as plain segments.
			filterParams = filterParams.replace(deleteStr, "");
		}

		return filterParams;
	}

	public static boolean isComplexExpession(String matchParam) {
		// Matches "(" and ")" around at least one character that is not itself a parenthesis, so
		// "a_EQ_1;(b_EQ_2)" gives true and "()" gives false.
		String regex = "\\([^\\(\\)]+\\)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(matchParam);
		// 运用find()进行搜索
		if (matcher.find()) {
			return true;
		}
		return false;
	}

}
