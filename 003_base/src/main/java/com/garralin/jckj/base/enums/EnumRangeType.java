/*
 * Names two range kinds, Wkt and Region, each with a public description, type and numeric value.
 */
package com.garralin.jckj.base.enums;

public enum EnumRangeType {

    Wkt("Wkt","Wkt",0),
    Region("Region","Region",1);

    private EnumRangeType(String description,String type,int value){
        this.description=description;
        this.type=type;
        this.value=value;
    }
    public String type;
    public String description;
    public int value;
    public static EnumRangeType getEnumByValue(int type){
        for(EnumRangeType typeIdEnum : EnumRangeType.values()){
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        // Any unmatched value, for example 5, falls back to Region rather than null.
        return Region;
    }
}
