/*
 * Declares one method for types that can report holding no content.
 */
package com.pelvilix.utls;

/**
 * @Use 用于检查是否为空
 */
public interface EmptyCheckable {
    boolean isEmpty();
}
