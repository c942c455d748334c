/*
 * Maps one row of sys_user_manage_range, which ties a user to one pair of manage type and manage
 * value. MyBatis-Plus assigns the id through ASSIGN_ID when a row is inserted without one.
 */
package com.garralin.jckj.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@TableName("sys_user_manage_range")
public class UserManageRange implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_userid")
    private String userid;

    @TableField("f_manage_type")
    private Integer manageType;

    /**
     * Stored as a string whatever manageType holds; the meaning of each type code isn't defined in
     * this class.
     */
    @TableField("f_manage_value")
    private String manageValue;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

}
