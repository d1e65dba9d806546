/*
 * Holds the attributes estimated for one detected face: age, the probability the face is male, an
 * attractiveness score and a type code. FaceAttributeTask builds one per face from the SDK result,
 * and the fields are read only through getters.
 */
package com.galviza.lannetro.effect.face;

public class FaceAttribute {
    /**
     * 年龄
     */
    private float age;
    /**
     * 性别 boy prob
     */
    private float boy_prob;
    /**
     * 吸引力
     */
    private float attractive;
    /**
     * 肤色
     */
    private int racial_type;

    public FaceAttribute(float age, float boy_prob, float attractive, int racial_type) {
        this.age = age;
        this.boy_prob = boy_prob;
        this.attractive = attractive;
        this.racial_type = racial_type;
    }

    public float getAge() {
        return age;
    }

    public float getAttractive() {
        return attractive;
    }

    public float getBoyProb() {
        return boy_prob;
    }

    /**
     * Filled from the SDK's skin-tone value in FaceAttributeTask, so the code means whatever that
     * SDK reports.
     */
    public int getRacialType() {
        return racial_type;
    }

    @Override
    public String toString() {
        return "FaceAttributes{" +
                "age = " + age +
                ", boy_prob = " + boy_prob +
                ", attractive = " + attractive +
                ", racial_type = " + racial_type +
                '}';
    }
}
