package com.gartarex.outlander.entity;

import android.text.TextUtils;

/**
 * One selectable tag from the server lists cached in the session: a job (name), an interest
 * (interestName), a clothes colour (colorName) or a hair style (hairName).
 */
public class BaseTagEntity {

    private int id;
    private String name;
    private String interestName;
    private String colorName;
    private String hairName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInterestName() {
        return interestName;
    }

    public void setInterestName(String interestName) {
        this.interestName = interestName;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getHairName() {
        return hairName;
    }

    public void setHairName(String hairName) {
        this.hairName = hairName;
    }

    /**
     * The job dialog marks the current job by comparing each entity with the shown job name, so a
     * String equals the entity whose name it is. Entities compare as themselves.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof String) {
            return TextUtils.equals(name, (String) obj);
        }
        return super.equals(obj);
    }
}
