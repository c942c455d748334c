/*
 * Runs the log queries against Elasticsearch through ElasticsearchRestTemplate. Each public method
 * builds the same filtered NativeSearchQuery from the EsLogDTO with the inner EsLogQueryBuilder.
 * It then fetches a page of EsLogInfo hits, counts matches, or adds a terms aggregation on userid
 * and turns its buckets into SysUserLoginSummary objects. Filters combine as AND, and each one is
 * added only when its DTO field is set.
 */
package com.garralin.jckj.biz.mapper;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.jckj.biz.dto.EsLogDTO;
import com.garralin.jckj.biz.entity.EsLogInfo;
import com.garralin.jckj.biz.entity.SysUserLoginSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Lists;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.MultiMatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.elasticsearch.core.ElasticsearchAggregations;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.query.FetchSourceFilter;
import org.springframework.data.elasticsearch.core.query.NativeSearchQuery;
import org.springframework.data.elasticsearch.core.query.NativeSearchQueryBuilder;
import org.springframework.stereotype.Repository;

@Repository
public class EsLogCustomMapperImpl implements EsLogCustomMapper {

    private final ElasticsearchRestTemplate elasticsearchRestTemplate;

    public EsLogCustomMapperImpl(ElasticsearchRestTemplate elasticsearchRestTemplate) {
        this.elasticsearchRestTemplate = elasticsearchRestTemplate;
    }

    /**
     * The page reports totalHits as its total and reuses the query's pageable, which is unpaged
     * when the DTO lacks page or size.
     */
    @Override
    public Page<EsLogInfo> searchByDynamicQuery(EsLogDTO queryDTO) {
        NativeSearchQuery searchQuery = new EsLogQueryBuilder().buildDynamicQuery(queryDTO);
        SearchHits<EsLogInfo> searchHits = elasticsearchRestTemplate.search(searchQuery, EsLogInfo.class);
        List<EsLogInfo> content = searchHits.getSearchHits().stream()
                .map(SearchHit::getContent).collect(Collectors.toList());
        return new PageImpl<>(content, searchQuery.getPageable(), searchHits.getTotalHits());
    }

    @Override
    public long countByDynamicQuery(EsLogDTO queryDTO) {
        NativeSearchQuery searchQuery = new EsLogQueryBuilder().buildDynamicQuery(queryDTO);
        // Counts the documents that match the same filters searchByDynamicQuery uses.
        return elasticsearchRestTemplate.count(searchQuery, EsLogInfo.class);
    }

    @Override
    public List<SysUserLoginSummary> groupByUseridWithCondition(EsLogDTO queryDTO) {
        NativeSearchQuery searchQuery = new EsLogQueryBuilder().buildDynamicQuery(queryDTO);
        // Returns at most 10000 distinct userids; with usernames, at most 10 names per user.
        TermsAggregationBuilder userAgg = AggregationBuilders.terms("by_userid")
                .field("userid")
                .size(10000);
        if (queryDTO.getWithUsername()){
            TermsAggregationBuilder nameAgg = AggregationBuilders.terms("by_username")
                    .field("username")
                    .size(10);
            userAgg.subAggregation(nameAgg);
        }
        searchQuery.addAggregation(userAgg);
        searchQuery.addSourceFilter(new FetchSourceFilter(new String[0], new String[0]));
        SearchHits<EsLogInfo> searchHits = elasticsearchRestTemplate.search(searchQuery, EsLogInfo.class);
        ElasticsearchAggregations aggregations = (ElasticsearchAggregations) searchHits.getAggregations();
        // A response without aggregations yields an empty list rather than null.
        if (aggregations == null){
            return Lists.newArrayList();
        }
        return parseAggregationWithUsername(aggregations.aggregations());
    }

    /**
     * Builds one summary per userid bucket, keyed by the bucket's key string.
     */
    private List<SysUserLoginSummary> parseAggregationWithUsername(Aggregations aggregations){
        List<SysUserLoginSummary> result = new ArrayList<>();
        Terms userTerms = aggregations.get("by_userid");
        if (userTerms != null){
            for (Terms.Bucket userBucket : userTerms.getBuckets()) {
                // nameTerms is null when the username sub-aggregation was not requested.
                Terms nameTerms = userBucket.getAggregations().get("by_username");
                SysUserLoginSummary summary = new SysUserLoginSummary();
                summary.setUserid(userBucket.getKeyAsString());
                // Without usernames, num is the user's matching entry count; for example, 12
                // entries for userid u1 give num 12.
                summary.setNum(userBucket.getDocCount());
                if (nameTerms != null){
                    for (Terms.Bucket nameBucket : nameTerms.getBuckets()) {
                        // With several username buckets, each one overwrites username and num in
                        // turn, so the summary keeps the values of the last bucket.
                        summary.setUsername(nameBucket.getKeyAsString());
                        summary.setNum(nameBucket.getDocCount());
                    }
                }
                result.add(summary);
            }
        }
        return result;
    }

