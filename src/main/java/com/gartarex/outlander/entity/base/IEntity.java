package com.gartarex.outlander.entity.base;

import android.support.annotation.Nullable;

/**
 * Different entities
 */
public interface IEntity {
    /**
     * The entity Name
     */
    @Nullable
    String entityName();

    /**
     * The entity Description
     */
    @Nullable
    String entityDescription();

    /**
     * The entity Image
     */
    @Nullable
    String entityImage();

    /**
     * The entity ID
     */
    @Nullable
    String entityId();

    /**
     * The entity Default sort
     */
    short entitySort();

    /**
     * The entity Default order
     */
    long entityOrder();
}
