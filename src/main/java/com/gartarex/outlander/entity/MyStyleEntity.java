/*
 * Carries a user's style as four boxed Integer codes for hair, upper garment, lower garment and
 * glasses, read and written through plain accessors.
 */
package com.gartarex.outlander.entity;

/**
 * 我的风格的实体类
 */

public class MyStyleEntity {
    /**
     * The boxed types let a code be null: hair and the two garment codes stay null until set,
     * while hasGlasses starts at 0.
     */
    private Integer hair;   //头发号码
    private Integer upperOuterGarment;//上衣
    private Integer lowerGarment;    //下衣
    private Integer hasGlasses = 0; //是否有眼镜  0:没有 1:有

    public Integer getUpperOuterGarment() {
        return upperOuterGarment;
    }

    public void setUpperOuterGarment(Integer upperOuterGarment) {
        this.upperOuterGarment = upperOuterGarment;
    }

    public Integer getLowerGarment() {
        return lowerGarment;
    }

    public void setLowerGarment(Integer lowerGarment) {
        this.lowerGarment = lowerGarment;
    }

    public Integer getHair() {
        return hair;
    }

    public void setHair(Integer hair) {
        this.hair = hair;
    }

    public Integer getHasGlasses() {
        return hasGlasses;
    }

    public void setHasGlasses(Integer hasGlasses) {
        this.hasGlasses = hasGlasses;
    }

}
