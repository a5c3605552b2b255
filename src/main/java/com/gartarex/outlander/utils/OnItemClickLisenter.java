/*
 * Callback that receives the index of a clicked item.
 */
package com.gartarex.outlander.utils;

public interface OnItemClickLisenter {
    void onItemClick(int position);
}
