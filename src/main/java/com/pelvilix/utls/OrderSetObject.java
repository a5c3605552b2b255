package com.pelvilix.utls;

import android.support.annotation.NonNull;

/**
 * OrderSet 中的对象，必须继承自他，并且提供存储对象id的方法和与其它对象的排序规则
 *
 * @param <K> 存储id的类型，例如String、Long等
 */
public interface OrderSetObject<K> extends Comparable {
    /**
     * OrderSet keys its map by this value, and remove(obj) looks it up again.
     */
    @NonNull
    K getObjectKey();
}
