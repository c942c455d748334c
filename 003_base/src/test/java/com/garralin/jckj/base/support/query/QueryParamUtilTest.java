/*
 * Checks parsed fields directly, and in two tests the SQL text from getTargetSql on wrappers built
 * by MyBatisQueryMapperUtils and MPJQueryMapperUtil.
 */
package com.garralin.jckj.base.support.query;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.core.MybatisConfiguration;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.garralin.jckj.base.support.query.QueryFilterParam.JoinModel;

import java.util.List;

import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.junit.jupiter.api.Test;

/**
 * The filter grammars: terms, OR tokens, nested groups, IN/BETWEEN lists and the old Q_ form.
 */
class QueryParamUtilTest {

    static class Row {
        @TableField("f_status") Integer status;
        @TableField("f_name") String name;
        @TableField("f_code") String code;
    }

    /**
     * createTime has no column annotation, so its column comes from the MyBatis-Plus table
     * metadata registered in the test.
     */
    static class Plain {
        @TableId("f_id") String id;
        String createTime;
    }

    @Test
    void termsWithListsAndValuesKeepingUnderscores() {
        // The trailing ';' yields an empty token that is dropped, so exactly four params result,
        // each joined with AND.
        List<QueryFilterParam> params = QueryParamUtil.parseQueryFilterParams("name_LK_a_b;id_IN_1,2,3;age_BTW_18,30;remark_ISNULL;", false);
        assertThat(params).extracting(QueryFilterParam::getParamName, QueryFilterParam::getOperation, QueryFilterParam::getParamValue,
                QueryFilterParam::getJoinModel, QueryFilterParam::isNest).containsExactly(
                tuple("name", "LK", "a_b", JoinModel.AND, false),
                tuple("id", "IN", "1,2,3", JoinModel.AND, false),
                tuple("age", "BTW", "18,30", JoinModel.AND, false),
                tuple("remark", "ISNULL", "", JoinModel.AND, false));
    }

    @Test
    void orTokensAndNestedGroups() throws Exception {
        // The top level holds status, the group, and the trailing OR as a bare connector node:
        // three entries.
        List<QueryFilterParam> params = QueryParamUtil.parseQueryFilterParams("status_EQ_1;OR;(name_LK_a;OR;(code_EQ_b;code_NE_c));OR", false);
        assertThat(params).hasSize(3);
        assertThat(params.get(1).isNest()).isTrue();
        // The OR token before '(' sets the join of the group node itself.
        assertThat(params.get(1).getJoinModel()).isEqualTo(JoinModel.OR);
        List<QueryFilterParam> group = params.get(1).getChildrens();
        assertThat(group.get(0).getParamName()).isEqualTo("name");
        // The inner group takes OR from the token before it.
        assertThat(group.get(1).getJoinModel()).isEqualTo(JoinModel.OR);
        assertThat(group.get(1).getChildrens()).extracting(QueryFilterParam::getOperationMode).containsExactly(OperationModel.EQ, OperationModel.NE);
        assertThat(params.get(2).isOnlyJoinModel()).isTrue();

        QueryWrapper<Row> wrapper = new MyBatisQueryMapperUtils<Row>().queryMapper("status_EQ_1;(name_LK_a;OR;code_EQ_b)", Row.class);
        // Group parentheses carry into the SQL, with the OR kept inside them.
        assertThat(wrapper.getTargetSql()).isEqualTo("(f_status = ? AND (f_name LIKE ? OR f_code = ?))");
    }

    @Test
    void fieldWithoutAnnotationTakesTheColumnMyBatisPlusMapped() throws Exception {
        // Registers table metadata for Plain first; the expected create_time shows camel case
        // mapped to underscores in this configuration.
        TableInfoHelper.initTableInfo(new MapperBuilderAssistant(new MybatisConfiguration(), ""), Plain.class);
        // The second argument sorts in sort_field_direction form, here createTime descending.
        assertThat(new MyBatisQueryMapperUtils<Plain>().queryMapper("createTime_EQ_a", "sort_createTime_desc", Plain.class).getTargetSql())
                .isEqualTo("(create_time = ?) ORDER BY create_time DESC");
        // The MPJ variant prefixes every column with the main table alias t.
        assertThat(new MPJQueryMapperUtil<Plain>().queryMapper("createTime_EQ_a", "sort_createTime_desc", Plain.class).getTargetSql())
                .isEqualTo("(t.create_time = ?) ORDER BY t.create_time DESC");
    }

    @Test
    void oldFormWithQorAndMixedNewTerms() {
        // isOldFilter is true, yet the trailing pid_EQ_0 is still read as a new-form term.
        List<QueryFilterParam> params = QueryParamUtil.parseQueryFilterParams(
                "QOR_userid_S_EQ=u1;Q_username_S_LK=%li%;Q_age_I_BTW=18_30;Q_id_S_IN=a,b;pid_EQ_0", true);
        // userid keeps AND, since QOR_ changes only the next term's join; %li% is kept verbatim
        // and 18_30 becomes 18,30.
        assertThat(params).extracting(QueryFilterParam::getParamName, QueryFilterParam::getOperation, QueryFilterParam::getParamValue,
                QueryFilterParam::getJoinModel).containsExactly(
                tuple("userid", "EQ", "u1", JoinModel.AND),
                tuple("username", "LK", "%li%", JoinModel.OR),
                tuple("age", "BTW", "18,30", JoinModel.AND),
                tuple("id", "IN", "a,b", JoinModel.AND),
                tuple("pid", "EQ", "0", JoinModel.AND));
    }
}
