/*
 * Carries the filters for a log search: a user keyword, an operation type, a time window bound
 * from the pattern yyyy-MM-dd HH:mm:ss, paging and sorting. It also holds fields hidden from the
 * API docs: aggregation and scope flags, and user, organization and tenant filters.
 */
package com.garralin.jckj.biz.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@NoArgsConstructor
public class EsLogDTO {
    @ApiModelProperty("用户名")
    private String keyword;
    @ApiModelProperty("操作类型")
    private String optype;
    @ApiModelProperty("开始时间 yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date startTime;
    @ApiModelProperty("结束时间 yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;
    @ApiModelProperty("分页页码")
    private Integer page;
    @ApiModelProperty("分页大小")
    private Integer size;
    /**
     * Field initializers run for every constructor, so every instance sorts by createtime
     * descending unless these are changed.
     */
    @ApiModelProperty("排序字段：createtime")
    private String sortField = "createtime";
    @ApiModelProperty("排序：默认DESC")
    private String sortDirection = "DESC";
    @ApiModelProperty(hidden = true)
    private boolean aggFlag;
    @ApiModelProperty(hidden = true)
    private boolean withToday;
    @ApiModelProperty(hidden = true)
    private boolean onlyTreeLeaf;
    /**
     * The primitive flags above default to false, but this wrapper starts as null, so an unset
     * value can be told apart from false.
     */
    @ApiModelProperty(hidden = true)
    private Boolean withUsername;
    @ApiModelProperty(hidden = true)
    private List<String> userIds;
    @ApiModelProperty(hidden = true)
    private List<String> orgIds;
    @ApiModelProperty(hidden = true)
    private String tenantid;

    /**
     * Page and size stay null here; only the operation type and the time window are set.
     */
    public EsLogDTO(String optype, Date startTime, Date endTime) {
        this.endTime = endTime;
        this.optype = optype;
        this.startTime = startTime;
    }

    public EsLogDTO(String optype, String keyword, Date startTime, Date endTime, List<String> userIds) {
        this(optype, startTime, endTime);
        this.keyword = keyword;
        this.userIds = userIds;
    }

    /**
     * Both ends must be set and the start must be strictly earlier, so equal instants, or a start
     * of 10:00 with an end of 09:00, return false.
     */
    public boolean hasTimeRange() {
        return startTime != null && endTime != null && startTime.before(endTime);
    }
}