    /**
     * Stateless helper, created anew for each call, that only turns the DTO into a query.
     */
    class EsLogQueryBuilder {

        /**
         * 构建动态查询
         *
         * @param queryDTO
         * @return
         */
        public NativeSearchQuery buildDynamicQuery(EsLogDTO queryDTO) {

            // 构建布尔查询
            BoolQueryBuilder boolQuery = QueryBuilders.boolQuery();
            // 时间范围查询
            buildTimeRangeQuery(boolQuery, queryDTO);
            // 内容查询
            buildContentQuery(boolQuery, queryDTO);
            // Optype adds an exact term filter, combined with the others through must.
            buildOptypeQuery(boolQuery, queryDTO);
            // 租户与用户范围，与 sys_oplog 的查询相同
            if (ObjectUtil.isNotEmpty(queryDTO.getTenantid())) {
                boolQuery.must(QueryBuilders.termQuery("tenantid", queryDTO.getTenantid()));
            }
            if (ObjectUtil.isNotEmpty(queryDTO.getUserIds())) {
                // termsQuery matches entries whose userid equals any of the listed ids.
                boolQuery.must(QueryBuilders.termsQuery("userid", queryDTO.getUserIds()));
            }

            NativeSearchQueryBuilder builder = new NativeSearchQueryBuilder();
            // 设置查询条件、分页和排序
            builder.withQuery(boolQuery);
            // Paging applies only when both page and size are set; otherwise all hits are
            // requested unpaged.
            if (ObjectUtil.isAllNotEmpty(queryDTO.getPage(), queryDTO.getSize())
            ) {
                builder.withPageable(buildPageable(queryDTO));
            } else {
                builder.withPageable(Pageable.unpaged());
            }
            // Aggregation only: no hits are fetched (a page request cannot have size 0).
            if (queryDTO.isAggFlag()){
                builder.withPageable(Pageable.unpaged()).withMaxResults(0);
            }
            return builder.build();
        }

        /**
         * 独立构建时间范围查询
         */
        private void buildTimeRangeQuery(BoolQueryBuilder boolQuery, EsLogDTO queryDTO) {
            // Both bounds are inclusive and sent as epoch milliseconds taken from the start and
            // end dates.
            if (queryDTO.hasTimeRange()) {
                RangeQueryBuilder rangeQuery = QueryBuilders.rangeQuery("createtime")
                        .gte(queryDTO.getStartTime().getTime())
                        .lte(queryDTO.getEndTime().getTime());
                boolQuery.must(rangeQuery);
            }
        }

        private void buildOptypeQuery(BoolQueryBuilder boolQuery, EsLogDTO queryDTO) {
            if (ObjectUtil.isNotEmpty(queryDTO.getOptype())) {
                boolQuery.must(QueryBuilders.termQuery("optype", queryDTO.getOptype()));
            }
        }

        /**
         * 独立构建内容查询
         */
        private void buildContentQuery(BoolQueryBuilder boolQuery, EsLogDTO queryDTO) {
            // As a must clause, the keyword filters alongside a time range or optype too. ip
            // matches weigh 3 and username matches weigh 2, and AUTO fuzziness allows small typos.
            if (ObjectUtil.isNotEmpty(queryDTO.getKeyword())) {
                boolQuery.must(
                        QueryBuilders.multiMatchQuery(queryDTO.getKeyword())
                                .field("ip", 3.0f)
                                .field("username", 2.0f)
                                .fuzziness("AUTO")
                                .type(MultiMatchQueryBuilder.Type.BEST_FIELDS)
                );
            }
        }

        /**
         * 构建分页和排序
         */
        private Pageable buildPageable(EsLogDTO queryDTO) {
            // Sort.Direction.fromString accepts asc or desc in any letter case and throws
            // IllegalArgumentException for anything else.
            Sort sort = Sort.by(
                    Sort.Direction.fromString(queryDTO.getSortDirection()),
                    queryDTO.getSortField()
            );

            // Pages are zero-based, so page 2 with size 10 returns hits 21 to 30 in the given
            // sort.
            return PageRequest.of(queryDTO.getPage(), queryDTO.getSize(), sort);
        }
    }
}
