/*
 * Lists the task states Init, Running, Succeed and Failed with codes 0 to 3, and maps a stored
 * number or type name back to a state.
 */
package com.garralin.jckj.base.enums;

/**
 * 任务状态枚举
 */
public enum  EnumTaskStatus {

    Init("Init","Init",0),//初始化
    Running("Running","Running",1),//运行
    Succeed("Succeed","Succeed",2),//成功
    Failed("Failed","Failed",3);//失败

    private EnumTaskStatus(String description,String type,int value){
        this.description=description;
        this.type=type;
        this.value=value;
    }
    public String type;
    public String description;
    public int value;
    public static EnumTaskStatus getEnumByValue(int value){
        for(EnumTaskStatus typeIdEnum : EnumTaskStatus.values()){
            if(typeIdEnum.value == value){
                return typeIdEnum;
            }
        }
        // Unknown codes, such as 7, yield Init rather than null.
        return Init;
    }
    public static EnumTaskStatus getEnumByType(String type){
        for(EnumTaskStatus typeIdEnum : EnumTaskStatus.values()){
            // The match on the type text is case-sensitive; a null argument finds nothing and
            // yields Init.
            if(typeIdEnum.type.equals(type)){
                return typeIdEnum;
            }
        }
        return Init;
    }
}
