/*
 * Parses a filter string in two passes. parseQueryFilterParams splits on ';' and turns leading '('
 * and trailing ')' into tokens of their own; parse then walks the tokens recursively, building one
 * list per group. A shared one-element int array holds the position, so a nested call consumes its
 * tokens and hands the position back to its caller. parseTerm decides each term's form from its
 * own text.
 */
package com.garralin.jckj.base.support.query;

import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤条件解析。条件之间用 ';' 分隔，两种格式：
 * <ul>
 * <li>新格式 字段_操作符_值，如 name_LK_张;age_BTW_18,30;id_IN_1,2,3;remark_ISNULL</li>
 * <li>旧格式 Q_字段_类型_操作符=值，如 Q_userid_S_EQ=1;Q_id_S_IN=1,2；QOR_ 开头的条件与其后的条件以 OR 连接；
 * 旧格式 BETWEEN 的两个值也可用 '_' 分开（Q_age_I_BTW=18_30）</li>
 * </ul>
 * 单独的 OR / AND 决定下一个条件（或分组）与前面的连接方式，默认 AND；( ... ) 为分组，可嵌套，
 * 如 status_EQ_1;(name_LK_a;OR;code_LK_a)。操作符见 {@link OperationModel}。
 */
public class QueryParamUtil {

    /**
     * @param isOldFilter 调用方按首个条件判断出的格式。每个条件仍按自身形式识别，
     *                    因为调用方会在旧格式条件后追加新格式条件（如 ;pid_EQ_1）
     */
    public static List<QueryFilterParam> parseQueryFilterParams(String filterParams, boolean isOldFilter) {
        List<String> tokens = new ArrayList<>();
        int depth = 0;
        for (String token : filterParams.split(";")) {
            token = token.trim();
            // Each leading '(' opens a group, e.g. ((a_EQ_1 gives two '(' tokens, then the term.
            while (token.startsWith("(")) {
                tokens.add("(");
                depth++;
                token = token.substring(1);
            }
            // 末尾的 ')' 只有多于值里的 '(' 时才算分组结束，如 name_EQ_a(b))
            int closes = 0;
            // With depth 0 a trailing ')' stays in the value. For name_EQ_a(b)) two ')' outnumber
            // one '(', so one is stripped; then counts are equal and a(b) is kept.
            while (depth > 0 && token.endsWith(")") && StrUtil.count(token, ')') > StrUtil.count(token, '(')) {
                closes++;
                depth--;
                token = token.substring(0, token.length() - 1);
            }
            // Empty tokens from ';;', a trailing ';' or a token that was only '(' are dropped.
            if (!token.isEmpty()) {
                tokens.add(token);
            }
            // ')' tokens follow the term so the term stays inside the group it closes.
            for (int i = 0; i < closes; i++) {
                tokens.add(")");
            }
        }
        // A '(' left unclosed makes its group simply run to the last token.
        return parse(tokens, new int[]{0});
    }

    /**
     * 解析到 ')' 或结尾为止，pos 为当前位置
     */
    private static List<QueryFilterParam> parse(List<String> tokens, int[] pos) {
        List<QueryFilterParam> params = new ArrayList<>();
        // Pending connector for the next node; null keeps that node's default AND.
        QueryFilterParam.JoinModel join = null;
        while (pos[0] < tokens.size()) {
            String token = tokens.get(pos[0]++);
            if (")".equals(token)) {
                break;
            }
            // Case-insensitive, so 'or' works; a second connector before the next term replaces
            // the first.
            if ("OR".equalsIgnoreCase(token) || "AND".equalsIgnoreCase(token)) {
                join = QueryFilterParam.JoinModel.valueOf(token.toUpperCase());
                continue;
            }
            QueryFilterParam param;
            if ("(".equals(token)) {
                param = new QueryFilterParam();
                param.setNest(true);
                // The recursive call moves pos past the group's ')', so parsing here resumes after
                // it.
                param.setChildrens(parse(tokens, pos));
            } else {
                param = parseTerm(token);
            }
            if (param == null) {
                // A too-short term is skipped without clearing join, so a pending OR carries over
                // to the next node.
                continue;
            }
            if (join != null) {
                param.setJoinModel(join);
            }
            params.add(param);
            // After an old-form QOR_ term the next node joins with OR, e.g. username after
            // QOR_userid; any other term, or a group, resets to the default.
            join = token.startsWith("QOR_") ? QueryFilterParam.JoinModel.OR : null;
        }
        // 末尾多出的逻辑符号
        if (join != null) {
            // A trailing connector becomes a node with onlyJoinModel set and no condition.
            QueryFilterParam param = new QueryFilterParam();
            param.setJoinModel(join);
            param.setOnlyJoinModel(true);
            params.add(param);
        }
        return params;
    }

    /**
     * 解析一个条件；少于 字段_操作符 两部分时返回null（忽略），未知操作符抛出 IllegalArgumentException
     */
    private static QueryFilterParam parseTerm(String term) {
        QueryFilterParam param = new QueryFilterParam();
        if ((term.startsWith("Q_") || term.startsWith("QOR_")) && term.contains("=")) {
            // Splits on the first '=' only, so the value may itself contain '='.
            String[] pair = term.split("=", 2);
            // Q_age_I_BTW splits into Q, age, I, BTW: the name is the second part and the operator
            // the last.
            String[] names = pair[0].split("_");
            if (names.length < 3) {
                return null;
            }
            param.setParamName(names[1]);
            // An unknown operator makes valueOf throw IllegalArgumentException, which propagates
            // out of parseQueryFilterParams.
            param.setOperationMode(OperationModel.valueOf(names[names.length - 1].toUpperCase()));
            String value = pair[1];
            // Matches BTW, BETWEEN, NOTBTW and NOTBETWEEN; 18_30 becomes 18,30, while 18,30 is
            // left as is.
            if (param.getOperation().matches(".*(BTW|BETWEEN)") && !value.contains(",")) {
                value = value.replace('_', ',');
            }
            param.setParamValue(value);
        } else {
            // The limit of 3 keeps underscores in the value, e.g. name_LK_a_b gives the value a_b.
            String[] parts = term.split("_", 3);
            if (parts.length < 2) {
                return null;
            }
            param.setParamName(parts[0]);
            param.setOperationMode(OperationModel.valueOf(parts[1].toUpperCase()));
            // Value-less terms such as remark_ISNULL get an empty string.
            param.setParamValue(parts.length > 2 ? parts[2] : "");
        }
        return param;
    }
}
